package com.kr.http;

import org.json.JSONObject;

/**
 * Every method is an empty default. Subclasses override only the outcomes they handle.
 */
public class HttpCallBack {

    /**
     * 服务器返回成功
     * @param jsonObject
     */

    public void onSuccess(JSONObject jsonObject) {}

    /**
     * 服务器返回成功
     * @param obj
     */
    public void onSuccess(String obj) {}

    /**
     * 服务器返回失败
     */
    public void onFailure() {}


}
