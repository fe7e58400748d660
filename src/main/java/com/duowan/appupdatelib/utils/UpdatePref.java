/*
 * Keeps update-check state in a private SharedPreferences file through YSharedPref, one key for
 * each value. A single instance is built lazily from UpdateManager's app context. saveUpdateInfo
 * writes the target fields of an UpdateEntity together. The other members each read or write a
 * single key.
 */
package com.duowan.appupdatelib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.duowan.appupdatelib.UpdateManager;
import com.duowan.appupdatelib.bean.UpdateEntity;
import com.duowan.appupdatelib.logs.Logger;
import com.yy.mobile.util.perf.YSharedPref;

public class UpdatePref extends YSharedPref {


    /**
     * 更新信息文件
     */
    private static final String PREF_NAME = "UpdateSdkUpdatePref";

    private static final String TAG = "UpdatePref";

    /**
     * 当前版本
     */
    private static final String KEY_SOURCE_VER = "SOURCE_VER";

    /**
     * 目标版本
     */
    private static final String KEY_TARGET_VER = "TARGET_VER";

    /**
     * 当前下载更新的版本是否需要强制
     */
    private static final String KEY_UPDATE_TYPE = "UPDATE_TYPE";


    /**
     * 目标apk文件名
     */
    private static final String KEY_TARGET_APK_FILE_NAME = "TARGET_APK_FILE_NAME";

    /**
     * 更新请求结果中的规则id
     */
    private static final String KEY_RULE_ID = "RULE_ID";

    /**
     * 更新请求sign
     */
    private static final String KEY_SIGN = "n";

    /**
     * 更新请求timestamp
     */
    private static final String KEY_TIME_STAMP = "TIME_STAMP";

    /**
     * 更新缓存根目录
     */
    private static final String KEY_CACHE_DIR = "CACHE_DIR";

    /**
     * 记录上次自动检测更新的时间
     */
    private static final String KEY_LAST_CHECK_TIME = "LAST_CHECK_TIME";

    /**
     * 自动检查更新的间隔
     */
    private static final String KEY_CHECK_INTERVAL = "CHECK_INTERVAL";

    /**
     * 计奕升级类型
     */
    private static final String KEY_UPGRADE_TYPE = "UPGRADE_TYPE";

    /**
     * Volatile, so the double-checked creation in instance() hands other threads a fully built
     * object.
     */
    private static volatile UpdatePref instance;

    public static UpdatePref instance() {
        if (instance == null) {
            synchronized (UpdatePref.class) {
                if (instance == null) {
                    // UpdateManager's app context must be set before the first call, or this line
                    // cannot build the preferences.
                    SharedPreferences sharedPreferences = UpdateManager.INSTANCE.getAppContext()
                            .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                    instance = new UpdatePref(sharedPreferences);
                }
            }
        }
        return instance;
    }

    private UpdatePref(SharedPreferences sp) {
        super(sp);
    }

    public String getCacheDir() {
        return getString(KEY_CACHE_DIR, "");
    }

    public float getCheckInterval() {
        return getFloat(KEY_CHECK_INTERVAL);
    }

    public long getLastCheckTime() {
        return getLong(KEY_LAST_CHECK_TIME);
    }

    public String getSign() {
        return getString(KEY_SIGN, "");
    }

    public String getSourceVer() {
        return getString(KEY_SOURCE_VER, "");
    }

    public String getTargetApkFileName() {
        return getString(KEY_TARGET_APK_FILE_NAME, "");
    }

    public String getTargetVer() {
        return getString(KEY_TARGET_VER, "");
    }

    public String getTimeStamp() {
        // Unlike the other string getters, this passes no default, so the result for a missing key
        // comes from the YSharedPref base.
        return getString(KEY_TIME_STAMP);
    }

    public boolean isUpdateTypeEnabled() {
        return getBoolean(KEY_UPDATE_TYPE, false);
    }

    /**
     * Reads the same flag as isUpdateTypeEnabled, mapping true to 1 and false to 0.
     */
    public int getUpdateTypeValue() {
        return getBoolean(KEY_UPDATE_TYPE, false) ? 1 : 0;
    }

    public void setLastCheckTime(long time) {
        putLong(KEY_LAST_CHECK_TIME, time);
    }

    public int getRuleId() {
        return getInt(KEY_RULE_ID);
    }

    public void setCheckInterval(float interval) {
        putFloat(KEY_CHECK_INTERVAL, interval);
    }

    public void setSourceVer(String osVer) {
        putString(KEY_SOURCE_VER, osVer);
    }

    public void setCacheDir(String cacheDir) {
        putString(KEY_CACHE_DIR, cacheDir);
    }

    public void setSign(String sign) {
        putString(KEY_SIGN, sign);
    }

    public void setTimeStamp(String time) {
        putString(KEY_TIME_STAMP, time);
    }

    public void saveUpdateInfo(UpdateEntity updateInfo) {
        Logger.INSTANCE.d(TAG, "updateInfo:" + updateInfo);
        // Also stores the rule id under a key equal to the target version string. For example,
        // target "2.1.0" with rule 7 stores "2.1.0" = 7, so each distinct target version adds its
        // own entry.
        putInt(updateInfo.getTargetVer(), updateInfo.getRuleId());
        putString(KEY_TARGET_VER, updateInfo.getTargetVer());
        putString(KEY_TARGET_APK_FILE_NAME, updateInfo.getApkFileName());
        // The force flag is stored under UPDATE_TYPE, where isUpdateTypeEnabled and
        // getUpdateTypeValue read it.
        putBoolean(KEY_UPDATE_TYPE, updateInfo.isForce());
        putInt(KEY_RULE_ID, updateInfo.getRuleId());
    }

    /**
     * 获取升级类别值
     */
    public int getUpgradeType() {
        // Returns 0 when no upgrade type has been saved.
        return getInt(KEY_UPGRADE_TYPE, 0);
    }

    /**
     * 设置升级类别
     */
    public void setUpgradeType(int type) {
        putInt(KEY_UPGRADE_TYPE, type);
    }
}
