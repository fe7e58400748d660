/*
 * Holds the single preferences store, named by PREF_NAME and opened in private mode, where
 * download and unzip records are kept. The store is built on the first getInstance call from the
 * application context held by BasicConfig and then reused.
 */
package com.yy.mobile.http.recoder;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.perf.SharedPreferencesUtils;
import com.yy.mobile.util.perf.YSharedPref;

public class DownRecordPref extends YSharedPref {

    public static final String PREF_NAME = "DownRecordPref";

    private DownRecordPref(SharedPreferences pref) {
        super(pref);
    }

    private static DownRecordPref instance = null;

    /**
     * Synchronized so that concurrent first calls build only one instance. Later calls return the
     * cached object without touching the context.
     */
    public synchronized static DownRecordPref getInstance() {
        if (instance == null) {
            SharedPreferences pref = SharedPreferencesUtils.getSharedPreferences(BasicConfig.getInstance().getAppContext(), PREF_NAME, Context.MODE_PRIVATE);
            instance = new DownRecordPref(pref);
        }
        return instance;
    }
}
