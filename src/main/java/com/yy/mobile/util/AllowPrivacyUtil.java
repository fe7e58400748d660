package com.yy.mobile.util;

import com.yy.luoxi.privacy.PrivacyAllowEvent;
import com.yy.mobile.rxbus.RxBus;
import com.yy.mobile.util.perf.SharedPreferencesUtils;

/**
 * Keeps the user's privacy consent across launches, in the privacy preferences that every
 * process reads. Giving it tells every startup task that waits for consent (PrivacyAllowEvent)
 * to go on.
 */
public class AllowPrivacyUtil {
    private static final String KEY_PRIVACY_ALLOWED = "YY_PRIVACY_ALLOWED";

    public static boolean isPrivacyAllowed() {
        return SharedPreferencesUtils.getPrivacyPreferences().getBoolean(KEY_PRIVACY_ALLOWED, false);
    }

    public static void allowPrivacy() {
        SharedPreferencesUtils.getPrivacyPreferences().edit().putBoolean(KEY_PRIVACY_ALLOWED, true).apply();
        RxBus.getDefault().post(new PrivacyAllowEvent(true));
    }

    public static void revokePrivacy() {
        SharedPreferencesUtils.getPrivacyPreferences().edit().putBoolean(KEY_PRIVACY_ALLOWED, false).apply();
    }
}
