// Stand-in for WeChat's open-platform web API (sns/oauth2/access_token + sns/userinfo), not a real service:
// it turns the one-time code of a granted login into the user's profile (unionid, nickname, headimgurl).
package com.tencent.mm.opensdk.openapi;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WXOpenPlatform {

    private static final Map<String, String> grants = new HashMap<>();

    static synchronized String grant(String unionid, String nickname, String headimgurl) {
        String code = UUID.randomUUID().toString().replace("-", "");
        try {
            JSONObject userInfo = new JSONObject();
            userInfo.put("unionid", unionid);
            userInfo.put("nickname", nickname);
            userInfo.put("headimgurl", headimgurl);
            grants.put(code, userInfo.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return code;
    }

    /**
     * The user info JSON for a login code, or null for an unknown or already used code.
     */
    public static synchronized String getUserInfo(String code) {
        return grants.remove(code);
    }
}
