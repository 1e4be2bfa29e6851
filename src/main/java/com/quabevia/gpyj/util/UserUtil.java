package com.quabevia.gpyj.util;

import com.quabevia.gpyj.model.UserInfoModel;
import com.quabevia.gpyj.sp.UserSPManager;
import com.kr.util.StringUtil;

/**
 * 登录用户信息，存于UserSPManager
 */
public class UserUtil {

    public static boolean isLogin() {
        return StringUtil.isNotEmpty(getDid());
    }

    public static void saveLoginInfo(UserInfoModel uim) {
        UserSPManager.saveLogin(uim);
    }

    public static String getDid() {
        return UserSPManager.getVlaueByKey(UserSPManager.USER_DID);
    }

    public static void logout() {
        UserSPManager.ClearLogin();
    }
}
