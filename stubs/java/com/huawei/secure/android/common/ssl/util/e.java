// Stand-in for the Huawei secure SSL log helper (ssl.util.e): a(tag, msg) writes to the Android log.
package com.huawei.secure.android.common.ssl.util;

import android.util.Log;

public final class e {
    public static void a(String tag, String msg) {
        Log.e(tag, msg);
    }
}
