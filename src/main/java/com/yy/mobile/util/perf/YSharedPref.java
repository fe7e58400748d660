/*
 * Wraps an Android SharedPreferences so that booleans, numbers, number lists and Gson-serialised
 * objects are all stored as strings through put and read back through get, then parsed. Typed
 * getters return a caller default, or a -1 sentinel, when the key is missing, empty or
 * unparseable. List getters split the stored text on a comma. Writes use
 * SharedPreferences.Editor.apply, so the in-memory map changes at once and the disk write happens
 * asynchronously.
 */
package com.yy.mobile.util.perf;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.yy.mobile.util.log.MLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * shared preference 的封装类
 *
 * @see #mPref
 */
public abstract class YSharedPref {

    private static final String TAG = "YSharedPref";
    /**
     * Joins list elements on write and splits them on read, so stored elements must not contain a
     * comma.
     */
    private static final String DELIMITER = ",";

    /**
     * The single backing store that every read, write and listener call goes through. It is
     * supplied by the subclass constructor.
     */
    protected final SharedPreferences mPref;

    public YSharedPref(SharedPreferences pref) {
        mPref = pref;
    }

    /**
     * Shared fallback for getFloat. Text that Float.parseFloat rejects is logged and replaced by
     * defaultValue rather than thrown.
     */
    private float parseFloatOrDefault(String s, float defaultValue) {
        float ret;
        try {
            ret = Float.parseFloat(s);
        } catch (NumberFormatException e) {
            MLog.logErrorFormat(TAG, "parseFloat failed to parse value for key %s, %s", s, e);
            ret = defaultValue;
        }
        return ret;
    }

    /**
     * Same pattern as parseFloatOrDefault, for getInt. For example, "12a" logs an error and yields
     * defaultValue.
     */
    private int parseIntOrDefault(String s, int defaultValue) {
        int ret;
        try {
            ret = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            MLog.logErrorFormat(TAG, "lcy failed to parse value for key %s, %s", s, e);
            ret = defaultValue;
        }
        return ret;
    }

    /**
     * 清空整个配置文件
     */
    public void clear() {
        mPref.edit().clear().apply();
    }

    /**
     * A null or empty key is answered false without querying the store.
     */
    public boolean contain(String key) {
        if (key == null || key.length() == 0) {
            return false;
        }
        return mPref.contains(key);
    }

    /**
     * 获取key对应的value
     *
     * @return value, 不存在的时候返回null
     */
    public final String get(String key) {
        return mPref.getString(key, null);
    }

    /**
     * 获取SharePreference中所有的键值对
     */
    public Map<String, ?> getAll() {
        return mPref.getAll();
    }

    /**
     * 获得Boolean
     *
     * @see #putBoolean(String, boolean)
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = get(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Boolean.parseBoolean(value);
        } catch (Exception e) {
            MLog.logErrorFormat(TAG, "failed to parse boolean value for key %s, %s", key, e);
            return defaultValue;
        }
    }

    /**
     * 获取Float, 当对应的value不存在或者解析失败的时候返回-1.0f
     */
    public float getFloat(String key) {
        return getFloat(key, -1.0f);
    }

    /**
     * 获取float, 当对应的value不存在或者解析失败的时候返回defaultValue
     */
    public float getFloat(String key, float defaultValue) {
        String value = get(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        return parseFloatOrDefault(value, defaultValue);
    }

    /**
     * 从配置文件中获取指定key的float List
     *
     * @see #putFloatList(String, List)
     */
    public List<Float> getFloatList(String key) {
        String value = get(key);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String[] split = TextUtils.split(value, DELIMITER);
        if (split == null || split.length == 0) {
            return null;
        }
        ArrayList<Float> list = new ArrayList<>();
        for (String s : split) {
            try {
                list.add(Float.parseFloat(s));
            } catch (NumberFormatException e) {
                MLog.logErrorFormat(this, "lcy failed to parse value for key: %s, value: %s, exception: %s",
                        key, s, e);
            }
        }
        return list;
    }

    /**
     * 获取int, 当对应的value不存在或者解析失败的时候返回-1
     */
    public int getInt(String key) {
        return getInt(key, -1);
    }

    /**
     * 获取int, 当对应的value不存在或者解析失败的时候返回defaultValue
     */
    public int getInt(String key, int defaultValue) {
        String value = get(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        return parseIntOrDefault(value, defaultValue);
    }

    /**
     * 从配置文件中获取指定key的int Array
     *
     * @see #putIntArray(String, Integer[])
     */
    public int[] getIntArray(String key) {
        return getIntArray(key, null);
    }

    /**
     * When inputArray is big enough it is filled in place and returned; otherwise a new array is
     * made. Slots past the list length keep their old contents. For example, with inputArray
     * {9,9,9,9} and stored "7,8", the same array comes back as {7,8,9,9}. An absent or empty list
     * returns null even if inputArray is given.
     */
    public int[] getIntArray(String key, int[] inputArray) {
        List<Integer> list = getIntList(key);
        if (list == null || list.size() == 0) {
            return null;
        }
        int[] array = inputArray;
        if (inputArray == null || list.size() > inputArray.length) {
            array = new int[list.size()];
        }
        int index = 0;
        for (Integer i : list) {
            array[index++] = i;
        }
        return array;
    }

    /**
     * 从配置文件中获取指定key的int List
     *
     * @see #putIntList(String, List)
     */
    public List<Integer> getIntList(String key) {
        String value = get(key);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String[] split = TextUtils.split(value, DELIMITER);
        if (split == null || split.length == 0) {
            return null;
        }
        ArrayList<Integer> list = new ArrayList<>();
        for (String s : split) {
            try {
                list.add(Integer.parseInt(s));
            } catch (NumberFormatException e) {
                MLog.logErrorFormat(this, "lcy failed to parse value for key: %s, value: %s, exception: %s",
                        key, s, e);
            }
        }
        return list;
    }

    /**
     * 获取long, 当对应的value不存在或者解析失败的时候返回-1
     */
    public long getLong(String key) {
        return getLong(key, -1);
    }

    /**
     * 获取long, 当对应的value不存在或者解析失败的时候返回defaultValue
     */
    public long getLong(String key, long defaultValue) {
        String value = get(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        long result;
        try {
            result = Long.parseLong(value);
        } catch (NumberFormatException e) {
            MLog.logErrorFormat(TAG, "lcy failed to parse %s as long, for key %s, ex : %s", value, key, e);
            result = defaultValue;
        }
        return result;
    }

    /**
     * 从配置文件中获取指定key的Long List
     *
     * @see #putLongList(String, List)
     */
    public List<Long> getLongList(String key) {
        String value = get(key);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String[] split = TextUtils.split(value, DELIMITER);
        if (split == null || split.length == 0) {
            return null;
        }
        ArrayList<Long> list = new ArrayList<>();
        for (String s : split) {
            try {
                list.add(Long.parseLong(s));
            } catch (NumberFormatException e) {
                MLog.logErrorFormat(this, "lcy failed to parse value for key: %s, value: %s, exception: %s",
                        key, s, e);
            }
        }
        return list;
    }

    /**
     * A missing key passes "" to Gson, which yields null rather than an instance.
     */
    public Object getObj(String key, Class claz) {
        return new Gson().fromJson(getString(key, ""), claz);
    }

    /**
     * Use this overload for generic types, such as a List of a custom class, whose element type a
     * raw Class cannot describe.
     */
    public <T> T getObj(String key, Type type) {
        return new Gson().fromJson(getString(key, ""), type);
    }

    public String getString(String key) {
        return get(key);
    }

    /**
     * @see SharedPreferences#getString(String, String)
     */
    public String getString(String key, String defaultValue) {
        return mPref.getString(key, defaultValue);
    }

    /**
     * The only write path for typed values. Each call opens its own editor and applies it, so a
     * series of puts is not grouped into one write.
     */
    public final void put(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }

    /**
     * remove the mapping whose key is {@code key}
     */
    public void remove(String key) {
        // Applied asynchronously like put. A later get in the same process already sees the key as
        // absent.
        mPref.edit().remove(key).apply();
    }

    /**
     * 按照String类型存入Boolean值
     *
     * @see #getBoolean(String, boolean)
     */
    public void putBoolean(String key, boolean value) {
        // Stored as "true" or "false", which getBoolean reads back.
        put(key, String.valueOf(value));
    }

    /**
     * 将float转为String之后存入
     *
     * @see #getFloat(String, float)
     */
    public void putFloat(String key, float value) {
        put(key, String.valueOf(value));
    }

    /**
     * 将float list转为String之后存入
     *
     * @see #getFloatList(String)
     */
    public void putFloatList(String key, List<Float> value) {
        // A null or empty list writes nothing, so any earlier value under key stays in place.
        if (value == null || value.size() == 0) {
            return;
        }
        put(key, TextUtils.join(DELIMITER, value));
    }

    /**
     * 将int转为String之后存入
     *
     * @see #getInt(String, int)
     */
    public void putInt(String key, int value) {
        put(key, String.valueOf(value));
    }

    /**
     * 将int array转为String之后存入
     *
     * @see #getIntArray(String)
     */
    public void putIntArray(String key, Integer[] value) {
        // The array must be non-null; it is viewed as a list and handed to putIntList, which skips
        // an empty array.
        putIntList(key, Arrays.asList(value));
    }

    /**
     * 将int list转为String之后存入
     *
     * @see #getIntList(String)
     */
    public void putIntList(String key, List<Integer> value) {
        if (value == null || value.size() == 0) {
            return;
        }
        // The list is joined with a comma, for example [1,2,3] becomes "1,2,3", which getIntList
        // splits back.
        put(key, TextUtils.join(DELIMITER, value));
    }

    /**
     * 将long转为String之后存入
     *
     * @see #getLong(String, long)
     */
    public void putLong(String key, long value) {
        put(key, String.valueOf(value));
    }

    /**
     * 将long list转为String之后存入
     *
     * @see #getLongList(String)
     */
    public void putLongList(String key, List<Long> value) {
        // As with the other list writers, an empty or null list leaves the old value untouched.
        if (value == null || value.size() == 0) {
            return;
        }
        put(key, TextUtils.join(DELIMITER, value));
    }

    /**
     * Serialises obj with a fresh Gson and stores the JSON text, which getObj parses back.
     */
    public void putObject(String key, Object obj) {
        put(key, new Gson().toJson(obj));
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    /**
     * @see SharedPreferences#registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener)
     */
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // The listener is notified of changes made through this wrapper's put, remove and clear,
        // since they all edit the same mPref.
        mPref.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * @see SharedPreferences#unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener)
     */
    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Pair each register call with this one, passing the same listener instance.
        mPref.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
