/*
 * Wraps android.util.Log with two gates. i, w and e log when the public LOG flag is true. ii, ww,
 * ee and dd log only when debug mode was on at the moment the class loaded. Every method drops the
 * call silently when the tag or message is null.
 */
package com.kr.util;

import android.util.Log;

import com.kr.common.appData.AppDataFactory;

public class LogUtil {

    /**
     * Public and mutable, so any caller can switch the i, w and e family on or off at runtime.
     */
    public static boolean LOG = true;
    private static boolean isDebugModel = false;

    static {
        // The debug state is read only once, so later changes to the app data's debug mode have no
        // effect here.
        isDebugModel = AppDataFactory.getAppData ().isDebugMode ();
    }

    public static void i (String tag, String msg) {
        if (LOG && tag != null && msg != null) Log.i (tag, msg);
    }

    public static void w (String tag, String msg) {
        if (LOG && tag != null && msg != null) Log.w (tag, msg);
    }

    public static void e (String tag, String msg, Throwable tr) {
        if (LOG && tag != null && msg != null) Log.e (tag, msg, tr);
    }

    public static void ii (String tag, String msg) {
        if (isDebugModel && tag != null && msg != null) Log.i (tag, msg);
    }


    public static void ww (String tag, String msg) {
        if (isDebugModel && tag != null && msg != null) Log.w (tag, msg);
    }

    public static void ee (String tag, String msg, Throwable tr) {
        if (isDebugModel && tag != null && msg != null) Log.e (tag, msg, tr);
    }

    public static void dd (String tag, String msg) {
        // dd writes at Log.e level, not Log.d level.
        if (isDebugModel && tag != null && msg != null) Log.e (tag, msg);
    }

}
