package com.quabevia.gpyj.util;

import android.content.Context;

import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;

/**
 * 七鱼客服
 */
public class QiyuUtil {

    /**
     * 打开客服会话，custom为发给客服的来源说明（页面、用户id）
     */
    public static void gotoKefu(Context context, String custom) {
        ConsultSource source = new ConsultSource(null, "安卓", custom);
        Unicorn.openServiceActivity(context, "在线客服", source);
    }
}
