/*
 * Formats dates through a shared date-format helper, records a named timestamp, and posts tasks to
 * the task executor. The stamp lives in two static fields that are written together under the
 * class lock.
 */
package com.yy.mobile.util.log;

import com.yy.mobile.util.CommonUtils;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PerfLog {

    public static final int PERF_CODE = 50062;

    private static final String TAG = "PerfLog";

    private static long stampTime;

    private static String stampName = "";

    public static String formatDate(Date date, String formatStr) {
        DateFormat sdf = createDateFormat(formatStr);
        try {
            // Any exception thrown while formatting is swallowed, and an empty string is returned
            // instead.
            return sdf.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    public static SimpleDateFormat createDateFormat(String formatStr) {
        return CommonUtils.getSimpleDateFormat(formatStr);
    }

    /**
     * Synchronized so the time and name are always replaced together as a pair.
     */
    public static synchronized void setStamp(long time, String name) {
        stampTime = time;
        stampName = name;
    }

    public static void postEmptyTask(final String msg, final String desc){
        YYTaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                // the posted task does nothing
            }
        });
    }
}
