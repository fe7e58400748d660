package com.yy.torlenor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Time helpers of the sign-in library. */
public final class TimeUtils {
    private TimeUtils() {
    }

    /** Epoch milliseconds as a cookie "expires" date, e.g. "Thu, 01 Jan 1970 00:00:00 GMT". */
    public static String longToGmt(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }
}
