package com.kr.util;

import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern PHONE_NO = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern FLOAT = Pattern.compile("^-?\\d+(\\.\\d+)?$");
    private static final Pattern NUMERIC = Pattern.compile("^\\d+$");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * 大陆手机号码：1开头，第二位3-9，共11位
     */
    public static boolean isPhoneNo(String str) {
        return str != null && PHONE_NO.matcher(str).matches();
    }

    public static boolean isFloat(String str) {
        return str != null && FLOAT.matcher(str).matches();
    }

    public static boolean isNumeric(String str) {
        return str != null && NUMERIC.matcher(str).matches();
    }
}
