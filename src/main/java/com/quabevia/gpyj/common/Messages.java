package com.quabevia.gpyj.common;

/**
 * 公用提示文字
 */
public class Messages {
    public static final String REQUEST_TIMEOUT = "网络请求超时，请稍后重试";
    public static final String EXIT_ON_BACK = "再按一次退出程序";
}
