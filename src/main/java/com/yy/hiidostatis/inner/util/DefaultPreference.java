package com.yy.hiidostatis.inner.util;

import android.content.Context;

/** The statistics SDK's own preference store: a SharedPreferences file of the app. */
public final class DefaultPreference {

    private static final String PREF_NAME = "hiido_statis_pref";
    private static final DefaultPreference INSTANCE = new DefaultPreference();

    public static DefaultPreference getPreference() {
        return INSTANCE;
    }

    public String getPrefString(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
