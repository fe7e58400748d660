package com.yy.sdk.crashreport;

/**
 * The kinds of report the crash SDK writes.
 */
public final class CrashInfo {
    private CrashInfo() {
    }

    public enum CrashType {
        CrashTypeJavaError,
        CrashTypeNativeError,
        CrashTypeANR
    }
}
