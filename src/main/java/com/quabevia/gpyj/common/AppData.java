package com.quabevia.gpyj.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quabevia.gpyj.App;
import com.quabevia.gpyj.util.UserUtil;
import com.kr.common.appData.AppDataAB;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 本应用的appData，由App在启动时注册到AppDataFactory
 */
public class AppData extends AppDataAB {

    public AppData() {
    }

    @Override
    public boolean isDebugMode() {
        return (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public String getSDKVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    @Override
    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getAppVersion() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public String getAppName() {
        return getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()).toString();
    }

    @Override
    public String getDeviceMode() {
        return Build.MODEL;
    }

    @Override
    public String getUserId() {
        return UserUtil.getDid();
    }

    @Override
    public String getRequestSignKey() {
        return "gpyj-stub-sign-key";
    }

    @Override
    public Context getContext() {
        return App.getAppContext();
    }

    @Override
    public List<WeakReference<Activity>> getAllActivity() {
        return AppRunData.ACTIVITY_LIST;
    }

    @Override
    public String getBaseImageURL() {
        return "https://api.app.example/images";
    }
}
