/*
 * Collects app and device identifiers for the SDK, caching results in static fields so later calls
 * skip the lookup. Package info and version come from PackageManager. Device id and info come from
 * native AuthCore calls given the app's files directory, and country and network codes come from
 * the resource configuration. The IMEI, IMSI and MAC getters only hand back values already in
 * their fields, and their first call just sets a flag.
 */
package com.yy.torlenor.jni;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import tv.athena.klog.api.KLog;

public
class AUtils {
    /**
     * The bFirstGet flags record that a lookup was attempted, so a skipped or failed lookup is not
     * repeated.
     */
    private static boolean bFirstGetImei = false;
    private static boolean bFirstGetImsi = false;
    private static boolean bFirstGetMac = false;
    private static boolean bFirstGetPackInfo = false;
    private static String mImei = "";
    private static String mImsi = null;
    private static String mMac = "";
    private static PackageInfo sPackInfo = null;
    private static String sPackageName = null;
    private static String sDeviceId = null;
    private static String sDeviceInfo = null;
    public static boolean checkPermissions(Context context, String permission) {
        // Any throwable, including one from a null context, counts as not granted.
        try {
            int checkSelfPermission = context
                    .checkSelfPermission(permission);
            return checkSelfPermission == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable throwable) {
            KLog.debugFormat("ArdUtil", "checkPermissions Throwable: %s", throwable);
            return false;
        }
    }

    /**
     * 获取App包名
     *
     * @param context
     * @return String
     */
    public static String getAppName(Context context) {
        // The package name from the first context passed is cached and returned for later calls,
        // whatever context they pass.
        if (sPackageName != null) {
            return sPackageName;
        }
        sPackageName = context.getPackageName();
        return sPackageName;
    }

    /**
     * 获取App版本号
     *
     * @param context
     * @return String
     */
    public static String getAppVersion(Context context) {
        // Falls back to "1.0.0" when package info could not be read. getPackageInfo tries only
        // once, so after one failure later calls also get the fallback.
        String version = "1.0.0";
        if (sPackInfo == null) {
            sPackInfo = getPackageInfo(context);
        }
        if (sPackInfo != null) {
            version = sPackInfo.versionName;
        }
        return version;
    }

    /**
     * 获取设备ID
     *
     * @param context
     * @return String
     */
    public static String getDeviceId(Context context) {
        try {
            // The native lookup runs while sDeviceId is null. If it throws or yields null, the
            // field stays unset and the next call retries.
            if (sDeviceId == null) {
                AuthCore authCore = new AuthCore();
                sDeviceId = authCore.getDeviceID(context, context.getFilesDir().getAbsolutePath());
            }
            return sDeviceId;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    public static String getDeviceInfo(Context context) {
        try {
            if (sDeviceInfo == null) {
                AuthCore authCore = new AuthCore();
                sDeviceInfo = authCore.getDeviceInfo(context, context.getFilesDir().getAbsolutePath());
            }
            return sDeviceInfo;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }


    /**
     * 获取IMEI号
     *
     * @param context
     * @return String
     */
    public static synchronized String getIMEI(Context context) {
        String result = "";
        // A cached IMEI counts only if it is longer than five characters. Otherwise the first call
        // sets bFirstGetImei and returns an empty string, as do later calls.
        if (mImei != null && mImei.length() > 5) {
            return mImei;
        }
        if (bFirstGetImei) {
            return result;
        }
        // 不主动获取IMEI
        bFirstGetImei = true;

        return result != null ? result : "";
    }

    /**
     * 获取IMSI号
     *
     * @param context
     * @return String
     */
    public static synchronized String getIMSI(Context context) {
        String result = "";
        // Unlike getIMEI, any non-null cached IMSI is returned, even an empty one.
        if (mImsi != null) {
            return mImsi;
        }
        if (bFirstGetImsi) {
            return result;
        }
        // 不主动获取IMSI
        bFirstGetImsi = true;

        return result;
    }

    /**
     * 获取国家编号
     *
     * @param context
     * @return String
     */
    public static String getMCC(Context context) {
        String result = null;

        try {
            Configuration initialConfig = context.getResources().getConfiguration();
            // The configuration's mcc is stringified as is, so an undefined mcc of 0 becomes "0",
            // not "-1". Only a throwable yields "-1".
            result = Integer.toString(initialConfig.mcc);
        } catch (Throwable e) {
            result = "-1";
        }

        return result;
    }

    /**
     * 获取网络编号
     *
     * @param context
     * @return String
     */
    public static String getMNC(Context context) {
        String result = null;

        try {
            Configuration initialConfig = context.getResources().getConfiguration();
            result = Integer.toString(initialConfig.mnc);
        } catch (Throwable e) {
            result = "-1";
        }

        return result != null ? result : "-1";
    }

    /**
     * 取MAC地址
     *
     * @param context
     * @return String
     */
    public static synchronized String getMacAddress(Context context) {
        String result = "";
        // Follows getIMEI's pattern: only a cached MAC longer than five characters is returned,
        // otherwise an empty string.
        if (mMac != null && mMac.length() > 5) {
            return mMac;
        }
        if (bFirstGetMac) {
            return result;
        }
        // 不获取MAC地址
        bFirstGetMac = true;

        return result !=null ? result:"";

    }

    /**
     * 获取设备名称
     *
     * @return String
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 获取设备制造商
     *
     * @return String
     */
    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取系统版本号信息
     *
     * @return String
     */
    public static String getOSVersionName() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取PackageInfo
     *
     * @param context
     * @return PackageInfo
     */
    public static PackageInfo getPackageInfo(Context context) {
        // Once a lookup was attempted, the cached result is returned, so a failed first lookup
        // leaves null for good.
        if (sPackInfo != null || bFirstGetPackInfo) {
            return sPackInfo;
        }

        try {
            sPackInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // The flag is set in finally so that a thrown exception also counts as an attempt.
            bFirstGetPackInfo = true;
        }

        return sPackInfo;
    }
}
