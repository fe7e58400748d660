package com.yy.mobile.util;

import com.yy.mobile.util.log.MLog;

import java.text.SimpleDateFormat;

/**
 * Date formats for log and crash file names; the main thread shares one per pattern (see
 * MLog.getDateFormat), other threads get their own.
 */
public class CommonUtils {

    public static SimpleDateFormat getSimpleDateFormat(String pattern) {
        return MLog.getDateFormat(pattern);
    }

    public static SimpleDateFormat getDateFormat(String pattern) {
        return MLog.getDateFormat(pattern);
    }
}
