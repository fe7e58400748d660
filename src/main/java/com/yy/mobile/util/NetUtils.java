/*
 * Sorts the device's current connection into an int code (wifi, 2g, 3g, 4g or unknown) and a
 * matching short name. getNetworkTypeName calls getNetworkType, which calls getCachedNetworkInfo,
 * which calls fetchActiveNetworkInfo to ask ConnectivityManager for the active network. Each
 * call's result is stored in a volatile static field that every thread shares. Any failure on that
 * path gives null, which the sorting step reports as unknown.
 */
package com.yy.mobile.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.yy.mobile.util.log.MLog;

public class NetUtils {
    private static final String TAG = "NetworkUtils";
    /**
     * Codes returned by getNetworkType; getNetworkTypeName maps every code it does not list,
     * including NET_TYPE_NONE, to NAME_UNKNOWN.
     */
    public static final int NET_TYPE_NONE = 0;
    public static final int NET_TYPE_WIFI = 1;
    public static final int NET_TYPE_2G = 2;
    public static final int NET_TYPE_3G = 3;
    public static final int NET_TYPE_4G = 4;
    public static final int NET_TYPE_UNKNOWN = 5;

    /**
     * Strings returned by getNetworkTypeName, one for each code from 1 to 5.
     */
    public static final String NAME_WIFI = "wifi";
    public static final String NAME_2G = "2g";
    public static final String NAME_3G = "3g";
    public static final String NAME_4G = "4g";
    public static final String NAME_UNKNOWN = "unknown";

    private static volatile NetworkInfo cachedNetworkInfo;
    private static WifiManager.WifiLock wifiLock;

    // Queries the active network info on each call and keeps the result in cachedNetworkInfo.
    private static NetworkInfo getCachedNetworkInfo(Context context) {
        NetworkInfo info = null;
        // Reads the volatile field once, so the checks use the same object
        // even if another thread replaces the field meanwhile.
        NetworkInfo cached = cachedNetworkInfo;
        if (cached == null) {
            info = fetchActiveNetworkInfo(context);
        } else if (cached.isAvailable() && cached.isConnectedOrConnecting()) {
            info = fetchActiveNetworkInfo(context);
        } else {
            info = fetchActiveNetworkInfo(context);
        }
        // A null result is stored too, so a lost network or a failed query clears the cached
        // value.
        cachedNetworkInfo = info;
        return info;
    }

    /**
     * Returns null in three cases: a null context, a missing connectivity service, or any
     * Throwable from the lookup.
     */
    private static NetworkInfo fetchActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // The system service is taken from the application context rather than the caller's
            // context.
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getApplicationContext().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return null;
            } else {
                return connectivityManager.getActiveNetworkInfo();
            }
        } catch (Throwable e) {
            MLog.logError(TAG,
                    "error on getActiveNetworkInfo " + e);
            return null;
        }
    }

    public static int getNetworkType(Context context) {
        // Starts as unknown, so a null info, a connection type other than wifi, WiMAX or mobile,
        // and any mobile subtype not listed below all return NET_TYPE_UNKNOWN.
        int ret = NET_TYPE_UNKNOWN;
        final NetworkInfo info = getCachedNetworkInfo(context);
        if (info != null) {
            final int type = info.getType();
            // WiMAX is reported as wifi, not as a mobile network.
            if (type == ConnectivityManager.TYPE_WIFI
                    || type == ConnectivityManager.TYPE_WIMAX) {
                ret = NET_TYPE_WIFI;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {

                // The subtype is read only for mobile connections; for example, NETWORK_TYPE_HSPAP
                // gives NET_TYPE_3G, which getNetworkTypeName turns into "3g".
                final int subType = info.getSubtype();
                if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                        || subType == TelephonyManager.NETWORK_TYPE_1xRTT
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || subType == TelephonyManager.NETWORK_TYPE_HSPA
                        || subType == TelephonyManager.NETWORK_TYPE_EHRPD
                        || subType == TelephonyManager.NETWORK_TYPE_HSUPA
                        || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_B
                        || subType == TelephonyManager.NETWORK_TYPE_HSPAP) {

                    ret = NET_TYPE_3G;

                } else if (subType == TelephonyManager.NETWORK_TYPE_GPRS
                        || subType == TelephonyManager.NETWORK_TYPE_CDMA
                        || subType == TelephonyManager.NETWORK_TYPE_EDGE
                        || subType == TelephonyManager.NETWORK_TYPE_IDEN) {

                    ret = NET_TYPE_2G;

                } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {

                    ret = NET_TYPE_4G;

                }
            }
        }
        return ret;
    }

    public static String getNetworkTypeName(Context context) {
        // Calls getNetworkType, so each call queries the network again.
        switch (getNetworkType(context)) {
        case NET_TYPE_WIFI:
            return NAME_WIFI;
        case NET_TYPE_2G:
            return NAME_2G;
        case NET_TYPE_3G:
            return NAME_3G;
        case NET_TYPE_4G:
            return NAME_4G;
        default:
            return NAME_UNKNOWN;
        }
    }

    /**
     * Interface with one method that takes a Context and returns a network name as a String.
     */
    public interface NetWorkApi {

        String getNetworkName(Context context);
    }

    private static NetWorkApi networkApi;

    public static boolean networkAvailable;


}
