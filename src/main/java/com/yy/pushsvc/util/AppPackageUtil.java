/*
 * Reads the push service's settings and vendor push credentials from the app's manifest meta-data,
 * and probes ActivityManager and the device maker to decide which push channel the device can use.
 * Debug overrides for the app key and the two tickets sit in static volatile fields; the getters
 * fill them from CommonHelper on demand, and init passes them on to CommonHelper.setDebugInfo.
 * init also caches every vendor credential in static fields. isSupportMeizuPush reads only those
 * cached fields, so Meizu detection, and getSysSupportType with it, only works after init has run.
 * Errors are caught and logged, and the method returns null, "" or 0 instead.
 */
package com.yy.pushsvc.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.vivo.push.PushClient;
import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.PushDBHelper;

import java.lang.reflect.Method;
import java.util.List;

public class AppPackageUtil {
    private static final String TAG = "AppPackageUtil";
    /**
     * Meta-data key read by getPushEfoxAppId, first as a string and then as an int.
     */
    private static String EFOX_PUSH_APPID_NAME = "EFOX_PUSH_APPID";
    private static String _currentProcessName = "";

    /**
     * Credential caches filled by init. The Umeng and Xiaomi getters return their cached value
     * once it is non-empty, so after init they stop re-reading the manifest. The vivo, OPPO and
     * Meizu getters always read the manifest again.
     */
    private static volatile String mUmengAppKey = null;
    private static volatile String mUmengScret = null;

    private static volatile String mVivoAppId = null;
    private static volatile String mVivoApiKey = null;

    private static volatile String mOppoAppkey = null;
    private static volatile String mOppoAppSecret = null;

    private static volatile String mMeizuAppId = null;
    private static volatile String mMeizuAppKey = null;

    /**
     * Debug overrides, where "" or 0 means none. They are set by the setters or loaded on demand
     * from CommonHelper. Once non-empty or non-zero they take precedence over the manifest for the
     * rest of the process.
     */
    private static volatile String newPushAuthUniTicket = "";
    private static volatile String newPushRegUniTicket = "";
    private static volatile int newAppkey = 0;

    private static volatile String mXiaomiId = null;
    private static volatile String mXiaomiKey = null;

    /**
     * Returns the debug override if there is one. Otherwise CommonHelper.getTestFlag picks
     * PushAuthUniTicketDebug or PushAuthUniTicket, and a missing key yields null from
     * Bundle.getString. Any Throwable, including a NullPointerException when the manifest has no
     * meta-data at all, yields "".
     */
    public static String getAccountTicket(Context ctx) {
        try {
            // Loads from CommonHelper only while the field is empty, so a ticket given to
            // setPushAuthUniTicket is never replaced.
            if (StringUtil.isNullOrEmpty(newPushAuthUniTicket)) {
                newPushAuthUniTicket = CommonHelper.getDebugAuthTicket(ctx);
            }
            if (!TextUtils.isEmpty(newPushAuthUniTicket)) {
                PushLog.log(TAG, "- " + "getAccountTicket: Use Debug PushAuthUniTicket");
                return newPushAuthUniTicket;
            }
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (CommonHelper.getTestFlag(ctx)) {
                return ai.metaData.getString("PushAuthUniTicketDebug");
            } else {
                return ai.metaData.getString("PushAuthUniTicket");
            }
        } catch (Throwable e) {
            PushLog.log(TAG, ".getAccountTicket error: " + StringUtil.exception2String(e));
            return "";
        }
    }

    /**
     * Same precedence as getAccountTicket, but for the int keys appKeyDebug or appKey.
     * Bundle.getInt gives 0 when the key is absent or not an int, so a null context, a missing key
     * and a failure all look alike to callers.
     */
    public static int getAppKey(Context ctx) {
        if (ctx == null) {
            return 0;
        }
        try {
            // Zero marks "no override", so an override of 0 can never take effect and is looked up
            // again on every call.
            if (newAppkey == 0) {
                newAppkey = CommonHelper.getDebugAppkey(ctx);
            }
            if (newAppkey != 0) {
                PushLog.log(TAG, "- " + "getAppKey: Use Debug PushAppKey=" + newAppkey);
                return newAppkey;
            }
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (CommonHelper.getTestFlag(ctx)) {
                return ai.metaData.getInt("appKeyDebug");
            } else {
                return ai.metaData.getInt("appKey");
            }
        } catch (Throwable e) {
            PushLog.log("AppPackageUtil.getAppKey error: " + StringUtil.exception2String(e));
            return 0;
        }
    }

    /**
     * Result codes: -2 for a null context or an empty path, -1 for an empty process list or any
     * exception, 0 when no process has exactly this name, 1 foreground, 2 background, 3 for any
     * other importance. The path must be a full process name, including any ":suffix".
     */
    public static int getAppRunningStatus(Context ctx, String path) {
        try {
            if( (ctx == null) || (path == null) || path.equals("") ){
                return -2;
            }
            ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runApps = am.getRunningAppProcesses();
            if (runApps == null || runApps.size() == 0) {
                return -1;
            }
            for (ActivityManager.RunningAppProcessInfo runApp: runApps) {
                // The first matching entry decides the result. An entry with a null processName
                // throws, and the catch turns that into -1.
                if ( (runApp != null)
                        && (runApp.processName.equals(path)) ) {
                    if (runApp.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return 1;
                    } else if (runApp.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                        return 2;
                    } else {
                        return 3;
                    }
                }
            }
        } catch (Exception e) {
            PushLog.log("AppPackageUtil.getAppRunningStatus error: " + StringUtil.exception2String(e));
            return -1;
        }
        return 0;
    }

    public static String getAppVersion(Context ctx) {
        return CommonHelper.getAppVer(ctx);
    }

    /**
     * Returns "" when there is no helper or the option key is not stored, so callers cannot tell a
     * missing key from a stored empty string.
     */
    public static String getChannelSwitch(String option,PushDBHelper dbs) {
        String result = "";
        if (dbs!=null) {
            if (dbs.hasStrKey(option)) {
                result = dbs.getStrVal(option);
            }
        }
        return result;
    }

    /**
     * Calls android.os.SystemProperties.get through reflection because the class is not part of
     * the public SDK. Returns "" when the property is empty or any step fails.
     */
    public static String getEmuiVersion() {
        Class[] typeArgs = new Class[1];
        typeArgs[0] = String.class;
        Object[] valueArgs = new Object[1];
        valueArgs[0] = "ro.build.version.emui";
        Class SystemProperties = null;
        String version = null;
        try {
            SystemProperties = Class.forName("android.os.SystemProperties");
            Method getMtd = SystemProperties.getDeclaredMethod("get", typeArgs);
            version = (String) getMtd.invoke(SystemProperties, valueArgs);
            PushLog.log(TAG,".uploadEmuiVersion version:"+version);
            if (!TextUtils.isEmpty(version)) {
                return version;
            }
        } catch (ClassNotFoundException exp) {
            PushLog.log(TAG,".uploadEmuiVersion exception:"+exp.toString());
        } catch (LinkageError exp) {
            PushLog.log(TAG,".uploadEmuiVersion exception:"+exp.toString());
        } catch (NoSuchMethodException exp) {
            PushLog.log(TAG,".uploadEmuiVersion exception:"+exp.toString());
        } catch (NullPointerException exp) {
            PushLog.log(TAG,".uploadEmuiVersion exception:"+exp.toString());
        } catch (Exception exp) {
            PushLog.log(TAG, ".uploadEmuiVersion exception:" + exp.toString());
        }
        return "";
    }

    /**
     * Returns a fixed string, not any hardware address.
     */
    public static String getFackMac() {
        return "YY_FAKE_MAC";
    }

    /**
     * The Meizu app id is read as an int meta-data value and turned into a String. An entry stored
     * as a string makes getInt return 0, so this returns "0". A missing key or a failure returns
     * null.
     */
    public static String getMeizuPushAppId(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(!ai.metaData.containsKey("MEIZU_APPID")) {
                PushLog.log("AppPackageUtil.getMeizuPushAppId metaData has no MEIZU_APPID");
                return null;
            }
            return String.valueOf(ai.metaData.getInt("MEIZU_APPID"));
        } catch (Exception e) {
            PushLog.log("AppPackageUtil.getMeizuPushAppId error: " + StringUtil.exception2String(e));
            return null;
        }
    }

    /**
     * Reads the key as a string meta-data value; null when absent or on failure.
     */
    public static String getMeizuPushAppKey(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(!ai.metaData.containsKey("MEIZU_APPKEY")) {
                PushLog.log("AppPackageUtil.getMeizuPushAppKey metaData has no MEIZU_APPKEY");
                return null;
            }
            return ai.metaData.getString("MEIZU_APPKEY");
        } catch (Exception e) {
            PushLog.log("AppPackageUtil.getMeizuPushAppKey error: " + StringUtil.exception2String(e));
            return null;
        }
    }

    /**
     * Returns null when the key is missing or the lookup fails. init stores the result in
     * mOppoAppSecret and logs only whether it is null.
     */
    public static String getOpushAppSecret(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(!ai.metaData.containsKey("OPUSH_APPSECRET")) {
                PushLog.log("AppPackageUtil.getOpushAppSecret metaData has no OPUSH_APPSECRET");
                return null;
            }
            return ai.metaData.getString("OPUSH_APPSECRET");
        } catch (Exception e) {
            PushLog.log("AppPackageUtil.getOpushAppSecret error: " + StringUtil.exception2String(e));
            return null;
        }
    }

    /**
     * Returns null when the key is absent or the lookup fails; the result is cached by init in
     * mOppoAppkey.
     */
    public static String getOpushAppkey(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(!ai.metaData.containsKey("OPUSH_APPKEY")) {
                PushLog.log("AppPackageUtil.getOpushAppkey metaData has no OPUSH_APPKEY: ");
                return null;
            }
            return ai.metaData.getString("OPUSH_APPKEY");
        } catch (Exception e) {
            PushLog.log("AppPackageUtil.getOpushAppkey error: " + StringUtil.exception2String(e));
            return null;
        }
    }

    /**
     * Tries the string value first. A purely numeric manifest value is stored as an integer, so
     * getString returns null and the int branch is used, e.g. value 12345 gives "12345". If
     * neither form is present, the int is 0 and the result stays null. The method returns "" only
     * for a null context or an exception.
     */
    public static String getPushEfoxAppId(Context ctx) {
        String result = "";
        if (ctx==null) {
            return result;
        }
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            result = ai.metaData.getString(EFOX_PUSH_APPID_NAME);
            if (TextUtils.isEmpty(result)) {
                int appId = ai.metaData.getInt(EFOX_PUSH_APPID_NAME);
                if (appId != 0) {
                    result = String.valueOf(appId);
                }
            }
        } catch (Exception e) {
            PushLog.log("AppPushInfo.getYYKey error: " + StringUtil.exception2String(e));
        }
        return result;
    }

    /**
     * Mirrors getAccountTicket with the registration ticket: debug override first, then
     * PushRegUniTicketDebug or PushRegUniTicket depending on the test flag, and "" on any
     * Throwable.
     */
    public static String getRegisterTicket(Context ctx) {
        try {
            if (StringUtil.isNullOrEmpty(newPushRegUniTicket)) {
                // Loads from CommonHelper only while empty, so a value from
                // setPsetPushRegUniTicket is kept.
                newPushRegUniTicket = CommonHelper.getDebugRegTicket(ctx);
            }
            if (!TextUtils.isEmpty(newPushRegUniTicket)) {
                PushLog.log(TAG, "- " + "getRegisterTicket: Use Debug PushRegUniTicket");
                return newPushRegUniTicket;
            }
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (CommonHelper.getTestFlag(ctx)) {
                return ai.metaData.getString("PushRegUniTicketDebug");
            } else {
                return ai.metaData.getString("PushRegUniTicket");
            }
        } catch (Throwable e) {
            PushLog.log(TAG, ".getRegisterTicket error: " + StringUtil.exception2String(e));
            return "";
        }
    }

    /**
     * Returns Build.VERSION.SDK_INT, or 0 if reading it throws.
     */
    public static int getSDKVersion() {
        try {
            return Build.VERSION.SDK_INT;
        } catch(Throwable e) {
            PushLog.log("AppPushInfo.getSDKVersion error: "  +  android.util.Log.getStackTraceString(e));
            return 0;
        }
    }

    /**
     * Scans every running service ActivityManager reports and returns the first whose class name
     * and package both match exactly and whose pid is non-zero. Returns null for null arguments,
     * no match or any exception.
     */
    private static ActivityManager.RunningServiceInfo getServiceInfo(Context ctx, String pkgName, String serviceName) {
        if( (ctx == null) || (pkgName == null) || (serviceName == null) ){
            return null;
        }
        try {
            ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> myList = manager.getRunningServices(Integer.MAX_VALUE);
            if (myList.size() <= 0) {
                return null;
            }
            for (int i = 0; i < myList.size(); i++) {
                String mName = myList.get(i).service.getClassName().toString();
                String mPackageName = myList.get(i).service.getPackageName().toString();
                int mPid = myList.get(i).pid;

                if ((mName.compareTo(serviceName) == 0)
                        && (pkgName.compareTo(mPackageName) == 0)
                        && (mPid != 0) ) {
                    return myList.get(i);
                }
            }
            return null;
        } catch (Exception e) {
            PushLog.log("AppPackageUtil.getServiceInfo error: " + StringUtil.exception2String(e));
            return null;
        }
    }

    /**
     * Checks channels in a fixed order and returns the first that applies, or "yypush" when none
     * does. Xiaomi comes before OPPO. The OPPO check can initialise HeytapPushManager as a side
     * effect on any device that gets that far. The Meizu result depends on init having cached the
     * Meizu credentials.
     */
    public static String getSysSupportType(Context ctx) {
        if (isSupportMipush(ctx)) {
            return "Xiaomi";
        } else if (isSupportOpush(ctx)) {
            return "OPPO";
        } else if (isSupportVivoPush(ctx)) {
            return "vivo";
        } else if (isSupportMeizuPush(ctx)) {
            return "Meizu";
        } else if (isSupportHms(ctx)) {
            return "HUAWEI";
        } else if (isSupportHonor(ctx)) {
            return "HONOR";
        }
        return "yypush";
    }

    /**
     * Reads any system property through reflection. Returns "V0.0" only when reflection or the
     * call throws; otherwise it returns whatever the hidden getter yields.
     */
    public static String getSystemPropertyValue(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class);
            return (String) method.invoke(clazz, key);
        } catch (Throwable e) {
        }
        return "V0.0";
    }

    /**
     * A non-empty cached value wins. Otherwise the manifest is read. A missing key returns the
     * cached value unchanged (null or ""), and an exception returns null.
     */
    public static String getUmengAppKey(Context ctx) {
        String result = mUmengAppKey;
        if (!StringUtil.isNullOrEmpty(result)) {
            return result;
        }

        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if(!ai.metaData.containsKey("UMENG_APPKEY")) {
                PushLog.log(TAG, ".getUmengAppKey metaData has no UMENG_APPKEY");
                return result;
            }
            result = ai.metaData.getString("UMENG_APPKEY");
        } catch (Exception e) {
            PushLog.log(TAG, ".getUmengAppKey error: " + StringUtil.exception2String(e));
            result = null;
        }
        return result;
    }

    /**
     * Same pattern as getUmengAppKey for UMENG_MESSAGE_SECRET. init logs only whether the result
     * is null.
     */
    public static String getUmengScret(Context ctx) {
        String result = mUmengScret;
        if (!StringUtil.isNullOrEmpty(result)) {
            return result;
        }
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if(!ai.metaData.containsKey("UMENG_MESSAGE_SECRET")) {
                PushLog.log(TAG, ".getUmengScret metaData has no UMENG_MESSAGE_SECRET");
                return result;
            }
            result = ai.metaData.getString("UMENG_MESSAGE_SECRET");
        } catch (Exception e) {
            PushLog.log(TAG, ".getUmengScret error: " + StringUtil.exception2String(e));
            result = null;
        }
        return result;
    }

    /**
     * The vivo api key is read as a string and is null when absent. This getter has no cache and
     * reads the manifest on every call.
     */
    public static String getVivoApiKey(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(!ai.metaData.containsKey("com.vivo.push.api_key")) {
                PushLog.log("AppPackageUtil.getVivoApiKey metaData has no api_key");
                return null;
            }
            return  ai.metaData.getString("com.vivo.push.api_key");
        } catch (Exception e) {
            PushLog.log("AppPackageUtil.getVivoApiKey error: " + StringUtil.exception2String(e));
            return null;
        }
    }
    /**
     * The vivo app id is read as an int and returned as text, so a string-typed entry gives "0".
     * This getter catches Throwable, not just Exception.
     */
    public static String getVivoAppId(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(!ai.metaData.containsKey("com.vivo.push.app_id")) {
                PushLog.log("AppPackageUtil.getVivoAppId metaData has no app_id");
                return null;
            }
            return String.valueOf(ai.metaData.getInt("com.vivo.push.app_id"));
        } catch(Throwable e) {
            PushLog.log("AppPackageUtil.getVivoAppId error: " + StringUtil.exception2String(e));
            return null;
        }
    }

    /**
     * Cached value first, then the manifest. The value must be stored as a string: a purely
     * numeric entry is parsed as an integer, and getString then returns null, which makes
     * isSupportMipush false.
     */
    public static String getXiaomiAppid(Context context) {
        String result = mXiaomiId;
        if (!StringUtil.isNullOrEmpty(result)) {
            return result;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(ai.metaData.containsKey("XIAOMI_APPID")) {
                result = ai.metaData.getString("XIAOMI_APPID");
            } else {
                PushLog.log(TAG, ".getXiaomiAppid metaData has no XIAOMI_APPID: ");
                return result;
            }
        } catch (Exception e) {
            PushLog.log(TAG, ".getXiaomiAppid error: " + StringUtil.exception2String(e));
            return null;
        }
        return result;
    }

    /**
     * Same lookup and rules as getXiaomiAppid, for XIAOMI_APPKEY.
     */
    public static String getXiaomiAppkey(Context context) {
        String result = mXiaomiKey;
        if (!StringUtil.isNullOrEmpty(result)) {
            return result;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(ai.metaData.containsKey("XIAOMI_APPKEY")) {
                result = ai.metaData.getString("XIAOMI_APPKEY");
            } else {
                PushLog.log(TAG, ".getXiaomiAppkey metaData has no XIAOMI_APPKEY: ");
                return result;
            }
        } catch (Exception e) {
            PushLog.log(TAG, ".getXiaomiAppkey error: " + StringUtil.exception2String(e));
            return null;
        }
        return result;
    }

    /**
     * Must run before Meizu detection, because isSupportMeizuPush reads only the fields set here.
     * Calling it again refreshes the vivo, OPPO and Meizu values. The Umeng and Xiaomi fields stay
     * as they are once they are non-empty, because their getters return the cache.
     */
    public static void init(Context ctx) {
        // Only a positive app key counts as debug data. The tickets are passed along with it even
        // when they are empty.
        if (newAppkey > 0) {
            PushLog.log(TAG, "- " + "init: Set Debug Data!");
            CommonHelper.setDebugInfo(ctx, newAppkey, newPushAuthUniTicket, newPushRegUniTicket);
        }
        mUmengAppKey = getUmengAppKey(ctx);
        mUmengScret = getUmengScret(ctx);
        mVivoAppId = getVivoAppId(ctx);
        mVivoApiKey = getVivoApiKey(ctx);
        mOppoAppkey = getOpushAppkey(ctx);
        mOppoAppSecret = getOpushAppSecret(ctx);
        mMeizuAppId = getMeizuPushAppId(ctx);
        mMeizuAppKey = getMeizuPushAppKey(ctx);
        mXiaomiId = getXiaomiAppid(ctx);
        mXiaomiKey = getXiaomiAppkey(ctx);
        // secrets are only reported as present or absent
        PushLog.log(TAG, "- "+"getThirdPartyParam: \n"
                +"umeng[appkey="+mUmengAppKey+",scret="+(mUmengScret == null ? "null" : "***")+"]\n"
                +"vivo[appid="+mVivoAppId+",appkey="+mVivoApiKey+"]\n"
                +"oppo[appkey="+mOppoAppkey+",appsec="+(mOppoAppSecret == null ? "null" : "***")+"]\n"
                +"meizu[appid="+mMeizuAppId+",appkey="+mMeizuAppKey+"]\n"
                +"xiaomi[appid="+mXiaomiId+",appkey="+mXiaomiKey+"]\n"
        );
    }

    /**
     * Compares the package with the top activity of the most recent task only. A null pkg or an
     * empty list gives false, the null through the caught exception.
     */
    public static boolean isAppInFrontground(Context ctx, String pkg) {
        try {
            ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            if (runningTaskInfos.size() > 0) {
                if (pkg.equals(runningTaskInfos.get(0).topActivity.getPackageName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            PushLog.log("AppPackageUtil.isAppInFrontground error: " + StringUtil.exception2String(e));
            return false;
        }
    }

    /**
     * Returns true for every caller, whatever context it is given.
     */
    public static boolean isMainProcess(Context context){
        return true;
    }

    /**
     * Both RomUtils checks must pass: a Xiaomi device that is not running MIUI is rejected.
     */
    public static boolean isMiUi(){
        return RomUtils.isXiaomi() && RomUtils.isMIUI();
    }

    /**
     * Matches processes whose name equals the package name and whose pid is non-zero, so only the
     * process named exactly after the package counts. A null list throws and is reported as false.
     */
    public static boolean isPackageRunning(Context context, String pkgName) {
        try {
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
            for(ActivityManager.RunningAppProcessInfo app : apps) {
                if(pkgName.equals(app.processName) && app.pid != 0) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            PushLog.log("AppPackageUtil.isPackageRunning error: " + StringUtil.exception2String(e));
            return false;
        }
    }

    /**
     * True exactly when getServiceInfo finds a matching service with a non-zero pid.
     */
    public static boolean isServiceRunning(Context ctx, String pkgName, String serviceName) {
        return (getServiceInfo(ctx, pkgName, serviceName) != null);
    }

    /**
     * Requires Build.MANUFACTURER to equal "HUAWEI" exactly, case-sensitively. HMS availability
     * counts only when the code is 0. Any Throwable, for example when the HMS classes are absent,
     * leaves the result false.
     */
    public static boolean isSupportHms(Context context) {
        boolean result = false;
        try {
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer != null && manufacturer.equals("HUAWEI")) {
                HuaweiApiAvailability huaweiApiAvailability = HuaweiApiAvailability.getInstance();
                if (huaweiApiAvailability.isHuaweiMobileServicesAvailable(context) == 0) {
                    result = true;
                }
            }
        } catch(Throwable t) {
            PushLog.log(TAG, "- isSupportHms: exception:" + t);
        }
        PushLog.log(TAG, "- isSupportHms: " + result);
        return result;
    }

    /**
     * Decided by the manufacturer string alone; only an exact "HONOR" matches.
     */
    public static boolean isSupportHonor(Context context) {
        boolean result = false;
        try {
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer != null && manufacturer.equals("HONOR")) {
                result = true;
            }
        } catch(Throwable t) {
            PushLog.log(TAG, "- isSupportHonor: exception:" + t);
        }
        PushLog.log(TAG, "- isSupportHonor: " + result);
        return result;
    }

    /**
     * True only on a Meizu system with both Meizu credentials already cached by init. Before init,
     * this is false.
     */
    public static boolean isSupportMeizuPush(Context context) {
        boolean result = false;
        try{
            result = (MzSystemUtil.isMeizu() && mMeizuAppId!=null && mMeizuAppKey!=null);
        } catch(Throwable t) {
            PushLog.log(TAG, "- isSupportMeizuPush: exception:" + t);
        }
        PushLog.log(TAG, "- isSupportMeizuPush: " + result);
        return result;
    }

    /**
     * Both Xiaomi credentials must be non-null and the ROM must be MIUI. Each getter uses the
     * cache or reads the manifest, so this works even before init.
     */
    public static boolean isSupportMipush(Context context) {
        boolean result = false;
        try {
            result = (getXiaomiAppid(context) != null && getXiaomiAppkey(context) != null && isMiUi());
        } catch(Throwable t) {
            PushLog.log(TAG, "- isSupportMipush: exception:" + t);
        }
        PushLog.log(TAG, "- isSupportMipush: " + result);
        return result;
    }

    /**
     * If no OPPO register id exists yet, it calls HeytapPushManager.init(context, true) before
     * asking isSupportPush. So this check has a side effect, and it runs on any device that
     * getSysSupportType reaches it with.
     */
    public static boolean isSupportOpush(Context context) {
        boolean result = false;
        try {
            String regId = HeytapPushManager.getRegisterID();
            if (TextUtils.isEmpty(regId)) {
                HeytapPushManager.init(context,true);
            }
            result = HeytapPushManager.isSupportPush(context);
        } catch (Throwable t) {
            PushLog.log(TAG, "- isSupportOpush: exception:" + t);
        }
        PushLog.log(TAG, "- isSupportOpush: " + result);
        return result;
    }

    /**
     * Asks vivo's PushClient only when Build.MANUFACTURER is exactly "vivo"; other makers return
     * false without loading the client.
     */
    public static boolean isSupportVivoPush(Context context) {
        boolean result = false;
        try {
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer != null && manufacturer.equals("vivo")) {
                result = PushClient.getInstance(context).isSupport();
            }
        } catch(Throwable t) {
            PushLog.log(TAG, "- isSupportVivoPush: exception:" + t);
        }
        PushLog.log(TAG, "- isSupportVivoPush: " + result);
        return result;
    }

    /**
     * Overrides the manifest app key for getAppKey. A positive value set before init is also
     * passed to CommonHelper.setDebugInfo.
     */
    public static void setAppKey(int appkey) {
        newAppkey = appkey;
    }

    /**
     * Sets the registration ticket override that getRegisterTicket returns before any manifest
     * lookup.
     */
    public static void setPsetPushRegUniTicket(String ticket) {
        newPushRegUniTicket = ticket;
    }

    /**
     * Sets the auth ticket override that getAccountTicket returns first. An empty value lets it
     * fall back to CommonHelper or the manifest.
     */
    public static void setPushAuthUniTicket(String ticket) {
        newPushAuthUniTicket = ticket;
    }
}
