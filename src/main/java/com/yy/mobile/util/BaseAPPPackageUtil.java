/*
 * Reads the app's display label from its package info and tracks which of two known package names
 * the process runs as. currentPackageName starts as DUOWAN_PACKAGE until setCurrentPackageName
 * changes it, and the two is-methods compare it with the constants.
 */
package com.yy.mobile.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.yy.mobile.util.log.MLog;

public class BaseAPPPackageUtil {

    public static final String YY_PACKAGE = "com.yy.meplus";
    public static final String DUOWAN_PACKAGE ="com.duowan.mobile";

    private static String currentPackageName = DUOWAN_PACKAGE;

    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo putils = pm.getPackageInfo(context.getPackageName(), 0);
            // labelRes is a string resource id. It is 0 when the label is given as literal text,
            // and getString(0) throws Resources.NotFoundException, so the method then falls back
            // to "YY".
            int stringId =
                putils
                    .applicationInfo.labelRes;
            return context.getResources().getString(stringId);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } catch (Resources.NotFoundException e) {
            MLog.logExceptionError("getAppName failed", e);
        }
        //default
        return "YY";
    }

    public static String getCurrentPackageName(){
        return currentPackageName;
    }

    public static boolean isYyMePlusPackage(){
        return YY_PACKAGE.equals(currentPackageName);
    }

    public static boolean isDuowanPackage(){
        return DUOWAN_PACKAGE.equals(currentPackageName);
    }

    public static void setCurrentPackageName(String currentPackageName) {
        BaseAPPPackageUtil.currentPackageName = currentPackageName;
    }
}
