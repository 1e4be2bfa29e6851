/*
 * Builds image URLs on the app's base image host. Absolute http(s) URLs from other hosts are
 * returned as they are. Bare keys get the base URL added in front, and the size variants add an
 * imageMogr2 query for thumbnails or cropping.
 */
package com.kr.util;

import android.text.TextUtils;

import com.kr.common.appData.AppDataFactory;

public class QiniuUtil {

    public static String getImageUrl (String url) {
        if(isExternalUrl(url)) return url;
        return getQiniuBaseUrl(url);
    }

    public static String getImageUrl (String url, int width) {
        if(isExternalUrl(url)) return url;
        String imageURL = getQiniuBaseUrl(url);
        if (width > 0) {
            // For example, key "a.png" with width 200 gives base +
            // "/a.png?imageMogr2/thumbnail/200x/format/jpg".
            imageURL += String.format ("?imageMogr2/thumbnail/%dx/format/jpg", width);
        }
        return imageURL;
    }

    public static String getCompressImageUrl (String url, int maxWidth, int maxHeight) {
        if(isExternalUrl(url)) return url;
        String imageURL = getQiniuBaseUrl(url);
        if (maxWidth > 0 && maxHeight > 0) {
            // For example, 800 and 600 add "?imageMogr2/thumbnail/800x600>/format/jpg". If either
            // value is 0 or less, no query is added.
            imageURL += String.format ("?imageMogr2/thumbnail/%dx%d>/format/jpg", maxWidth, maxHeight, maxWidth, maxHeight);
        }
        return imageURL;
    }

    public static String getImageUrl (String url, int width, int height) {
        if(isExternalUrl(url)) return url;
        String imageURL = getQiniuBaseUrl(url);
        if (width > 0 && height > 0) {
            // For example, 100 and 80 give
            // "thumbnail/!100x80r/gravity/Center/crop/100x80/format/jpg".
            imageURL += String.format ("?imageMogr2/thumbnail/!%dx%dr/gravity/Center/crop/%dx%d/format/jpg", width, height, width, height);
        }
        return imageURL;
    }

    private static boolean isExternalUrl(String url){
        if(TextUtils.isEmpty(url)) return false;
        if((url.indexOf("http://") > -1 || url.indexOf("https://") > -1) && !url.startsWith(AppDataFactory.getAppData().getBaseImageURL())) return true;
        else return false;
    }

    private static String getQiniuBaseUrl(String url){
        if (!TextUtils.isEmpty(url) && url.startsWith (AppDataFactory.getAppData().getBaseImageURL())) return url;
        else
            return TextUtils.isEmpty(url) ?  AppDataFactory.getAppData().getBaseImageURL() + "/app_default.jpg" : AppDataFactory.getAppData().getBaseImageURL () + "/" + url;
    }
}
