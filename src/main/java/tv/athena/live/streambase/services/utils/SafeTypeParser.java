/*
 * Parses numbers without throwing: failures are logged through SLog and replaced by zero or a
 * fallback chosen by the caller.
 */
package tv.athena.live.streambase.services.utils;

import tv.athena.live.streambase.services.logutil.SLog;

public class SafeTypeParser {
    private static final String TAG = "SafeTypeParser";

    public static long parseLongSafe(String string) {
        long longValue = 0;
        try {
            longValue = Long.parseLong(string);

        } catch (Throwable t) {
            SLog.error(TAG, "parseLong: error:", t);
        }
        return longValue;
    }

    /**
     * A null arg throws inside the try on toString, so it also yields the fallback.
     */
    public static int parseIntOrDefault(Object arg, int fallback) {
        try {
            return Integer.parseInt(arg.toString());
        } catch (Exception e) {
            SLog.warn(TAG, "safeParseInt failed, return fallback: " + fallback + ", e:" + e);
            return fallback;
        }
    }

}
