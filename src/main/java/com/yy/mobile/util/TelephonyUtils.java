/*
 * Gathers telephony and device helpers: IMSI, device id and carrier name come from a TelephonyApi
 * installed through setTelephonyApi, and each of those getters returns an empty string while none
 * is set. Other helpers query the system directly. Reflection is used for a dual-SIM call on
 * TelephonyManager and for Context#checkSelfPermission, and Context#checkPermission for permission
 * sets. SIM operator code prefixes classify the carrier, and build.prop is read for MIUI
 * detection. getEncodedImsi keeps its double Base64 result in a static string, so a non-empty
 * value computed once is returned for the rest of the process.
 */
package com.yy.mobile.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Telephony helpers.
 *
 * @see TelephonyCache
 */
public class TelephonyUtils {
    private static final String TAG = "TelephonyUtils";

    private static final String MIUI_VERSION_CODE_PROP = "ro.miui.ui.version.code";
    private static final String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name";
    private static final String MIUI_STORAGE_PROP = "ro.miui.internal.storage";
    public static final String IMSI_PREF_KEY = "common_sharedpref_imsi";

    private static volatile String imsi;
    private static int simCount;
    /**
     * Empty means not yet computed; getEncodedImsi fills it.
     */
    private static String encodedImsiCache = "";
    /**
     * Null until setTelephonyApi runs; the API-backed getters then return an empty string.
     */
    private static TelephonyApi telephonyApi;
    private static volatile boolean initialized = false;

    /**
     * 国内主流的3家运营商
     */
    public static class ChinaOperator {
        public static final String OPERATOR_CMCC = "CMCC";// 中国移动
        public static final String OPERATOR_UNICOM = "UNICOM";// 中国联通
        public static final String OPERATOR_CTL = "CTL";// 中国电信
        public static final String OPERATOR_UNKNOWN = "Unknown";
    }

    /**
     * Supplies the identifiers this class does not read itself; install an implementation with
     * setTelephonyApi.
     */
    public interface TelephonyApi {
        String getImsi(Context context);

        String getDeviceId(Context context);

        String getCarrierName();
    }


    /**
     * Calls Context#checkSelfPermission by reflection.
     */
    public static boolean hasPermission(Context context, String name) {
        // Any reflection failure, such as checkSelfPermission being absent before Android 6.0,
        // counts as not granted; a result of 0 is PackageManager.PERMISSION_GRANTED.
        int result;
        try {
            result = (Integer) Class.forName("android.content.Context").getMethod("checkSelfPermission", String.class)
                    .invoke(context, name);
        } catch (Throwable e) {
            MLog.logExceptionError("checkPermissions", e);
            return false;
        }
        return result == 0;
    }

    /**
     * 获取IMISI(International Mobile Subscriber Identity)国际移动签约用户识别码
     *
     * @param context
     * @return
     */
    public static String getImsi(Context context) {
        if (telephonyApi != null) {
            return telephonyApi.getImsi(context);
        } else {
            return "";
        }
    }


    /**
     * Checks whether the MTK dual SIM API getSimStateGemini is available.
     */
    public static boolean isDualSim(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class[] paramTypes = {int.class};
            // If TelephonyManager has no getSimStateGemini(int), getMethod throws and the result
            // is false. The two slot states are only logged, so any device exposing the method
            // counts as dual SIM.
            Method m = TelephonyManager.class.getMethod("getSimStateGemini", paramTypes);
            Object sim1 = m.invoke(tm, 0);
            Object sim2 = m.invoke(tm, 1);
            MLog.logInfo(TAG, "isDualSIM check " + sim1 + ", " + sim2);
            return true;
        } catch (Exception e) {
            MLog.logErrorWithThrowable(TAG, "call MTK API getSimStateGemini e = ", e);
            return false;
        }
    }

    /**
     * We need to handle dual sim case; the states of both SIMs are written to simStates.
     *
     * @param context
     * @return
     */
    public static boolean detectDualSim(Context context, int[] simStates) {
        // simStates needs at least two entries. Each is written only when its slot returns an
        // Integer, so a non-Integer slot keeps the caller's previous value and makes the result
        // false.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class[] paramTypes = {int.class};
            Method m = TelephonyManager.class.getMethod("getSimStateGemini", paramTypes);
            Object sim1 = m.invoke(tm, 0);
            Object sim2 = m.invoke(tm, 1);
            MLog.logInfo(TAG, "isDualSIM check " + sim1 + ", " + sim2);

            if (sim1 instanceof Integer) {
                simStates[0] = ((Integer) sim1).intValue();
            }
            if (sim2 instanceof Integer) {
                simStates[1] = ((Integer) sim2).intValue();
            }
            return (sim1 instanceof Integer) && (sim2 instanceof Integer);
        } catch (Exception e) {
            MLog.logErrorWithThrowable(TAG, "call MTK API getSimStateGemini e = ", e);
            return false;
        }
    }

    private static String getDeviceIdFromApi(Context context) {
        if (telephonyApi != null) {
            return telephonyApi.getDeviceId(context);
        } else {
            return "";
        }
    }


    /**
     * 通过 TelephonyApi 获取设备ID
     *
     * @param context
     * @return
     */
    public static String getDeviceIdCompat(Context context) {
        // getDeviceIdCompat, getDeviceIdSafe and getDeviceIdFallback all forward to
        // getDeviceIdFromApi, so each returns an empty string while no TelephonyApi is set.
        return getDeviceIdFromApi(context);
    }

    /**
     * 通过 TelephonyApi 获取设备ID
     *
     * @param context
     * @return
     */
    public static String getDeviceIdSafe(Context context) {
        return getDeviceIdFromApi(context);
    }

    /**
     * 通过 TelephonyApi 获取设备ID
     *
     * @param context
     * @return
     */
    private static String getDeviceIdFallback(Context context) {
        return getDeviceIdFromApi(context);
    }

    public static String getNetworkType(Context context) {
        // Converts whatever NetworkUtils reports to its string form.
        return String.valueOf(NetworkUtils.getNetworkType(context));
    }

    public static String getCarrierName() {
        if (telephonyApi != null) {
            return telephonyApi.getCarrierName();
        } else {
            return "";
        }
    }

    /**
     *
     * 获取运营商名称 PLMN(Public Land Mobile Network) - Mobile network operators
     * MCC ( Mobile Country Code) + MNC (Mobile Network Code)组成PLMN唯一识别运营商。
     * 中国电信: 46003，46005；中国联通: 46001，46006；中国移动: 46000，46002，46007，46020。
     *
     * @return
     */
    public static String getOperatorType(final Context context) {
        // Matching uses startsWith, so any longer code beginning with a listed prefix also
        // matches. Example: "46001" gives UNICOM, while "310260" matches no prefix and gives
        // Unknown.
        final String simOperator = getSimOperator(context);

        if (StringUtils.isNullOrEmpty(simOperator)) {
            MLog.logInfo(TAG, "No sim operator.");
            return ChinaOperator.OPERATOR_UNKNOWN;
        } else if (simOperator.startsWith("46003") || simOperator.startsWith("46005")) {
            return ChinaOperator.OPERATOR_CTL;
        } else if (simOperator.startsWith("46001") || simOperator.startsWith("46006")) {
            return ChinaOperator.OPERATOR_UNICOM;
        } else if (simOperator.startsWith("46000") || simOperator.startsWith("46002") || simOperator.startsWith
                ("46007") || simOperator.startsWith("46020")) {
            return ChinaOperator.OPERATOR_CMCC;
        } else {
            return ChinaOperator.OPERATOR_UNKNOWN;
        }
    }

    public static String getLine1Number(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Above Android 10, READ_PHONE_NUMBERS alone is enough; on 10 and below, READ_SMS,
            // READ_PHONE_NUMBERS and READ_PHONE_STATE must all be granted. Otherwise
            // TelephonyManager is never asked and the result is empty.
            if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && hasAllPermissions(context, new String[]{Manifest.permission.READ_PHONE_NUMBERS}))
                    || (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && hasAllPermissions(context,
                    new String[]{Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_NUMBERS, Manifest
                            .permission.READ_PHONE_STATE}))) {
                try {
                    return tm.getLine1Number();
                } catch (SecurityException e) {
                    e.printStackTrace();
                    return "";
                }

            }
        } catch (Exception e) {
            // Other failures, such as a null TelephonyManager, are logged and fall through to the
            // empty result.
            MLog.logErrorWithThrowable("YYTelpCoreImpl", "getSimOperator e = ", e);
        }

        return "";
    }

    /**
     * PLMN(Public Land Mobile Network)，由MCC(国家码)和MNC（网络码）组成，唯一识别运营商编码。
     * @param context
     *
     * @return
     */
    public static String getSimOperator(Context context) {
        return NetworkUtils.getSimOperator(context);
    }

    /**
     * @return the value from TelephonyApi, Base64 encoded twice and cached
     */
    public static String getEncodedImsi() {
        // Only a non-empty encoding is reused; an empty one is recomputed on each call.
        if (!TextUtils.isEmpty(encodedImsiCache)) {
            return encodedImsiCache;
        }
        String encodeImsi;
        String encodeImsiCoded;

        String imsi = "";

        if (telephonyApi != null) {
            imsi = telephonyApi.getImsi(BasicConfig.getInstance().getAppContext());
        }

        // Only the outer newline is trimmed; the inner one is encoded too. Example: an IMSI "123"
        // gives "MTIz" plus a newline, which encodes and trims to "TVRJego=".
        encodeImsi = Base64.encodeToString((TextUtils.isEmpty(imsi) ? "" : imsi).getBytes(), Base64.DEFAULT);
        encodeImsiCoded = Base64.encodeToString(encodeImsi.getBytes(), Base64.DEFAULT).trim();
        encodedImsiCache = encodeImsiCoded;
        return encodeImsiCoded;

    }


    public static boolean hasAllPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            // Only PERMISSION_DENIED fails the check; an empty array returns true.
            int res = context.checkPermission(permission, Process.myPid(), Process.myUid());
            if (res == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasSmartBar() {
        try {
            // The existence of a public hasSmartBar method on Build is enough, and it is never
            // invoked. getMethod throws rather than returning null when it is absent, so the catch
            // gives false.
            Method method = Build.class.getMethod("hasSmartBar");
            if (method != null) {
                return true;
            }
        } catch (final Exception e) {
            return false;
        }
        return false;
    }

    /**
     * There is no official way to know if a device is a miui device. We check
     * the system build.prop for miui related properties.
     *
     * @return
     * @throws IOException
     */
    public static boolean isMiuiDevice() throws IOException {
        boolean returnValue = false;
        Properties prop = new Properties();
        InputStream inputStream = null;
        try {
            // Any one of the three properties is enough, and an unreadable build.prop returns
            // false. A failure while closing the stream still reaches the caller as IOException.
            inputStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            prop.load(inputStream);

            if (prop.getProperty(MIUI_VERSION_CODE_PROP, null) != null
                    || prop.getProperty(MIUI_VERSION_NAME_PROP, null) != null ||
                    prop.getProperty(MIUI_STORAGE_PROP, null) != null)
                returnValue = true;
        } catch (final Exception e) {
            return false;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return returnValue;
    }

    public static void setTelephonyApi(TelephonyApi telephonyApi) {
        // Replaces the provider for all API-backed getters; getEncodedImsi keeps any non-empty
        // value it has already cached.
        TelephonyUtils.telephonyApi = telephonyApi;
    }
}
