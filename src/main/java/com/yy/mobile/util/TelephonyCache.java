/*
 * Caches device and SIM identifiers in static volatile fields, and stores most of them in
 * CommonPref so later launches reuse the stored value instead of asking TelephonyManager,
 * Settings.Secure or NetworkInterface again. Public getters use double-checked locking: a volatile
 * read outside a monitor, then a second check inside it, before calling the matching private load
 * method. Each load method reads CommonPref first and falls back to the system only when the
 * stored value is empty, or all zeros for device id and android id. preload() runs the telephony
 * and android id loads in one pass on the same class monitor the getters use. The Reflective and
 * OrZero/OrEmpty variants only return what is already cached and never load.
 */
package com.yy.mobile.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.duowan.appupdatelib.utils.CommonUtils2;
import com.yanzhenjie.permission.AndPermission;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.perf.CommonPref;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * TelephonyCache reduces the number of times device info is read from TelephonyManager by caching it.
 */
public class TelephonyCache {
    private static final String TAG = "TelephonyCache";

    /**
     * Fifteen zeros; a device id equal to this is treated like a missing one, so it is neither
     * trusted from prefs nor persisted.
     */
    private static final String ZERO_DEVICE_ID = "000000000000000";
    /**
     * Sixteen zeros; an android id equal to this is fetched again and never written to CommonPref.
     */
    private static final String ZERO_ANDROID_ID = "0000000000000000";
    /**
     * The device id, also kept in CommonPref so it can be reused on the next launch.
     *
     * @see #loadDeviceId(android.telephony.TelephonyManager)
     * @see #getDeviceId(TelephonyManager)
     */
    private static volatile String deviceId;

    /**
     * @see #loadSubscriberId(android.telephony.TelephonyManager)
     * @see #getSubscriberId(TelephonyManager)
     */
    private static volatile String subscriberId;

    /**
     * @see #loadSimOperator(android.telephony.TelephonyManager)
     * @see #getSimOperator(TelephonyManager)
     */
    private static volatile String simOperator;

    /**
     * @see #loadSerialNumber(android.telephony.TelephonyManager)
     * @see #getSerialNumber(TelephonyManager)
     */
    private static volatile String serialNumber;

    /**
     * @see #loadAndroidId(android.content.ContentResolver, String)
     * @see #getSecureSetting(ContentResolver, String)
     */
    private static volatile String androidId;
    /**
     * @see #loadMacAddress(android.net.wifi.WifiInfo)
     * @see #getMacAddress(WifiInfo)
     */
    private static volatile String macAddress;

    /**
     * @see #loadMacBytes(java.net.NetworkInterface)
     * @see #getMacBytes(NetworkInterface)
     */
    private static volatile byte[] macBytes;

    /**
     * @see #loadImei(android.telephony.TelephonyManager)
     * @see #getImei(TelephonyManager)
     */
    private static volatile String imei;
    /**
     * Set once loadSubscriberId has asked TelephonyManager, so getSubscriberId stops retrying in
     * this process even if the answer was null or empty.
     */
    private static volatile boolean subscriberIdFetched;

    /**
     * One monitor for both macAddress and macBytes, so loading either blocks the other.
     */
    private static final Object macLock = new Object();
    /**
     * Separate monitor so BSSID reads never wait on the class monitor or the MAC monitor.
     */
    private static final Object bssidLock = new Object();

    /*
     * load the device id
     */
    @SuppressLint("MissingPermission")
    private static void loadDeviceId(TelephonyManager telephonyManager) {
        // A stored id wins; the system is asked only when the pref is empty or the all-zero
        // placeholder.
        deviceId = CommonPref.getInstance().getString("yy_prv_did", "");
        if (TextUtils.isEmpty(deviceId) || ZERO_DEVICE_ID.equals(deviceId)) {
            deviceId = telephonyManager.getDeviceId();
            CommonUtils2.logBuilderMessage(new StringBuilder("yy_prv_did:"),deviceId,TAG);
            // A null or empty result leaves the field empty, so getDeviceId retries on its next
            // call. An all-zero result stays in memory without being persisted, so only a later
            // launch tries again.
            if (!TextUtils.isEmpty(deviceId) && !ZERO_DEVICE_ID.equals(deviceId)) {
                CommonPref.getInstance().putString("yy_prv_did", deviceId);
            }
        }
    }

    /*
     * load the subscriber id
     */
    @SuppressLint("MissingPermission")
    private static void loadSubscriberId(TelephonyManager telephonyManager) {
        // No placeholder check here: any non-empty stored value, including "0", is used as is.
        subscriberId = CommonPref.getInstance().getString("yy_prv_is", "");
        if (TextUtils.isEmpty(subscriberId)) {
            subscriberId = telephonyManager.getSubscriberId();
            // Set before the result is checked, so even a null answer ends further system calls in
            // this process.
            subscriberIdFetched = true;
            CommonUtils2.logBuilderMessage(new StringBuilder("yy_prv_is:"),subscriberId,TAG);
            if (TextUtils.isEmpty(subscriberId)) {
                // An empty answer is stored as "0", which is non-empty, so later launches return
                // "0" from prefs without asking TelephonyManager.
                CommonPref.getInstance().putString("yy_prv_is", "0");
            } else {
                CommonPref.getInstance().putString("yy_prv_is", subscriberId);
            }
        }
    }

    /*
     * load the sim operator
     */
    private static void loadSimOperator(TelephonyManager telephonyManager) {
        // Not persisted, so this value is read from the system once per process.
        simOperator = telephonyManager.getSimOperator();
        CommonUtils2.logBuilderMessage(new StringBuilder("yy_prv_sot:"),simOperator,TAG);
        if (simOperator == null) {
            MLog.logInfo(TAG, "yy_prv_sot is null, set empty String");
            // Normalised to empty so the null check in getSimOperator sees it as loaded and does
            // not ask again.
            simOperator = "";
        }
    }

    /*
     * load the serial number
     */
    @SuppressLint("MissingPermission")
    private static void loadSerialNumber(TelephonyManager telephonyManager) {
        // Only the pref is read; no system call is made and nothing is written, so the value stays
        // empty unless something has stored it under this key.
        serialNumber = CommonPref.getInstance().getString("yy_prv_sn", "");
    }

    /*
     * load the android id
     */
    private static void loadAndroidId(ContentResolver contentResolver, String secureId) {
        androidId = CommonPref.getInstance().getString("yy_prv_aid", "");
        // Same placeholder rule as loadDeviceId: an empty or all-zero stored id triggers a read
        // from Settings.Secure.
        if (TextUtils.isEmpty(androidId) || ZERO_ANDROID_ID.equals(androidId)) {
            androidId = Settings.Secure.getString(contentResolver, secureId);
            CommonUtils2.logBuilderMessage(new StringBuilder("yy_prv_aid:"),androidId,TAG);
            if (!TextUtils.isEmpty(androidId) && !ZERO_ANDROID_ID.equals(androidId)) {
                CommonPref.getInstance().putString("yy_prv_aid", androidId);
            }
        }
    }


    private static void loadMacAddress(WifiInfo wifiInfo) {
        macAddress = CommonPref.getInstance().getString("yy_prv_mac", "");
        // No placeholder check, so any non-empty stored address is reused.
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = wifiInfo.getMacAddress();
            CommonUtils2.logBuilderMessage(new StringBuilder("yy_prv_mac:"),macAddress,TAG);
            if (!TextUtils.isEmpty(macAddress)) {
                CommonPref.getInstance().putString("yy_prv_mac", macAddress);
            }
        }
    }

    /**
     * The hardware address is persisted as Base64 text under its own key and decoded back into
     * bytes on later launches.
     */
    private static void loadMacBytes(NetworkInterface networkInterface) throws SocketException {
        String mac = CommonPref.getInstance().getString("yy_prv_mac2", "");
        if (TextUtils.isEmpty(mac)){
            macBytes = networkInterface.getHardwareAddress();
            // A null address leaves macBytes null and writes nothing, so getMacBytes tries again
            // on its next call.
            if (macBytes == null) {
                return;
            }

            // Base64.DEFAULT wraps and ends the text with a newline; six address bytes become
            // eight characters plus that newline, and decoding skips it.
            mac = new String(Base64.encode(macBytes, Base64.DEFAULT));
            if (!TextUtils.isEmpty(mac)) {
                CommonPref.getInstance().putString("yy_prv_mac2", mac);
            }

            return;
        }
        // When a stored value exists, the bytes come only from the pref and the networkInterface
        // argument is not used.
        macBytes = Base64.decode(mac.getBytes(), Base64.DEFAULT);
    }

    @SuppressLint("MissingPermission")
    private static void loadImei(TelephonyManager telephonyManager) {
        // A non-empty stored IMEI is used without asking the system.
        imei = CommonPref.getInstance().getString("yy_prv_si", "");
        if (TextUtils.isEmpty(imei)) {
            imei = telephonyManager.getImei();
            CommonUtils2.logBuilderMessage(new StringBuilder("yy_prv_si:"),imei,TAG);
            if (!TextUtils.isEmpty(imei)) {
                CommonPref.getInstance().putString("yy_prv_si", imei);
            }
        }
    }

    /**
     * An empty result is neither cached nor persisted, so each later call enters the class monitor
     * and asks TelephonyManager again.
     */
    public static String getImei(TelephonyManager telephonyManager) {
        if (TextUtils.isEmpty(imei)) {
            synchronized (TelephonyCache.class) {
                if (TextUtils.isEmpty(imei)) {
                    loadImei(telephonyManager);
                }
            }
        }
        return imei;
    }

    /**
     * Tests for null rather than empty, so a zero-length array counts as loaded.
     */
    public static byte[] getMacBytes(NetworkInterface networkInterface) throws SocketException {
        if (macBytes == null) {
            synchronized (macLock) {
                if (macBytes == null) {
                    loadMacBytes(networkInterface);
                }
            }
        }
        return macBytes;
    }

    /**
     * Never loads; returns "0" until getImei or preload has filled the field.
     */
    public static String getImeiOrZero() {
        if (imei == null) {
            return "0";
        }
        return imei;
    }

    /**
     * Same as getImeiOrZero but with an empty fallback; the context is not read.
     */
    public static String getImeiOrEmpty(Context context) {
        if (imei == null) {
            return "";
        }
        return imei;
    }

    /**
     * Both arguments are ignored; only the cached IMEI or an empty string comes back, with no
     * system call.
     */
    public static String getImeiReflective(Object methodName, Object methodParams) {
        if (imei == null) {
            return "";
        }
        return imei;
    }

    public static String getImeiReflectiveIndexed(Object obj, Object methodName, int methodParams) {
        if (imei == null) {
            return "";
        }
        return imei;
    }

    /**
     * get mac address from TelephonyCache.
     *
     * @param wifiInfo the WifiInfo object
     * @return mac address
     */
    public static String getMacAddress(WifiInfo wifiInfo) {
        if (TextUtils.isEmpty(macAddress)) {
            synchronized (macLock) {
                if (TextUtils.isEmpty(macAddress)) {
                    loadMacAddress(wifiInfo);
                }
            }
        }
        return macAddress;
    }

    /**
     * Always returns an empty string; the argument is not read.
     */
    public static String getMacAddressDefault(Object wifiInfo) {
        return "";
    }

    /**
     * Returns the cached address without loading it.
     */
    public static String getMacAddressReflective(Object wifiInfo) {
        if (macAddress == null) {
            return "";
        }
        return macAddress;
    }

    /**
     * Tests for null rather than empty: after one load the field is at least empty, so the system
     * is asked once per process.
     */
    public static String getSimOperator(TelephonyManager telephonyManager) {
        if (simOperator == null) {
            synchronized (TelephonyCache.class) {
                if (simOperator == null) {
                    loadSimOperator(telephonyManager);
                }
            }
        }

        return simOperator;
    }

    public static String getSerialNumber(TelephonyManager telephonyManager) {
        // Returns the field without loading, so the result is null until preload has run
        // loadSerialNumber.
        return serialNumber;
    }

    /**
     * Only "android_id" is cached; any other key is read directly.
     *
     * @see Settings.Secure#getString(ContentResolver, String)
     */
    public static String getSecureSetting(ContentResolver contentResolver, String secureId) {
        // Keys other than android_id bypass the cache and reach Settings.Secure on every call.
        if (!"android_id".equals(secureId)) {
            return Settings.Secure.getString(contentResolver, secureId);
        }
        if (TextUtils.isEmpty(androidId)) {
            synchronized (TelephonyCache.class) {
                if (TextUtils.isEmpty(androidId)) {
                    loadAndroidId(contentResolver, secureId);
                }
            }
        }
        return androidId;
    }

    /**
     * getSubscriberId, loaded at most once.
     */
    public static String getSubscriberId(TelephonyManager telephonyManager) {
        // The fetched flag stops retries within a process, and a non-empty value, even the stored
        // "0", stops them across launches.
        if (!subscriberIdFetched && TextUtils.isEmpty(subscriberId)) {
            synchronized (TelephonyCache.class) {
                if (!subscriberIdFetched && TextUtils.isEmpty(subscriberId)) {
                    loadSubscriberId(telephonyManager);
                }
            }
        }
        return subscriberId;
    }

    public static String getSubscriberIdReflective(Object telephonyManager, Object methodName) {
        if (subscriberId == null) {
            return "";
        }
        return subscriberId;
    }

    public static String getSubscriberIdReflectiveIndexed(Object telephonyManager, Object methodName, int methodParams) {
        if (subscriberId == null) {
            return "";
        }
        return subscriberId;
    }

    public static String getDeviceId(TelephonyManager telephonyManager) {
        if (TextUtils.isEmpty(deviceId)) {
            synchronized (TelephonyCache.class) {
                // The permission check comes before the second emptiness check. Without
                // READ_PHONE_STATE, the current field is returned, possibly null, and nothing is
                // loaded or stored.
                String permission = "android.permission.READ_PHONE_STATE";
                if (!AndPermission.hasPermissions(BasicConfig.getInstance().getAppContext(), permission)) {
                    return deviceId;
                }
                if (TextUtils.isEmpty(deviceId)) {
                    loadDeviceId(telephonyManager);
                }
            }
        }

        return deviceId;
    }

    /**
     * Loads all cached values at once; any failure is logged and ignored.
     */
    public static synchronized void preload() {
        // All loads share one try block, so an exception in an earlier load skips the later ones,
        // the android id included. MAC and BSSID are not preloaded.
        try {
            // preload is static synchronized, so it holds the same class monitor as the getters'
            // synchronized blocks, and those getters wait for it to finish.
            TelephonyManager telephonyManager = (TelephonyManager) BasicConfig.getInstance().getAppContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            loadDeviceId(telephonyManager);
            loadSubscriberId(telephonyManager);
            loadSerialNumber(telephonyManager);
            loadSimOperator(telephonyManager);
            loadImei(telephonyManager);
            ContentResolver contentResolver = BasicConfig.getInstance().getAppContext().getContentResolver();
            loadAndroidId(contentResolver, Settings.Secure.ANDROID_ID);
        } catch (Throwable th) {
            MLog.logExceptionError(TAG, th);
        }
    }

    /**
     * Returns the cached subscriber id for "getSubscriberId"; any other method is invoked by reflection
     * on {@code telephonyManager}.
     *
     * @return the invocation result, or an empty String if the invocation fails
     */
    public static Object invokeReflective(Object receiver, Object telephonyManager, String methodName, Object[] object,
                                          Class<?>[] expectClasses) {
        // Calls named getSubscriberId are answered from the cache without loading; the receiver
        // argument is never read.
        if (!TextUtils.isEmpty(methodName) && methodName.equals("getSubscriberId")) {
            if (subscriberId == null) {
                return "";
            }
            return subscriberId;
        }
        try {
            // Resolves the runtime class of telephonyManager, and getMethod then finds public
            // methods declared there or inherited.
            Class<?> clazz = Class.forName(telephonyManager.getClass().getName());
            // Parameter types are used only when both arrays are given; otherwise a no-argument
            // method of that name is looked up.
            if (object != null && expectClasses != null) {
                java.lang.reflect.Method method = clazz.getMethod(methodName, expectClasses);
                return method.invoke(telephonyManager, object);
            } else {
                java.lang.reflect.Method method = clazz.getMethod(methodName);
                return method.invoke(telephonyManager);
            }
        } catch (Exception e) {
            // fall through to the empty result
        }
        // Any lookup or invocation failure, including a null telephonyManager, yields the same
        // empty string a method returning "" would.
        return "";
    }

    public static String getBssid(WifiInfo wifiManager) {
        // Not persisted; a null or empty BSSID leaves the field empty, so the next call asks
        // WifiInfo again.
        if(TextUtils.isEmpty(bssid)){
            synchronized (bssidLock) {
                if(TextUtils.isEmpty(bssid)){
                    String bssid = wifiManager.getBSSID();
                    TelephonyCache.bssid = bssid;
                }
            }
        }
        return bssid;
    }

    private static volatile String bssid;
}
