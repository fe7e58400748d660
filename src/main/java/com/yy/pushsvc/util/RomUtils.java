/*
 * Reads the maker and system build from android.os.Build fields.
 */
package com.yy.pushsvc.util;

import android.os.Build;
import android.text.TextUtils;

/** Tells the phone maker's system from Build. */
public final class RomUtils {

    /**
     * Prints as "manufacturer/display", for example "maker/build-id".
     */
    public static final class RomInfo {
        private final String name;
        private final String version;

        RomInfo(String name, String version) {
            this.name = name;
            this.version = version;
        }

        public String display() {
            return name + "/" + version;
        }

        @Override
        public String toString() {
            return display();
        }
    }

    public static RomInfo getRomInfo() {
        return new RomInfo(Build.MANUFACTURER, Build.DISPLAY);
    }

    /**
     * Checks only the manufacturer, not the brand, and ignores case.
     */
    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMIUI() {
        return !TextUtils.isEmpty(System.getProperty("ro.miui.ui.version.name"));
    }
}
