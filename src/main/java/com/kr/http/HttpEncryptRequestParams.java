package com.kr.http;

import com.kr.common.appData.AppDataFactory;
import com.kr.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request parameters, kept in key order. Every request carries the logged-in user's did; the sign
 * is the MD5 of "k1=v1&k2=v2&...&key=signKey".
 */
public class HttpEncryptRequestParams {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final TreeMap<String, Object> params = new TreeMap<>();

    public HttpEncryptRequestParams() {
        String did = AppDataFactory.getAppData().getUserId();
        if (StringUtil.isNotEmpty(did)) {
            params.put("did", did);
        }
    }

    /**
     * A null value is not sent.
     */
    public void put(String key, Object value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    public String getQueryString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public RequestBody getJsonBody() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return RequestBody.create(JSON, json.toString());
    }

    public String getSign() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            sb.append(e.getKey()).append('=').append(String.valueOf(e.getValue())).append('&');
        }
        sb.append("key=").append(AppDataFactory.getAppData().getRequestSignKey());
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
