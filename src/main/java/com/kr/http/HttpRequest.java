/*
 * Sends asynchronous GET and POST requests through one shared OkHttp client and hands the outcome
 * to an HttpCallBack on a chosen Handler's thread. Each request carries a "sign" header taken from
 * the params. POST sends the params' JSON body, and GET appends the params' query string to the
 * URL. A body that parses as a JSON object goes to onSuccess(JSONObject), any other successful
 * body goes to onSuccess(String), and network errors or non-2xx statuses go to onFailure.
 */
package com.kr.http;

import android.os.Handler;
import android.os.Looper;

import com.kr.util.NetworkUtil;
import com.kr.util.ToastUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 发送Get和Post请求
 */
public class HttpRequest {

    /**
     * Timeouts are fixed here once, and the single client built from them is reused by every
     * request.
     */
    private static OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
            .writeTimeout(20, TimeUnit.SECONDS)//设置写的超时时间
            .readTimeout(20, TimeUnit.SECONDS);//设置读取超时时间

    private static OkHttpClient mOkHttpClient = builder.build();

    public static void get(String baseUrl, HttpEncryptRequestParams params, HttpCallBack callBack, Handler...handler) {
        asynHttp("GET", baseUrl, params, callBack, handler);
    }

    public static void post(String baseUrl, HttpEncryptRequestParams params, HttpCallBack callBack, Handler...handler) {
        asynHttp("POST", baseUrl, params, callBack, handler);
    }

    private static void asynHttp(String method, String baseUrl, HttpEncryptRequestParams params, final HttpCallBack callBack, Handler... h) {
        // When offline, onFailure runs at once on the caller's thread, before any handler is
        // chosen, and a toast is shown.
        if (!NetworkUtil.isNetworkConnected()) {
            callBack.onFailure();
            ToastUtil.shortShow("网络不可用");
            return;
        }


        // Only the first handler passed is used. With none, callbacks go to the main looper, so
        // they may touch UI.
        final Handler handler;
        if (h.length > 0)
            handler = h[0];
        else
            handler = new Handler(Looper.getMainLooper());

        Call call;
        // Any method string other than "POST" takes the GET branch.
        if ("POST".equals(method)) {
            RequestBody body = params.getJsonBody();

            Request request = new Request.Builder().url(baseUrl)
                    .addHeader("sign", params.getSign())
                    .post(body).build();

            call = mOkHttpClient.newCall(request);

        } else {
            // A URL that already has a query gets "&" as the separator, e.g. "a?x=1" becomes
            // "a?x=1&" plus the params' query string.
            if (baseUrl.contains("?")) {
                baseUrl += "&" + params.getQueryString();
            } else {
                baseUrl += "?" + params.getQueryString();
            }

            Request request = new Request.Builder().url(baseUrl)
                    .addHeader("sign", params.getSign())
                    .get().build();

            call = mOkHttpClient.newCall(request);
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // OkHttp calls this on its own worker thread, so the callback is posted to the
                // handler instead of run here.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read into a String before the status check, and both branches below
                // use that String.
                final String result = response.body().string();
                if (response.isSuccessful()) {

                    JSONObject jsonObject = null;
                    boolean isJsonObj;

                    // Only a JSON object counts as JSON here: an array such as "[1,2]" or plain
                    // text fails to parse and is delivered through onSuccess(String).
                    try {
                        jsonObject = new JSONObject(result);
                        isJsonObj = true;
                    } catch (JSONException e) {
                        isJsonObj = false;
                    }

                    final JSONObject jsonObject1 = jsonObject; //final才可在匿名内部类中使用
                    final boolean isJsonObj1 = isJsonObj;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isJsonObj1)
                                callBack.onSuccess(jsonObject1);
                            else
                                callBack.onSuccess(result);

                        }
                    });
                } else {
                    // For a non-2xx status the body that was read is not passed on; the callback
                    // only learns of the failure.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure();
                        }
                    });
                }
            }
        });
    }


}
