package com.yy.mobile.util;

import com.yy.mobile.dns.NetStackCheck;

/**
 * Holds the network stack kinds that NetStackCheck detects, and starts that detection once the
 * user has agreed to the privacy terms (PrimaryTask.runWhenPrivacyAllowed).
 */
public final class CommonUtilsKt {

    public static void initCommonUtils() {
        NetStackCheck.INSTANCE.startNetStackThread();
    }

    public enum IP {
        NONE, IPV4_ONLY, IPV6_ONLY, IPV6_V4
    }
}
