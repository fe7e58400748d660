/*
 * Builds trace ids from a random UUID plus a minute-precision yyyyMMddHHmm suffix that is cached
 * across calls.
 */
package com.yy.mobile.http.traceid;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class TraceIdFetch {
    private static long lastFetchTime;
    private static String traceTimeSuffix = "";

    public static String createTraceId() {
        // refresh the time suffix at most every 30 minutes
        if (lastFetchTime == 0 || System.currentTimeMillis() - lastFetchTime > 3 * 10 * 60 * 1000) {
            lastFetchTime = System.currentTimeMillis();
            traceTimeSuffix = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()).format(new Date());
        }
        // Ids made within one window share the same suffix, even though the clock has moved on.
        return UUID.randomUUID() + "-" + traceTimeSuffix;
    }

}
