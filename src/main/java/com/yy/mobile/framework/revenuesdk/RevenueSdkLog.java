package com.yy.mobile.framework.revenuesdk;

import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog;

import java.io.File;

public class RevenueSdkLog {

    /**
     * An install path is valid when it is absolute, names no parent folder, exists, and does not
     * lie in an app's private data folder, where a container that repacks and hosts the APK would
     * put it.
     */
    public static boolean isValidPath(String path) {
        if (path == null || !path.startsWith("/") || path.contains("/../") || path.endsWith("/..")) {
            return false;
        }
        if (path.startsWith("/data/data/") || path.startsWith("/data/user/")) {
            return false;
        }
        return new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    /**
     * The path with its last suffixLength characters dropped from start on; for ("x.mp4") with
     * (4, 0) it is "x".
     */
    public static String renamedPath(int suffixLength, int start, String path) {
        return path.substring(start, path.length() - suffixLength);
    }

    /** Logs prefix and value as one line under tag. */
    public static void logConcat(String prefix, Object value, String tag) {
        RLog.info(tag, prefix + value);
    }

    /** Logs the built line with value appended under tag. */
    public static void logAppend(StringBuilder line, Object value, String tag) {
        RLog.info(tag, line.append(value).toString());
    }
}
