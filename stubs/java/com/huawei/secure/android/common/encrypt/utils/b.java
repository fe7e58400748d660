package com.huawei.secure.android.common.encrypt.utils;

import android.util.Log;

/**
 * Stand-in for the log helper of Huawei's secure-encrypt SDK (not served): b(tag, msg) logs an error line.
 */
public final class b {
    public static void b(String tag, String msg) {
        Log.e(tag, msg);
    }
}
