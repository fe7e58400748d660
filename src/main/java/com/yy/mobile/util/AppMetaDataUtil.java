package com.yy.mobile.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Channel and market of this build, read from the manifest's meta-data; "official" when the build names none.
 */
public class AppMetaDataUtil {
    public static final String DEFAULT_CHANNEL = "official";

    public static String getMetaData(Context context, String key) {
        if (context == null) return null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            Object value = data == null ? null : data.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }

    /** The channel the build was packed for. */
    public static String getChannelID(Context context) {
        String channel = getMetaData(context, "CHANNEL");
        return FP.empty(channel) ? DEFAULT_CHANNEL : channel;
    }

    public static String getChannelId(Context context) {
        return getChannelID(context);
    }

    public static String getChannel(Context context) {
        return getChannelID(context);
    }

    /** The market channel (the crash SDK and feedback report it), the channel where the build names no market. */
    public static String getMarketChannel(Context context) {
        String market = getMetaData(context, "MARKET_CHANNEL");
        return FP.empty(market) ? getChannelID(context) : market;
    }

    public static String getMetaData(Context context) {
        return getMarketChannel(context);
    }
}
