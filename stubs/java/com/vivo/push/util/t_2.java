package com.vivo.push.util;

import android.util.Log;

/**
 * Stand-in for the log helper of vivo's push SDK (not served): a(tag, msg) logs an error line.
 */
public final class t_2 {
    public static void a(String tag, String msg) {
        Log.e(tag, msg);
    }
}
