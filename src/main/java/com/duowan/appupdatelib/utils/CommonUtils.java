/*
 * Small shared helpers: one main-thread Handler for posting and clearing work, an MD5 request sign
 * that is also saved into UpdatePref, and a SimpleDateFormat supplier that caches per pattern only
 * on the main thread.
 */
package com.duowan.appupdatelib.utils;

import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class CommonUtils {

    private static final String SIGN_FORMAT = "appid=%s&timestamp=%s&k=%s";

    /**
     * Only getDateFormat touches this map, and only on the main thread, so the plain HashMap and
     * the cached formatters are never used concurrently.
     */
    private static HashMap<String, SimpleDateFormat> formatCache = new HashMap<>();

    private static volatile Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void clearCallbacks() {
        // A null token removes every callback and message posted to this handler, including
        // delayed ones from runOnMainThreadDelayed.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public static String generateSign(String appid, String timestamp, String k) {
        // For example, appid "1", timestamp "100" and k "x" hash the text
        // "appid=1&timestamp=100&k=x". The sign and timestamp are then saved, so UpdatePref must
        // be usable at this point.
        String s = MD5Utils.md5String("appid=" + appid + "&timestamp=" + timestamp + "&k=" + k);
        UpdatePref.instance().setSign(s);
        UpdatePref.instance().setTimeStamp(timestamp);
        return s;
    }

    public static SimpleDateFormat getDateFormat(String formatString) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            SimpleDateFormat sdf = formatCache.get(formatString);
            if (sdf == null) {
                sdf = new SimpleDateFormat(formatString);
                formatCache.put(formatString, sdf);
            }
            return sdf;
        } else {
            //非主线程，每次创建
            return new SimpleDateFormat(formatString);
        }
    }

    public static void runOnMainThread(Runnable r) {
        // A null runnable is ignored without an error.
        if (r == null) return;
        mainHandler.post(r);
    }

    public static void runOnMainThreadDelayed(Runnable r, long time) {
        if (r == null) return;
        mainHandler.postDelayed(r, time);
    }
}
