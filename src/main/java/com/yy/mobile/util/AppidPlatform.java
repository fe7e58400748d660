/*
 * Holds two app ids that are set at runtime through static setters. Each getter returns a fixed
 * default string while its id is null or empty. The fields are plain static fields with no
 * synchronization.
 */
package com.yy.mobile.util;

import android.text.TextUtils;

public class AppidPlatform {

    private static String yyAppId;
    private static String beautyAppId;

    public static String getYyAppId() {
        if (!TextUtils.isEmpty(yyAppId)) {
            return yyAppId;
        }
        return "YOUR_APP_ID";
    }

    public static String getBeautyAppId() {
        if (!TextUtils.isEmpty(beautyAppId)) {
            return beautyAppId;
        }
        return "YOUR_BEAUTY_APP_ID";
    }

    public static void setYyAppId(String appId) {
        yyAppId = appId;
    }

    public static void setBeautyAppId(String beautyId){
        beautyAppId = beautyId;
    }
}
