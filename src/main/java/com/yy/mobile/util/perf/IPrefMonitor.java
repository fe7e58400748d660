package com.yy.mobile.util.perf;

/**
 * Called after a value longer than the pref's limit has been written. filename is the pref's
 * PREF_NAME.
 */
public interface IPrefMonitor {
    void onValueTooLong(String key, String value, String filename);
}
