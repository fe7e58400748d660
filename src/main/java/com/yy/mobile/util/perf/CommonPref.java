/*
 * Holds the single preference store named CommonPref, built lazily through SharedPreferencesUtils
 * with the application context. putAndRegisterClear writes a value by its runtime type and records
 * the key under a group with ClearCacheTool. String writes report values longer than 300
 * characters to an optional monitor.
 */
package com.yy.mobile.util.perf;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.perf.clear.ClearCacheTool;

public class CommonPref extends YSharedPref {
    public static final String PREF_NAME = "CommonPref";
    private static final int MAX_VALUE_LENGTH = 300;
    private static volatile CommonPref instance = null;
    private IPrefMonitor monitor;

    private CommonPref(SharedPreferences preferences) {
        super(preferences);
    }

    public static CommonPref getInstance() {
        // Double-checked locking on the volatile field builds the instance once, even when several
        // threads race.
        if (instance == null) {
            synchronized (CommonPref.class) {
                if (instance == null) {
                    SharedPreferences sp = SharedPreferencesUtils.getSharedPreferences(BasicConfig.getInstance().getAppContext(), PREF_NAME, Context.MODE_PRIVATE);
                    instance = new CommonPref(sp);
                }
            }
        }
        return instance;
    }
    /**
     * 存值,需要清除.
     */
    public void putAndRegisterClear(String key, Object value, String group) throws NumberFormatException {
        if (value instanceof String) {
            // Goes through the overridden putString, so long strings written here still reach the
            // monitor.
            putString(key, (String) value);
        } else if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            putLong(key, (Long) value);
        } else if (value instanceof Float) {
            putFloat(key, (Float) value);
        } else {
            // An unsupported type, or a null value, throws only in debuggable builds. Otherwise
            // nothing is stored, yet the key is still recorded for clearing.
            if (BasicConfig.getInstance().isDebuggable()) {
                throw new NumberFormatException("putAndRegisterClear() key:" + key + " 不支持类型错误！");
            }
        }
        ClearCacheTool.INSTANCE.recordKey(key, group);
    }

    public void setMonitor(IPrefMonitor iPrefMonitor) {
        monitor = iPrefMonitor;
    }

    @Override
    public void putString(String key, String value) {
        super.putString(key, value);
        // The value is stored first and then checked: a 301-character string is kept and reported,
        // while a 300-character one is not reported.
        if (monitor != null && value != null && value.length() > MAX_VALUE_LENGTH) {
            monitor.onValueTooLong(key, value, PREF_NAME);
        }
    }
}
