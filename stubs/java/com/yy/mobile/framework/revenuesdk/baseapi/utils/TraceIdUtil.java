// Stand-in for the revenue (billing) SDK: a new id for one pay request, by which its results are matched.
package com.yy.mobile.framework.revenuesdk.baseapi.utils;

import java.util.UUID;

public final class TraceIdUtil {
    private TraceIdUtil() {
    }

    public static String newTraceId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
