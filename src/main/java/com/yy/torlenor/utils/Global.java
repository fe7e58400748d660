/*
 * Keeps process-wide settings in static fields: the application context, app id, key, version
 * name, language and region. Setters store values as given. getLang and getRegion fill empty
 * values lazily from the default locale or the context's configuration and keep them. getRegion
 * stores the first region it finds, so a context set after that call no longer changes the result.
 */
package com.yy.torlenor.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.util.Locale;

public class Global {

    private static Context sContext;

    private static PackageInfo sPackageInfo;

    private static String sAppId = "";

    private static String sAppKey = "";


    private static String sLang = "";

    private static String sRegion = "";

    private static String sVerName = "";

    private static String sAppName = "";

    public static void setVerName(String verName) {
        sVerName = verName;
    }

    public static String getVerName() {
        return sVerName;
    }

    public static String getAppId() {
        return sAppId;
    }

    public static void setAppId(String appId) {
        sAppId = appId;
    }

    public static String getAppKey() {
        return sAppKey;
    }

    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }

    public static String getLang() {
        // An empty language is filled from the default locale and kept. If that is also empty,
        // "zh" is returned but the field stays empty, so the next call asks the locale again.
        if(TextUtils.isEmpty(sLang)){
            sLang = Locale.getDefault().getLanguage();
        }
        if(TextUtils.isEmpty(sLang)){
            return "zh";
        }
        return sLang;
    }

    public static void setLang(String lang) {
        sLang = lang;
    }

    public static String getRegion() {
        if(TextUtils.isEmpty(sRegion)){
            // The first locale of the app's configuration is preferred; Configuration.getLocales
            // needs API level 24 or later.
            if(sContext != null){
                sRegion = sContext.getResources().getConfiguration().getLocales().get(0).getCountry();
            }else {
                sRegion = Locale.getDefault().getCountry();
            }
        }
        if(TextUtils.isEmpty(sRegion)){
            sRegion = "";
        }
        // The stored region keeps its case and only the returned value is lowercased; for example,
        // "CN" is stored and "cn" is returned.
        return sRegion.toLowerCase();
    }

    public static void setRegion(String region) {
        sRegion = region;
    }

    public static void setContext(Context context) {
        // Only the application context is kept, so no shorter-lived context is held; a null
        // argument leaves the earlier value in place.
        if (context != null) {
            sContext = context.getApplicationContext();
        }
    }

    public static Context getContext() {
        return sContext;
    }
}
