package com.yy.mobile.util;

import android.util.Base64;

/**
 * Base64 text of bytes and back, with android.util.Base64's flags (0 default, 2 NO_WRAP, ...).
 */
public class Base64Utils {

    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }

    public static byte[] decode(String text, int flags) {
        return Base64.decode(text, flags);
    }
}
