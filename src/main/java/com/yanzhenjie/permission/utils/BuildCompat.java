/*
 * Reads the sys.isolated_storage_snapshot property into a static flag at class load; isCompatible
 * always returns true, so that read always happens.
 */
package com.yanzhenjie.permission.utils;

/**
 * Build compat.
 *
 */
public class BuildCompat {

    private static boolean isolatedStorageSnapshot;

    static {
        if (BuildCompat.isCompatible()) {
            isolatedStorageSnapshot = SystemPropertyUtils.getBoolean("sys.isolated_storage_snapshot", false);
        }
    }

    public static boolean isCompatible() {
        return true;
    }

    public static boolean isLegacyDevice() {
        return false;
    }

}
