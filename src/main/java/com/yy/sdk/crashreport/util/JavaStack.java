/*
 * Formats diagnostic text for crash reports: percentages, bracketed timestamps and stack traces.
 * It also reads a process's scheduling priority and nice value from its /proc stat file through
 * MemFdInfoUtil.readFile. All methods are static and independent of each other. getCurrentStack
 * and formatStackTrace both pass through to formatStackTraceLimited, which trims frames from each
 * end of the array.
 */
package com.yy.sdk.crashreport.util;

import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JavaStack {
    public static String formatPercent(long part, long total) {
        float ratio;
        // A part of zero or less reports 0% only when the total is over 1000; smaller totals,
        // including zero, report 100%.
        if (part <= 0) {
            return total > 1000 ? "0%" : "100%";
        } else if (part >= total) {
            return "100%";
        } else {
            // For example, part 250 and total 1000 give 0.25, printed as 25.00%; a part at or
            // above the total never reaches here, so the result stays below 100.
            ratio = (((float) part) * 1.0f) / ((float) total);
            return String.format("%.2f", Float.valueOf(ratio * 100.0f)) + "%";
        }
    }

    public static String formatDate(long timeMillis) {
        // A new formatter is built on each call, so no formatter state is shared between callers;
        // the pattern uses the device's default time zone.
        return new SimpleDateFormat("[yy-MM-dd HH:mm:ss]").format(new Date(timeMillis));
    }

    public static String getMainThreadStack() {
        StringBuilder stringBuilder = new StringBuilder();
        StackTraceElement[] stackTrace = Looper.getMainLooper().getThread().getStackTrace();
        int length = stackTrace.length;
        int i = 0;
        while (i < length) {
            stringBuilder.append(stackTrace[i].toString());
            stringBuilder.append("\n");
            i++;
        }
        return stringBuilder.toString();
    }

    public static int[] readPriorityAndNice(int pid) {
        String path = "/proc/" + pid + "/stat";
        // These sentinels come back when the file has too few fields or cannot be read: MIN_VALUE
        // for priority and MAX_VALUE for nice.
        int priority = Integer.MIN_VALUE;
        int nice = Integer.MAX_VALUE;
        try {
            String schedStat = MemFdInfoUtil.readFile(path);
            String[] kernelInfo = schedStat.trim().split(" ");
            // Fields 18 and 19 of /proc/<pid>/stat hold priority and nice.
            if (kernelInfo.length >= 19) {
                priority = Integer.parseInt(kernelInfo[17].trim());
                nice = Integer.parseInt(kernelInfo[18].trim());
            }
        } catch (Exception e) {
            // Priority may already hold a parsed value if only the nice field failed, so it is
            // kept while nice falls back to its sentinel.
            return new int[] {priority, Integer.MAX_VALUE};
        }
        return new int[] {priority, nice};
    }

    public static String getCurrentStack() {
        return formatStackTrace(new Throwable().getStackTrace());
    }

    public static String formatStackTrace(StackTraceElement[] stackTraceElements) {
        return formatStackTraceLimited(stackTraceElements, "", -1);
    }

    public static String formatStackTraceLimited(StackTraceElement[] stackTraceElements, String prefix, int num) {
        // Fewer than three frames yields an empty string rather than the leading blank line.
        if (stackTraceElements == null || stackTraceElements.length < 3) {
            return "";
        }
        if (num < 0) {
            num = Integer.MAX_VALUE;
        }
        StringBuilder stringBuilder = new StringBuilder(" \n");
        // Three frames are dropped from the start and three from the end. num caps the index
        // rather than the count, so num 5 prints only frames 3 and 4.
        int i = 3;
        while (i < stackTraceElements.length - 3 && i < num) {
            stringBuilder.append(prefix);
            stringBuilder.append("at ");
            stringBuilder.append(stackTraceElements[i].getClassName());
            stringBuilder.append(":");
            stringBuilder.append(stackTraceElements[i].getMethodName());
            stringBuilder.append("(" + stackTraceElements[i].getLineNumber() + ")");
            stringBuilder.append("\n");
            i += 1;
        }
        return stringBuilder.toString();
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.equals("");
    }
}
