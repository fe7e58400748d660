/*
 * Hands out SharedPreferencesImpl stores keyed by name, creating each one on first request over an
 * XML file named after it in the app's shared_prefs directory. The default and privacy stores are
 * lazily created shortcuts over the same cache. Once the directory is found or created, it is
 * remembered for later paths. Reads and writes of the cache happen under the prefsCache lock.
 */
package com.yy.mobile.util.perf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;

import java.io.File;
import java.util.HashMap;

/**
 * 按名称缓存 SharedPreferencesImpl 实例，文件位于应用数据目录的 shared_prefs 下.
 */
public class SharedPreferencesUtils {

    private static final String DEFAULT_NAME = "default";

    /**
     * Keyed by name only: the instance is built with the mode from the first request for a name,
     * and modes in later requests are ignored.
     */
    private static final HashMap<String, SharedPreferences> prefsCache = new HashMap<String, SharedPreferences>();
    private static volatile File prefsDir = null;

    private static volatile SharedPreferences defaultPreferences;

    private static volatile SharedPreferences privacyPreferences;
    private static final String PRIVACY_NAME = "sp_privacy";

    public static SharedPreferences getDefaultPreferences() {
        if (defaultPreferences == null) {
            synchronized (SharedPreferencesUtils.class) {
                if (defaultPreferences == null) {
                    defaultPreferences = getSharedPreferences(BasicConfig.getInstance().getAppContext(), DEFAULT_NAME, Context.MODE_PRIVATE);
                }
            }
        }
        return defaultPreferences;
    }

    /**
     * 隐私相关的SharedPreferences，以 Context.MODE_MULTI_PROCESS 模式打开.
     */
    public static SharedPreferences getPrivacyPreferences() {
        if (privacyPreferences == null) {
            synchronized (SharedPreferencesUtils.class) {
                if (privacyPreferences == null) {
                    // MODE_MULTI_PROCESS applies only if this is the first request for sp_privacy.
                    privacyPreferences = getSharedPreferences(BasicConfig.getInstance().getAppContext(), PRIVACY_NAME, Context.MODE_MULTI_PROCESS);
                }
            }
        }
        return privacyPreferences;
    }

    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        final SharedPreferences sp;
        synchronized (prefsCache) {
            sp = prefsCache.get(name);
            if (sp != null) {
                return sp;
            }

            File prefsFile = getPrefsFile(context, name);
            SharedPreferencesImpl newCache = new SharedPreferencesImpl(prefsFile, mode);
            prefsCache.put(name, newCache);
            return newCache;
        }
    }

    private static File getPrefsFile(Context cxt, String preName) {
        if (prefsDir != null) {
            return new File(prefsDir, preName + ".xml");
        }
        ApplicationInfo applicationInfo;
        // Prefers the application context's info when one is available.
        if (cxt.getApplicationContext() != null) {
            applicationInfo = cxt.getApplicationContext().getApplicationInfo();
        } else {
            applicationInfo = cxt.getApplicationInfo();
        }
        File dataDir = new File(applicationInfo.dataDir);
        MLog.logInfo("SharedPreferencesUtils", dataDir.toString());
        File prefsDir = new File(dataDir, "/shared_prefs");
        // The directory is remembered only when it already exists or mkdir succeeds. If creation
        // fails, the path is still returned, and the lookup and its log line repeat on the next
        // call.
        if (!prefsDir.exists()) {
            if (prefsDir.mkdir()) {
                SharedPreferencesUtils.prefsDir = prefsDir;
            }
        } else {
            SharedPreferencesUtils.prefsDir = prefsDir;
        }
        // For the name "default" this gives shared_prefs/default.xml under the app data directory.
        return new File(prefsDir, preName + ".xml");
    }
}
