package com.yy.hiidostatis.inner.implementation;

import android.content.Context;
import android.provider.Settings;

import com.yy.mobile.util.TelephonyCache;

/**
 * The device fields every statistics record carries; here the Android id (read once, then cached).
 */
public final class CommonFiller {

    private CommonFiller() {
    }

    public static String getAndroidId(Context context) {
        return TelephonyCache.getSecureSetting(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
