package com.quabevia.gpyj.common;

import android.app.Activity;

import com.kr.common.appData.AppDataFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 运行时数据
 */
public class AppRunData {

    // 打开的activity，BaseActivity在onCreate加入、onDestroy移除
    public static final List<WeakReference<Activity>> ACTIVITY_LIST = new ArrayList<>();
    // 应用是否在前台
    public static boolean IS_FORECEGROUND = false;
    // 屏幕宽度(px)
    public static int SCREEN_WIDTH = 0;
    // 当前版本名
    public static String VERSION_NAME = "";

    public static void init(Activity activity) {
        SCREEN_WIDTH = activity.getResources().getDisplayMetrics().widthPixels;
        VERSION_NAME = AppDataFactory.getAppData().getAppVersion();
    }
}
