package com.quabevia.gpyj;

import android.app.Application;
import android.content.Context;

import com.quabevia.gpyj.common.AppData;
import com.kr.common.appData.AppDataFactory;

public class App extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // 注册appData实现类，com.kr的工具类通过它读取应用信息
        AppDataFactory.setClass(AppData.class.getName());
    }

    public static Context getAppContext() {
        return appContext;
    }
}
