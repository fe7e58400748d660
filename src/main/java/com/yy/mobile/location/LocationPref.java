/*
 * Singleton preferences over the "MyLocation" file that store location fields under separate keys,
 * with doubles stored as strings. readCurLocation prefers those keys and falls back to a
 * Gson-serialized LocationCache in CommonPref. If neither exists, it returns an empty
 * LocationCache. The putInt and putString overrides skip writes whose value is already stored.
 */
package com.yy.mobile.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.perf.CommonPref;
import com.yy.mobile.util.perf.SharedPreferencesUtils;
import com.yy.mobile.util.perf.YSharedPref;

public class LocationPref extends YSharedPref {
    /**
     * This key is read from CommonPref, not from this file.
     */
    public static final String CUR_LOCATION_KEY = "PREF_CUR_LOCATION";
    public static final String KEY_ADDR = "c_loca_addr";
    public static final String KEY_CITY = "c_loca_city";
    public static final String KEY_COUNTRY = "c_loca_country";
    public static final String KEY_DISTRICT = "c_loca_district";
    public static final String KEY_ERROR = "c_loca_error";
    public static final String KEY_LATITUDE = "c_loca_latitude";
    public static final String KEY_LONGITUDE = "c_loca_longitude";
    public static final String KEY_PROVINCE = "c_loca_province";
    public static final String KEY_STREET = "c_loca_street";
    public static final String KEY_TIME_STR = "c_loca_timeStr";
    public static final String KEY_TYPE = "c_loca_type";
    public static final String PREF_NAME = "MyLocation";
    private static final String TAG = "LocationPref";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile LocationPref instance;
    private static final Gson gson = new Gson();

    private LocationPref(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    /**
     * Reads from CommonPref, not from this instance. A missing key yields "", which Gson turns
     * into null; malformed JSON throws to the caller.
     */
    private static Object getObject(String key, Class<LocationCache> cls) {
        return gson.fromJson(CommonPref.getInstance().getString(key, ""), cls);
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * file is opened with the application context.
     */
    public static LocationPref getInstance() {
        if (instance == null) {
            synchronized (LocationPref.class) {
                if (instance == null) {
                    instance = new LocationPref(SharedPreferencesUtils.getSharedPreferences(BasicConfig.getInstance().getAppContext(), PREF_NAME, Context.MODE_PRIVATE));
                }
            }
        }
        return instance;
    }

    /**
     * Fills only addr, country, province, city, latitude and longitude from this file; district,
     * street, type, time and error stay unset.
     */
    public static LocationCache readCurLocation() {
        LocationPref pref = getInstance();
        // The presence of the address key alone selects this source; other missing keys come back
        // as whatever getString returns, and coordinates as 0.0.
        if (pref.contain(KEY_ADDR)) {
            LocationCache locationCache = new LocationCache();
            locationCache.addr = pref.getString(KEY_ADDR);
            locationCache.country = pref.getString(KEY_COUNTRY);
            locationCache.province = pref.getString(KEY_PROVINCE);
            locationCache.city = pref.getString(KEY_CITY);
            locationCache.latitude = pref.getDouble(KEY_LATITUDE);
            locationCache.longitude = pref.getDouble(KEY_LONGITUDE);
            MLog.logInfo(TAG, "readCurLocation cache " + locationCache);
            return locationCache;
        }
        if (!CommonPref.getInstance().contain(CUR_LOCATION_KEY)) {
            MLog.logInfo(TAG, "readCurLocation is null");
            return new LocationCache();
        }
        Object object = getObject(CUR_LOCATION_KEY, LocationCache.class);
        // Guards against the null Gson gives for empty input; callers always get a non-null
        // LocationCache.
        if (object == null || !(object instanceof LocationCache)) {
            MLog.logInfo(TAG, "readCurLocation is null");
            return new LocationCache();
        }
        LocationCache locationCache = (LocationCache) object;
        MLog.logInfo(TAG, "readCurLocation getObj cache =" + locationCache);
        return locationCache;
    }

    /**
     * An empty or missing value gives 0.0, for example "31.23" gives 31.23, and non-numeric text
     * throws NumberFormatException.
     */
    public double getDouble(String key) {
        String string = getString(key);
        if (TextUtils.isEmpty(string)) {
            return 0.0d;
        }
        return Double.valueOf(string).doubleValue();
    }

    /**
     * Stored via String.valueOf, for example 113.5 becomes "113.5". The write goes through the
     * overridden putString, so an unchanged value is not rewritten.
     */
    public void putDouble(String key, double value) {
        putString(key, String.valueOf(value));
    }

    @Override
    public void putInt(String key, int value) {
        // Writes only when the value currently read differs.
        if (getInt(key) != value) {
            super.putInt(key, value);
        }
    }

    @Override
    public void putString(String key, String value) {
        // TextUtils.equals treats two nulls as equal, so a write happens only when the text
        // actually changes.
        if (!TextUtils.equals(getString(key), value)) {
            super.putString(key, value);
        }
    }
}
