/*
 * Contract that host apps implement, through AppDataAB, to supply the debug flag, version and
 * device strings, user id, request signing key, context, tracked activities and image base URL.
 */
package com.kr.common.appData;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

public interface AppDataIF {

    boolean isDebugMode();

    String getSDKVersion();

    String getOSVersion();

    String getAppVersion();

    String getAppName();

    String getDeviceMode();

    String getUserId();

    String getRequestSignKey();

    Context getContext();

    List<WeakReference<Activity>> getAllActivity();

    /**
     * 服务端图片地址
     */
    String getBaseImageURL();

}
