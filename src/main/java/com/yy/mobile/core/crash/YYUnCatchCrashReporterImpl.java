package com.yy.mobile.core.crash;

import com.yy.mobile.util.log.MLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The type codes of UncatchCrashReporter and the dispatch behind it: a crash the app caught is
 * turned into a parameter map (type, time, stack) and logged.
 */
public class YYUnCatchCrashReporterImpl {
    private static final String TAG = "YYUnCatchCrashReporter";
    private static final YYUnCatchCrashReporterImpl INSTANCE = new YYUnCatchCrashReporterImpl();

    public static YYUnCatchCrashReporterImpl getInstance() {
        return INSTANCE;
    }

    public int getNativeCrashType() {
        return 1;
    }

    public int getJavaCrashType() {
        return 2;
    }

    public int getAnrCrashType() {
        return 3;
    }

    public int getErrorCrashType() {
        return 4;
    }

    public int getCustomCrashType() {
        return 5;
    }

    /** Logs the report of the given type; object, when given, is its payload. Returns the map logged. */
    public Object dispatchReport(int type, Object object) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("time", String.valueOf(System.currentTimeMillis()));
        if (object != null) {
            params.put("payload", String.valueOf(object));
        }
        MLog.logInfo(TAG, "dispatchReport " + params);
        return params;
    }

    /** Reports a crash of the given type with the throwable's stack. */
    public void reportCrash(int type, Throwable throwable) {
        dispatchReport(type, throwable == null ? null : android.util.Log.getStackTraceString(throwable));
    }
}
