/*
 * Provides string equality that treats two nulls as equal, a thread-name lookup that reports the
 * main thread as "main", and a null-or-empty string check.
 */
package com.yy.mobile.util.log;

import android.os.Looper;

public class Utils {

    public static boolean isEqual(String src, String des) {
        return isEqualCase(src, des, false);
    }

    public static boolean isEqualCase(String src, String des, boolean ignoreCase) {
        if (src != null && des != null) {
            return ignoreCase ? src.equalsIgnoreCase(des) : src.equals(des);
        } else {
            // If either side is null, they count as equal only when both are null.
            return src == null && des == null;
        }
    }

    /**
     * Set lazily on the first getThreadName call and reused afterwards.
     */
    private static Thread mainThread = null;

    public static String getThreadName() {
        if (mainThread == null) {
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) {
                mainThread = mainLooper.getThread();
            }
        }
        Thread currentThread = Thread.currentThread();
        if (mainThread == currentThread) {
            return "main";
        }
        // Falls back to the numeric thread id, so the result is never empty.
        if (currentThread.getName() == null || currentThread.getName().length() == 0) {
            return String.valueOf(currentThread.getId());
        }
        return currentThread.getName();
    }

    public static Boolean isNullOrEmpty(String string) {
        return string == null || string.equals("");
    }
}
