/*
 * Holds string constants for crash handling: a file name, keys for version and stack-trace data, a
 * log tag and a cache file suffix.
 */
package com.yy.mobile.crash;

public class CrashConfig {
    public static final String uncaughtExceptionFileName = "uncaught_exception.txt";
    public static final String versionNameKey = "versionName";
    public static final String versionCodeKey = "versionCode";
    public static final String stackTraceKey = "STACK_TRACE";
    public static final String uncaughtExceptionKey = "uncaught_exception";
    public static final String crashHandlerTag = "CrashHandler";
    public static final String cacheSuffix = ".cp";
}
