/*
 * Answers network questions for the app: the active connection and its coarse type, the first
 * non-loopback local IP, and a MAC address. Results are cached in volatile static fields. The
 * NetworkInfo is re-queried whenever the cached one is no longer available or connected, while the
 * IP and MAC are kept for the life of the process once they are non-null. getMac prefers an
 * injected NetWorkApi and otherwise falls back to a locally read MAC that is Base64-encoded twice.
 */
package com.yy.mobile.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.yy.mobile.util.log.MLog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * BaseNetworkUtils
 */

public class BaseNetworkUtils {

    private static final String TAG = "BaseNetworkUtils";
    /**
     * These are this class's own return codes for getNetworkType, not ConnectivityManager or
     * TelephonyManager constants.
     */
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_2G = 2;
    public static final int TYPE_3G = 3;
    public static final int TYPE_4G = 4;
    public static final int TYPE_UNKNOWN = 5;

    /**
     * Used by getNetworkInfo, and through it by getNetworkType and isWifiActive. The field is
     * public, so code outside this class can read or reset it. The check-then-write in
     * getNetworkInfo is not synchronized.
     */
    public static volatile NetworkInfo cachedNetworkInfo = null;

    /**
     * Only logs an error when given an Activity. The lookup still goes ahead, through
     * getApplicationContext.
     */
    public static void checkApplicationContext(Context context) {
        if (context instanceof Activity) {
            MLog.logError(TAG, "context is not application, ctx:" + context);
        }
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        // Re-queries when nothing is cached, or when the cached info is no longer both available
        // and connected or connecting. A null result, meaning no active network, stays null and is
        // queried again on the next call.
        if (cachedNetworkInfo == null) {
            cachedNetworkInfo = getActiveNetworkInfo(context);
        } else {
            if (!cachedNetworkInfo.isAvailable() || !cachedNetworkInfo.isConnectedOrConnecting()) {
                cachedNetworkInfo = getActiveNetworkInfo(context);
            }

        }
        return cachedNetworkInfo;
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }

        try {
            NetworkInfo networkInfo = null;
            checkApplicationContext(context);
            // Any exception from the system service, including a SecurityException when the
            // permission is missing, is logged at debug level and turns into null.
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
            return networkInfo;
        } catch (Throwable e) {
            MLog.logDebugMessage("NetworkUtils", "error on getActiveNetworkInfo " + e);
        }

        return null;
    }

    /**
     * Null means the IP has not been fetched. The empty string returned when privacy consent is
     * missing is non-null, so it is kept. A null from fetchLocalIp leads to a new fetch on the
     * next call.
     */
    private static volatile String localIp;

    public static String getLocalIp() {
        if (localIp != null) {
            return localIp;
        }
        localIp = fetchLocalIp();
        return localIp;
    }

    public static String fetchLocalIp() {
        // Without consent from AllowPrivacyUtil, no network interface is read.
        if (!AllowPrivacyUtil.isPrivacyAllowed()) {
            return "";
        }
        try {
            // Returns the host address of the first non-loopback address in interface enumeration
            // order, which may be an IPv6 or link-local address. It returns null when no such
            // address exists or when enumeration throws a SocketException.
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            for (; en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                     enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            MLog.logDebugMessage("NetworkUtils getLocalIpAddress:", ex.toString());
        }
        return null;
    }

    /**
     * Holds the result of getEncodedMac once it is non-null. That method never returns null, so
     * the first local lookup is kept, even when it is the empty string.
     */
    private static volatile String cachedMac;

    /**
     * Lets the host app supply the MAC. A null return sends getMac to the cached local path.
     */
    public interface NetWorkApi {
        String getMacAddress(Context context);
    }

    private static NetWorkApi netWorkApi;

    /**
     * Only the write is synchronized; getMac reads the field without the lock.
     */
    public static synchronized void setNetWorkApi(NetWorkApi api) {
        netWorkApi = api;
    }

    /**
     * 获取Mac地址：优先通过NetWorkApi获取，获取不到时使用本地获取并缓存的Mac（Base64编码）
     *
     * @param context Context
     * @return mac地址
     */
    public static String getMac(final Context context) {
        // Only a null from the NetWorkApi triggers the fallback. An empty string from it is
        // returned as it is.
        String mac = null;
        if (netWorkApi != null) {
            mac = netWorkApi.getMacAddress(context);
        }
        if (mac == null) {
            MLog.logError(TAG, "mac == null，NetWorkApi = " + netWorkApi);
            mac = getCachedMac(context);
        }
        MLog.logInfo(TAG, "[getMac] mac:" + mac);
        return mac;
    }

    @SuppressLint("NewApi")
    private static String getWlanMacAddress() {
        String address = null;
        try {
            Enumeration e = NetworkInterface.getNetworkInterfaces();
            while (e.hasMoreElements()) {
                NetworkInterface networkInterface = (NetworkInterface) e.nextElement();
                // Only an interface named wlan0 is formatted, as upper-case hex pairs joined by
                // colons. Negative bytes print unsigned, so the bytes 0x0A and (byte)0xFF give
                // "0A:FF". If several interfaces match, the last one wins.
                if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = TelephonyCache.getMacBytes(networkInterface);
                    if (macBytes == null || macBytes.length == 0) {
                        continue;
                    }
                    StringBuilder mac = new StringBuilder();
                    for (byte b : macBytes) {
                        mac.append(String.format("%02X:", b));
                    }

                    if (mac.length() > 0) {
                        // Removes the trailing colon that the loop leaves.
                        mac.deleteCharAt(mac.length() - 1);
                    }
                    address = mac.toString();
                }
            }
        } catch (Throwable ex) {
            MLog.logErrorFormat("getMacAddr2", "exception on getMacAddr2 : %s", ex);
        }
        return address;
    }

    private static String getMacFromWifi(Context context) {
        String mac = null;
        try {
            WifiManager wifiManager =
                    (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    mac = wifiInfo.getMacAddress();
                }
            }
        } catch (Throwable e) {
            MLog.logErrorFormat("getMacAddrV23", "exception on getMacAddr : %s", e);
        }
        if (!isValidMac(mac)) { // 系统返回的Mac无效时，改从网络接口wlan0读取
            java.lang.String wlanMacAddress = getWlanMacAddress();
            if (isValidMac(wlanMacAddress)) {
                mac = wlanMacAddress;
            }
        }
        return mac;
    }

    private static String getCachedMac(Context context) {
        if (cachedMac != null) {
            return cachedMac;
        }
        cachedMac = getEncodedMac(context);
        return cachedMac;
    }

    /**
     * 获取经两次Base64编码的mac地址
     */
    @SuppressLint("HardwareIds")
    public static String getEncodedMac(Context context) {
        // When the flag is false, this returns the empty string, and getCachedMac keeps it for the
        // rest of the process. So macAddressEnabled must be set before the first getMac call that
        // reaches the local path.
        if (!macAddressEnabled) {
            return "";
        }
        try {
            java.lang.String mac = getMacFromWifi(context);
            if (TextUtils.isEmpty(mac)) {
                WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (manager != null) {
                    WifiInfo wifiInfo = manager.getConnectionInfo();
                    if (wifiInfo != null) {
                        mac = wifiInfo.getMacAddress();
                    }
                }
            }
            if (TextUtils.isEmpty(mac)) return "";
            // Encodes twice with DEFAULT flags, and each encoding appends a newline. The first
            // newline becomes part of the second input, and trim removes only the last one. For
            // example, a 17-character MAC gives 24 characters plus a newline, and those 25 bytes
            // encode to 36 characters.
            String macByte = android.util.Base64.encodeToString(mac.getBytes(),
                    android.util.Base64.DEFAULT);
            macByte = android.util.Base64.encodeToString(macByte.getBytes(),
                    android.util.Base64.DEFAULT);
            return macByte.trim();
        } catch (Throwable e) {
            MLog.logDebugMessage("BaseNetworkUtils", "getMac error! " + e);
        }
        // Reached only when something in the try block throws.
        return "YY_FAKE_MAC";
    }

    /**
     * 是否启用MAC地址
     */
    public static boolean macAddressEnabled = false;// 是否需要获取MAC地址

    /**
     * Get network type.
     *
     * @param context the context
     * @return wifi: 1, 4G: 4, 3G: 3, 2G: 2, unknown: 5
     */
    public static int getNetworkType(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        if (networkInfo != null) {
            int type = networkInfo.getType();
            // WiMAX is reported as TYPE_WIFI. Any other transport, or a mobile subtype outside the
            // lists below, such as NR or GSM, falls through to TYPE_UNKNOWN.
            if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_WIMAX) {
                return TYPE_WIFI;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                int subType = networkInfo.getSubtype();
                if (subType == TelephonyManager.NETWORK_TYPE_EDGE
                    || subType == TelephonyManager.NETWORK_TYPE_GPRS
                    || subType == TelephonyManager.NETWORK_TYPE_CDMA
                    || subType == TelephonyManager.NETWORK_TYPE_IDEN) {
                    return TYPE_2G;
                } else if (subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || subType == TelephonyManager.NETWORK_TYPE_UMTS
                    || subType == TelephonyManager.NETWORK_TYPE_1xRTT
                    || subType == TelephonyManager.NETWORK_TYPE_EHRPD
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || subType == TelephonyManager.NETWORK_TYPE_HSPA
                    || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || subType == TelephonyManager.NETWORK_TYPE_HSUPA
                    || subType == TelephonyManager.NETWORK_TYPE_HSPAP) {
                    return TYPE_3G;
                } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                    return TYPE_4G;
                }
            }
        }
        return TYPE_UNKNOWN;
    }

    public static boolean isValidMac(java.lang.String mac) {
        // Rejects null, the empty string, and the one fixed address string below, compared without
        // regard to case.
        return !TextUtils.isEmpty(mac) && !mac.equalsIgnoreCase("02:00:00:00:00:00");
    }

    /**
     * isWifiActive
     */
    public static boolean isWifiActive(Context context) {
        if (context == null) {
            MLog.logDebugMessage(TAG, "isWifiActive is NULL");
            return false;
        }

        // Uses the cached info, so it follows the refresh rule of getNetworkInfo. WiMAX, which
        // getNetworkType counts as Wi-Fi, is not treated as Wi-Fi here.
        NetworkInfo info = getNetworkInfo(context);

        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
