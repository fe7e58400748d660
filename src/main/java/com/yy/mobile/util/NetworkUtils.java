/*
 * Answers network questions from the connectivity info BaseNetworkUtils supplies, reads the SIM's
 * operator code from the telephony service, and keeps cachedNetworkInfo current through a
 * connectivity receiver. registerNetworkListener sets that receiver up once per process; later
 * calls return without adding a second one.
 */
package com.yy.mobile.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.yy.mobile.util.log.MLog;

/**
 * Network state on top of BaseNetworkUtils: whether a network is up, its name, and the SIM's
 * carrier (CMCC, UNICOM, CTL or UNKNOWN, from the SIM's MCC+MNC).
 */
public class NetworkUtils extends BaseNetworkUtils {
    private static final String TAG = "NetworkUtils";
    /**
     * Set before the receiver is registered, on the application context, so the receiver lasts as
     * long as the process.
     */
    private static volatile boolean listenerRegistered;

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // Counts a network that is still connecting as available, unlike isNetworkConnected.
        return info != null && info.isAvailable() && info.isConnectedOrConnecting();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Uses the active network and needs a finished connection; a network still connecting
        // gives false.
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "2g", "3g", "4g" or "unknown".
     */
    public static String getNetworkName(Context context) {
        switch (getNetworkType(context)) {
            case TYPE_WIFI:
                return "wifi";
            case TYPE_2G:
                return "2g";
            case TYPE_3G:
                return "3g";
            case TYPE_4G:
                return "4g";
            default:
                return "unknown";
        }
    }

    public static String getSimOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure is logged and yields an empty code, which getOperator turns into
            // UNKNOWN.
            return tm == null ? "" : tm.getSimOperator();
        } catch (Throwable t) {
            MLog.logError(TAG, "getSimOperator " + t);
            return "";
        }
    }

    public static String getOperator(Context context) {
        String code = getSimOperator(context);
        // A null or empty code, as getSimOperator gives on failure, maps to UNKNOWN.
        if (code == null || code.isEmpty()) {
            return "UNKNOWN";
        }
        // Matches on prefixes, so a code with more digits after a listed one still matches; codes
        // in none of the lists fall through to UNKNOWN.
        if (code.startsWith("46000") || code.startsWith("46002") || code.startsWith("46004") || code.startsWith("46007")) {
            return "CMCC";
        }
        if (code.startsWith("46001") || code.startsWith("46006") || code.startsWith("46009")) {
            return "UNICOM";
        }
        if (code.startsWith("46003") || code.startsWith("46005") || code.startsWith("46011")) {
            return "CTL";
        }
        return "UNKNOWN";
    }

    /**
     * Keeps the cached network info fresh: a connectivity change drops it, so the next query asks
     * the system again. Registers once.
     */
    @SuppressWarnings("deprecation")
    public static void registerNetworkListener(Context context) {
        // A null context returns without marking the listener registered, so a later call with a
        // context still registers it.
        if (listenerRegistered || context == null) {
            return;
        }
        listenerRegistered = true;
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Stores the active network info as of this broadcast in the shared cache and logs
                // the new network name.
                cachedNetworkInfo = getActiveNetworkInfo(ctx);
                MLog.logInfo(TAG, "network changed: " + getNetworkName(ctx));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
