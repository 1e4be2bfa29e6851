/*
 * Keeps the signed-in user's data and a few app settings in one private SharedPreferences file
 * named "UserInfo", opened once when the class loads. saveLogin stores the domain id and avatar
 * URL from a UserInfoModel. The generic save and get methods work on any key, and the getters fall
 * back to 0, false or an empty default when a key is missing. ClearLogin removes the user and
 * withdrawal keys on logout, but the TOS and skip-version keys stay.
 */
package com.quabevia.gpyj.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.quabevia.gpyj.model.UserInfoModel;
import com.kr.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

public class UserSPManager {
    /**
     * The file is opened in the static initializer, so AppUtil.getContext() must already return a
     * context the first time any member of this class is used; a null there makes class loading
     * fail.
     */
    private static final SharedPreferences spLogin = AppUtil.getContext().getSharedPreferences("UserInfo",
            Context.MODE_PRIVATE);
    //user info
    public static final String USER_DID = "did";
    public static final String USER_AVATAR = "avatar";

    //TOS state
    public static final String TOSISAGREEMENT = "TOS";

    //skip version name
    public static final String SKIPVERSIONNAME = "skip_version_name";

    // 用户提现信息
    public static final String TX_BANKNAME = "TX_BANKNAME";
    public static final String TX_BANKNO = "TX_BANKNO";
    public static final String TX_BANKZH = "TX_BANKZH";
    public static final String TX_USERNAME = "TX_USERNAME";


    public static void saveLogin(UserInfoModel uim) {

        Map<String, String> mystringMap = new HashMap<>();
        mystringMap.put(UserSPManager.USER_DID, uim.domainId);
        mystringMap.put(UserSPManager.USER_AVATAR, uim.headImgUrl);

        for (String key : mystringMap.keySet()) {
            // Each key gets its own editor and a blocking commit, so saving a login does two
            // separate disk writes, in HashMap order.
            spLogin.edit().putString(key, mystringMap.get(key)).commit();
        }
    }

    public static String getVlaueByKey(String key) {
        return spLogin.getString(key, "");
    }

    public static int getIntValueByKey(String key) {
        return spLogin.getInt(key, 0);
    }

    public static boolean getBooleanValueByKey(String key) {
        return spLogin.getBoolean(key, false);
    }


    public static void saveVlaueByKey(String key, String value) {
        // apply writes to disk in the background, but the getters see the new value at once.
        spLogin.edit().putString(key, value).apply();
    }

    public static void saveVlaueByKey(String key, boolean value) {
        spLogin.edit().putBoolean(key, value).apply();
    }

    public static void saveVlaueByKey(String key, int value) {
        spLogin.edit().putInt(key, value).apply();
    }

    //退出清除
    public static void ClearLogin() {

        spLogin.edit().remove(UserSPManager.USER_DID).apply();
        spLogin.edit().remove(UserSPManager.USER_AVATAR).apply();

        spLogin.edit().remove(UserSPManager.TX_BANKNAME).apply();
        spLogin.edit().remove(UserSPManager.TX_BANKNO).apply();
        spLogin.edit().remove(UserSPManager.TX_BANKZH).apply();
        spLogin.edit().remove(UserSPManager.TX_USERNAME).apply();

    }
}
