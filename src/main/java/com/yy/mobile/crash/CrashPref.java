/*
 * Persists crash-frequency data in a private SharedPreferences file through YSharedPref. Crash
 * times are stored as a comma-separated string of millisecond values, the safe-mode flag as a
 * boolean, and a crash config as an "x:y" string. Readers parse these strings back, and each
 * writer overwrites its whole value on every call.
 */
package com.yy.mobile.crash;

import android.content.Context;
import android.text.TextUtils;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.utils.StringUtils;
import com.yy.mobile.util.perf.SharedPreferencesUtils;
import com.yy.mobile.util.perf.YSharedPref;

import java.util.ArrayList;
import java.util.List;

public class CrashPref extends YSharedPref {

    public static class Holder {
        public static final CrashPref instance = new CrashPref();
    }

    private static final String prefName = "crash_frequence_check_pref";
    private static final String timeInfoKey = "crash_time_info";
    private static final String safeModeKey = "show_safe_mode";
    private static final String configKey = "crash_config";

    public static synchronized CrashPref getInstance() {
        return Holder.instance;
    }

    /**
     * Opens the preferences with the app context BasicConfig holds when the singleton is first
     * requested.
     */
    private CrashPref() {
        super(SharedPreferencesUtils.getSharedPreferences(BasicConfig.getInstance().getAppContext(), prefName, Context.MODE_PRIVATE));
    }

    /**
     * 格式 x:y
     */
    public int[] getCrashConfig() {
        // Each colon-separated piece becomes one int, so "300:3" yields {300, 3}; an empty or
        // missing value returns null instead of an empty array.
        String config = getString(configKey, "");
        if (!TextUtils.isEmpty(config)) {
            String[] strs = config.split(":");
            int[] ret = new int[strs.length];
            int i = 0;
            for (String rawNum : strs) {
                ret[i] = StringUtils.parseInt(rawNum);
                i++;
            }
            return ret;
        }
        return null;
    }

    public List<Long> getCrashTimes() {
        String times = getString(timeInfoKey, "");
        List<Long> ret = null;
        if (!TextUtils.isEmpty(times)) {
            String[] strs = times.split(",");
            ret = new ArrayList<Long>(strs.length);
            for (String rawValue : strs) {
                ret.add(StringUtils.parseLong(rawValue));
            }
        }
        // Always returns a new ArrayList, even when nothing is stored, so callers may modify it
        // and save it back.
        return ret == null ? new ArrayList<Long>() : ret;
    }

    public boolean isShowSafeMode() {
        return getBoolean(safeModeKey, false);
    }

    public void saveCrashConfig(int x, int y) {
        String value = x + ":" + y;
        putString(configKey, value);
    }

    /**
     * Writes e.g. [1000, 2000] as "1000,2000"; an empty list stores an empty string, which
     * getCrashTimes reads back as an empty list.
     */
    public void saveCrashTimes(List<Long> times) {
        StringBuilder strb = new StringBuilder();
        for (Long time : times) {
            if (strb.length() != 0) {
                strb.append(",");
            }
            strb.append(time);
        }
        putString(timeInfoKey, strb.toString());
    }

    public void setShowSafeMode(boolean flag) {
        putBoolean(safeModeKey, flag);
    }
}
