/*
 * Stores push settings in a private SharedPreferences file named PushConfig, falling back to the
 * default preferences if opening that file throws. A single shared instance is reached through
 * getPushConfig. Reads go through the getAll map, and writes batch every change into one editor
 * committed with apply, which updates memory at once and writes to disk asynchronously.
 */
package com.yy.pushsvc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.yy.pushsvc.util.PushLog;

import java.util.HashMap;
import java.util.Map;

public final class PushConfig {

    private static final String TAG = "PushConfig";

    private static final PushConfig pushConfig = new PushConfig();

    public static PushConfig getPushConfig() {
        return pushConfig;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        try {
            return context.getSharedPreferences("PushConfig", Context.MODE_PRIVATE);
        } catch (Throwable e) {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    /**
     * Every requested key gets an entry, and a missing key maps to null; if reading throws, the
     * entries gathered so far are returned.
     */
    public Map<String, Object> getKVMap(Context ctx, String... keys) {
        Map<String, Object> retVal = new HashMap<String, Object>();
        SharedPreferences sp = getSharedPreferences(ctx);
        try {
            Map<String, ?> all = sp.getAll();
            for (String key : keys) {
                retVal.put(key, all.get(key));
            }
        } catch (Throwable te) {
            Log.getStackTraceString(te);
        }
        return retVal;
    }

    /**
     * The returned value keeps its stored type, for example Integer for an int; only a missing key
     * yields def. Unlike the other methods, exceptions here are not caught.
     */
    public Object getValue(Context ctx, String key, Object def) {
        SharedPreferences sp = getSharedPreferences(ctx);
        Object value = sp.getAll().get(key);
        if (value != null) {
            return value;
        } else {
            return def;
        }
    }

    /**
     * Keys that are not stored have no effect; the removal is visible at once through this
     * SharedPreferences and reaches disk later.
     */
    public void removeKv(Context ctx, String... keys) {
        try {
            SharedPreferences sp = getSharedPreferences(ctx);
            SharedPreferences.Editor editor = sp.edit();
            for (String key : keys) {
                editor.remove(key);
            }
            editor.apply();
        } catch (Throwable error) {
            PushLog.log(TAG, "- removeKv: " + error);
        }
    }

    /**
     * Only Integer, Long, Boolean, Float and String are stored; any other value is logged and
     * skipped while the rest are still written, so a Double 1.5 or a null value is dropped.
     */
    public void setKVMap(Context ctx, Map<String, Object> map) {
        try {
            SharedPreferences sp = getSharedPreferences(ctx);
            SharedPreferences.Editor editor = sp.edit();
            for (Map.Entry<String, Object> stringObjectEntry : map.entrySet()) {
                String key = stringObjectEntry.getKey();
                Object value = stringObjectEntry.getValue();
                if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                } else if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else {
                    Log.e(TAG, "setKVMap: unkown value type");
                }
            }
            editor.apply();
        } catch (Throwable error) {
            PushLog.log(TAG, "- setKVMap: " + error);
        }
    }
}
