/*
 * Lets a host app choose which AppDataAB subclass backs the shared app data. The host passes a
 * fully qualified class name to setClass, and getAppData creates that class by reflection on its
 * first call and caches it. Once an instance is cached, later setClass calls no longer change what
 * getAppData returns.
 */
package com.kr.common.appData;

import android.util.Log;

import com.kr.util.StringUtil;

/**
 * Description 动态设置appData实例，在app宿主设置，可动态替换appData子类实例，实现替换公用工程能力
 */
public class AppDataFactory {

    public static String appDataClassName = "";

    //获得appData对象,在工程application中获取时才可变更类实例
    private static AppDataAB appData;

    public static void setClass(String className) {
        if (StringUtil.isNotEmpty(className)) {
            appDataClassName = className;
            Log.e("lib.example", "appData实例注册为:" + className);
        } else {
            Log.e("lib.example", "appData实例注册失败，注册类为空!");
        }
    }

    public static AppDataAB getAppData() {
        if (appData != null) {
            return appData;
        }
        //类名不为空时，通过反射创建实例
        if (StringUtil.isNotEmpty(appDataClassName)) {
            try {
                // The class needs an accessible no-argument constructor. On any failure the error
                // is logged and null is returned, and appData stays null, so the next call tries
                // again.
                appData = (AppDataAB) Class.forName(appDataClassName).newInstance();
                Log.e("lib.example", "appData实例加载成功！");
            } catch (Exception e) {
                Log.e("lib.example", "appData实例初始化失败！");
            }
        } else {
            appData = null;
        }
        return appData;
    }
}
