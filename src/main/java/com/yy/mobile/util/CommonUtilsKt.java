package com.yy.mobile.util;

/**
 * Holds the network stack kinds that NetStackCheck detects.
 */
public final class CommonUtilsKt {

    public enum IP {
        NONE, IPV4_ONLY, IPV6_ONLY, IPV6_V4
    }
}
