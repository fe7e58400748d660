/*
 * Reads the versionName of the app's own package through the context that BasicConfig holds.
 */
package com.yy.mobile.baseapi;

import android.content.Context;

import com.yy.mobile.config.BasicConfig;

/**
 * The host app's version name, as installed.
 */
public class HostVersion {

    public static String getHostVersion() {
        Context context = BasicConfig.getInstance().getAppContext();
        // Any exception, such as a missing package or a null context, returns "", and so does a
        // null versionName.
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
