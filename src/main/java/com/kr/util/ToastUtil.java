/*
 * Shows a long or short toast through the app data's context. It does nothing when that context is
 * null or the text is empty.
 */
package com.kr.util;

import android.widget.Toast;

import com.kr.common.appData.AppDataFactory;

public class ToastUtil {

    public static void longShow (String str) {
        if (AppDataFactory.getAppData ().getContext () != null && StringUtil.isNotEmpty (str)) {
            // Toast.makeText needs a thread with a Looper, normally the main thread.
            Toast.makeText (
                    AppDataFactory.getAppData ().getContext (),
                    str,
                    Toast.LENGTH_LONG).show ();
        }
    }

    public static void shortShow (String str) {
        if (AppDataFactory.getAppData ().getContext () != null && StringUtil.isNotEmpty (str)) {
            Toast.makeText (
                    AppDataFactory.getAppData ().getContext (),
                    str,
                    Toast.LENGTH_SHORT).show ();
        }
    }
}
