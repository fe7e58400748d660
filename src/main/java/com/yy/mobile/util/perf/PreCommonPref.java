/*
 * Same lazy singleton and long-value monitoring as CommonPref, but for the store named
 * host_before_pref and without the clear-registration helper.
 */
package com.yy.mobile.util.perf;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.mobile.config.BasicConfig;

/**
 * 入口SP
 */
public class PreCommonPref extends YSharedPref {
    public static final String PREF_NAME = "host_before_pref";
    private static final int MAX_VALUE_LENGTH = 300;
    private static volatile PreCommonPref instance = null;
    private IPrefMonitor monitor;

    private PreCommonPref(SharedPreferences preferences) {
        super(preferences);
    }

    public static PreCommonPref getInstance(Context context) {
        if (instance == null) {
            synchronized (PreCommonPref.class) {
                if (instance == null) {
                    // Only the first call, the one that builds the instance, uses the context;
                    // later calls ignore it. A null context falls back to the application context.
                    SharedPreferences sp = SharedPreferencesUtils.getSharedPreferences(
                            context == null ? BasicConfig.getInstance().getAppContext() : context,
                            PREF_NAME, Context.MODE_PRIVATE);
                    instance = new PreCommonPref(sp);
                }
            }
        }
        return instance;
    }

    public void setMonitor(IPrefMonitor iPrefMonitor){
        monitor=iPrefMonitor;
    }

    @Override
    public void putString(String key, String value) {
        super.putString(key, value);
        // Reports only after storing, so an over-long value is still written.
        if (monitor != null && value != null && value.length() > MAX_VALUE_LENGTH) {
            monitor.onValueTooLong(key, value, PREF_NAME);
        }
    }
}
