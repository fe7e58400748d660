/*
 * Stores two long values, the next update-request time and the market popup time, in a private
 * SharedPreferences file through the getLong and putLong of the YSharedPref base. One instance is
 * built lazily from UpdateManager's app context, which must be available before the first
 * getInstance call.
 */
package com.duowan.appupdatelib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.duowan.appupdatelib.UpdateManager;
import com.yy.mobile.util.perf.YSharedPref;

public class CommonPref extends YSharedPref {

    private static final String PREF_NAME = "UpdateSdkUpdateCommonPref";
    private static final String TAG = "CommonPref";


    private static final String KEY_NEXT_REQ_UPDATE_TIME = "NEXT_REQ_UPDATE_TIME";

    private static final String KEY_MARKET_POPUP_TIME = "MARKET_POPUP_TIME";

    /**
     * Volatile, so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private static volatile CommonPref instance;

    public static CommonPref getInstance() {
        if (instance == null) {
            synchronized (CommonPref.class) {
                if (instance == null) {
                    // Renaming PREF_NAME or the KEY_ strings makes previously stored values
                    // unreachable.
                    SharedPreferences sharedPreferences = UpdateManager.INSTANCE.getAppContext()
                            .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                    instance = new CommonPref(sharedPreferences);
                }
            }
        }
        return instance;
    }


    private CommonPref(SharedPreferences sp) {
        super(sp);
    }

    public long getNextReqUpdateTime() {
        return getLong(KEY_NEXT_REQ_UPDATE_TIME);
    }

    public void setNextReqUpdateTime(long time) {
        putLong(KEY_NEXT_REQ_UPDATE_TIME, time);
    }

    public long getMarketPopupTime() {
        return getLong(KEY_MARKET_POPUP_TIME);
    }

    public void setMarketPopupTime(long time) {
        putLong(KEY_MARKET_POPUP_TIME, time);
    }

}
