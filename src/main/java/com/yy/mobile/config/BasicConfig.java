/*
 * Holds app-wide configuration in one instance created at class load: build flags, ABI type,
 * storage mode, and a set of working directories that are resolved through DiskCache and created
 * lazily on first request. The root, config and log getters cache their File and fall back to
 * DiskCache's internal cache dir when the primary location can't be set. The path-string getters
 * then fall back again to a path built from the context cache dir. The sdk, major and anr log
 * folders are nested under the log dir, so they all go through setLogDir first. External storage
 * state is checked once on first query and then kept current by a broadcast receiver.
 * setAppContext must run before the directory and storage methods, since they all read mContext.
 */
package com.yy.mobile.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.Keep;

import com.yy.mobile.http.DiskCache;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.Log;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.perf.CommonPref;

import java.io.File;

/**
 * <p>
 * 基础配置
 */
@Keep
public class BasicConfig {

    private static final String TAG = "BasicConfig";

    /**
     * Name of the root folder; every other folder except the turntable and internal ones is built
     * beneath it.
     */
    private String garvaToDir = "dorlania";

    /**
     * Log folder name under the root; the sdk, major and anr folders are created as children of
     * the resolved log dir.
     */
    private String yyLogsDir = "logs";

    private String yySdkLogsDir = "sdklog";

    private String yyMajorDir = "major";

    private String yyAnrDir = "anrlog";

    public String yyVersion;

    public String appId;

    public String appVersion;

    //SO类型
    private String abiType = "armeabi-v7a";

    //mp4sample过滤开关
    private int mp4sampleFilter = 0;

    /**
     * Cached root; filled by setRootDir, or by the fallback in getRootDir.
     */
    private File mRoot;

    private File mConfigDir;

    private File mLogDir;

    private File mSdkLogDir;

    private File majorLogDir;

    private File anrLogDir;

    private File mTurnTableDir;

    private File mInternalDir;

    /**
     * Created eagerly, so getInstance never returns null, but none of the context-dependent state
     * is ready until setAppContext is called.
     */
    private static BasicConfig mInstance = new BasicConfig();

    /**
     * 是否使用分区存储
     */
    private boolean mAndroidQStorage = true;

    private Context mContext;

    /**
     * Written both by callers of setDebuggable and by setAppContext from the manifest flag;
     * whichever runs last wins.
     */
    private boolean isDebuggable;
    /**
     * 是否为本地打包
     */
    public boolean isLoaclPackage;

    /**
     * APK 编译模式
     */
    private APK_BUILD_MODE mApkBuildMode = APK_BUILD_MODE.UNKNOWN;

    /**
     * 是否为 debug 包
     */
    public boolean isDebugPackage;

    /**
     * Kept so stopWatchingExternalStorage can unregister it; cleared to null when registration
     * throws.
     */
    BroadcastReceiver mExternalStorageReceiver;
    /**
     * Both flags are written only by the synchronized updateExternalStorageState and are read
     * without locking by the public getters.
     */
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    /**
     * Set true only after a first check completes without throwing, so a failed first check is
     * retried on the next query.
     */
    private volatile boolean mExternalStorageChecked = false;



    public static BasicConfig getInstance() {
        return mInstance;
    }

    /**
     * 设置是否使用分区存储
     * @param mAndroidQStorage  true 使用分区存储
     */
    public void setSupportAndroidQStroage(Boolean mAndroidQStorage) {
        this.mAndroidQStorage = mAndroidQStorage;
    }

    /**
     * 是否使用分区存储。
     */
    public boolean isSupportAndroidQStroage() {
        // Returns the flag as stored; true unless a caller set it false.
        if (mAndroidQStorage) {
            return true;
        }
        return false;
    }


    /**
     * 设置当前APK 编译模式
     */
    public void setApkBuildMode(APK_BUILD_MODE mode) {
        mApkBuildMode = mode;
    }

    /**
     * 获取当前APK 编译模式
     */
    public APK_BUILD_MODE getApkBuildMode() {
        return mApkBuildMode;
    }


    /**
     * 设置debug 模式
     */
    public void setDebuggable(boolean debuggable) {
        MLog.logInfo(TAG, "setDebuggable debuggable : " + debuggable);
        this.isDebuggable = debuggable;
    }

    public boolean isDebuggable() {
        return isDebuggable;
    }


    /**
     * 设置是否是来自loacl的包
     */
    public void setLoaclPackage(boolean loaclPackage) {
        MLog.logInfo(TAG, "setLoaclPackage loaclPackage : " + loaclPackage);
        this.isLoaclPackage = loaclPackage;
    }

    public boolean isLoaclPackage() {
        return isLoaclPackage;

    }

    /**
     * @return mp4filter的开关
     */
    public int isMp4sampleFilter() {
        return mp4sampleFilter;
    }

    /**
     * 设置mp4filter的开关
     */
    public void setMp4sampleFilter(int mp4sampleFilter) {
        this.mp4sampleFilter = mp4sampleFilter;
    }


    public void setDebugPackage(boolean debugPackage) {
        MLog.logInfo(TAG, "setDebugPackage debugPackage : " + debugPackage);
        this.isDebugPackage = debugPackage;
    }

    public boolean isDebugPackage() {
        return isDebugPackage;
    }

    /**
     * A null context makes updateDebuggableFlag throw a NullPointerException. When the package
     * lookup succeeds, the manifest flag replaces any value set earlier through
     * setDebuggable(boolean).
     */
    public void setAppContext(Context context) {
        this.mContext = context;
        setDebuggable();
    }

    public Context getAppContext(){
        return mContext;
    }

    /**
     * 获取设备首选的 CPU ABI
     */
    public String getDeviceCpuAbi() {
        // Use String from Build.SUPPORTED_ABIS for SDK>=21
        return Build.SUPPORTED_ABIS[0];
    }

    public String getAbiType() {
        return abiType;
    }

    public void setAbiType(String abiType) {
        this.abiType = abiType;
    }

    /**
     * Returns the stored application context itself; no wrapper is created here.
     */
    public Context getSPContextWrapper() {
        return mContext;
    }


    /**
     * log目录的相对路径
     */
    public String getLogDirRelativetPath() {
        // Gives "/dorlania/logs" with the default names. It is not tied to where the log dir was
        // actually created.
        return "/" + garvaToDir + "/" + yyLogsDir;
    }

    /**
     * Built only from the folder name, so it does not reflect whether the root ended up on the
     * disk cache dir or the internal one.
     */
    public String getRootDirRelativePath() {
        return "/" + garvaToDir;
    }

    /**
     * Lazy. If setRootDir throws, the error is logged and swallowed, and the finally block uses
     * the internal cache dir instead; the mkdirs result there is only logged.
     */
    public File getRootDir() {
        try {
            if (mRoot == null) {
                setRootDir();
            }
        } catch (Throwable r) {
            Log.errorWithThrowable(TAG, "set RootDir failed:", r);
        } finally {
            if (mRoot == null) {
                mRoot = DiskCache.getInternalCacheDir(mContext,true, garvaToDir);
                if (!mRoot.exists()) {
                    boolean rslt = mRoot.mkdirs();
                    Log.error(TAG, "mRoot.mkdirs():" + rslt);
                }
            }
        }
        return mRoot;
    }

    public void setRootDir() {
        // An existing cached root is kept; if the folder was deleted, it is resolved and created
        // again.
        if (this.mRoot != null && this.mRoot.exists()) {
            MLog.logDebugMessage(TAG, "setRootDir mRoot dir " + this.mRoot.getAbsolutePath());
            return;
        }
        File dir = DiskCache.getDiskCacheDir(mContext, garvaToDir);
        if (!dir.exists()) {
            boolean rslt = dir.mkdirs();
            Log.error(TAG, "setRootDir: " + rslt);
        }
        // Assigned even when mkdirs failed, so the internal fallback in getRootDir applies only
        // when resolution throws, not when creation fails.
        mRoot = dir;
    }

    /**
     * 配置目录
     */
    public File getConfigDir() {
        // Resolves only while the field is null; unlike setLogDir, a cached config dir that was
        // later deleted is not re-created here.
        try {
            if (mConfigDir == null) {
                setConfigDir();
            }
        } catch (Throwable r) {
            Log.error(TAG, "mConfigDir:" + r);
        }
        return mConfigDir;
    }

    public void setConfigDir() {
        String config = garvaToDir + File.separator + "config";
        try {
            mConfigDir = DiskCache.getDiskCacheDir(mContext, config);
            // Failure to create is only logged; mConfigDir keeps pointing at the missing folder
            // and the finally fallback does not run.
            if (!mConfigDir.exists() && !mConfigDir.mkdirs()) {
                MLog.logDebugMessage(TAG, "Can't create config dir " + mConfigDir);
            }
        } catch (Throwable r) {
            MLog.logErrorWithThrowable(TAG, "Set config dir error", r);
        } finally {
            // Same fallback as getRootDir: a throw before assignment leaves mConfigDir null, and
            // the internal cache dir under "dorlania/config" is used instead.
            if (mConfigDir == null) {
                mConfigDir = DiskCache.getInternalCacheDir(mContext, true, config);
                if (!mConfigDir.exists()) {
                    boolean rslt = mConfigDir.mkdirs();
                    Log.error(TAG, "mConfigDir.mkdirs():" + rslt);
                }
            }
        }
    }

    /**
     * 获取log文件目录
     */
    public String getLogDirPath() {
        // getLogDir may return null when neither the disk cache root nor the internal one could be
        // created.
        File logDir = getLogDir();
        // The fallback path sits under the app cache dir, e.g. <cacheDir>/dorlania/logs. It is
        // only built as a string and never created here.
        if (logDir == null || FP.isEmptyText(logDir.getAbsolutePath())) {
            return mContext.getCacheDir().getPath()
                    + "/"
                    + garvaToDir
                    + "/"
                    + yyLogsDir;
        } else {
            return logDir.getAbsolutePath();
        }
    }


    /**
     * setSDKLogDir catches its own throwables, so this catch is only a second guard.
     */
    private File getSDKLogDir() {
        try {
            if (mSdkLogDir == null) {
                setSDKLogDir();
            }
        } catch (Throwable r) {
            MLog.logErrorWithThrowable(TAG, "getLogDir log dir error", r);
        }
        return mSdkLogDir;
    }

    private File getMajorLogDir() {
        try {
            if (majorLogDir == null) {
                setMajorLogDir();
            }
        } catch (Throwable r) {
            MLog.logErrorWithThrowable(TAG, "getLogDir log dir error", r);
        }
        return majorLogDir;
    }

    /**
     * Unlike the sdk and major folders, this one is built inline. Once set, it is never checked
     * again for existence, and it stays null while getLogDir returns null.
     */
    private File getAnrLogDir() {
        try {
            if (anrLogDir == null && getLogDir() != null) {
                // Concatenating a File with a String uses File.toString, which is the File's path.
                File dir = new File(getLogDir() + File.separator + yyAnrDir);
                anrLogDir = dir;
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        MLog.logDebugMessage(TAG, "Can't create log dir ");
                    }
                }
                MLog.logInfo(TAG, "create anrLogDir dir " + anrLogDir);
            }
        } catch (Throwable r) {
            MLog.logErrorWithThrowable(TAG, "getLogDir log dir error", r);
        }
        return anrLogDir;
    }

    private File getLogDir() {
        try {
            if (mLogDir == null) {
                setLogDir();
            }
        } catch (Throwable r) {
            MLog.logErrorWithThrowable(TAG, "getLogDir log dir error", r);
        }
        return mLogDir;

    }

    /**
     * Order matters: the disk cache root is tried first, and the internal cache root only
     * afterwards. Example: if <disk>/logs exists but canWrite is false, mLogDir is replaced with
     * <internal>/logs. All throwables are logged and swallowed, leaving whatever value mLogDir
     * held.
     */
    public void setLogDir() {
        try {
            // Runs again when the cached dir has been deleted; otherwise it only logs the existing
            // path.
            if (mLogDir == null || !mLogDir.exists()) {
                File mobileDir = DiskCache.getDiskCacheDir(mContext, garvaToDir);
                if (!mobileDir.exists()) {
                    mobileDir.mkdirs();
                }
                if (mobileDir.exists()) {
                    File dir = new File(mobileDir.getAbsolutePath() + File.separator + yyLogsDir);
                    // Assigned before mkdirs, so a folder that fails to be created is still kept
                    // as the log dir.
                    mLogDir = dir;
                    if (!dir.exists()) {
                        if (!dir.mkdirs()) {
                            MLog.logDebugMessage(TAG, "Can't create log dir ");
                        }
                    }
                }
                // 不可写时改用内部目录
                if (mLogDir == null || (mLogDir.exists() && !mLogDir.canWrite())) {
                    // Runs only when mLogDir is null or exists but is not writable; a log dir
                    // whose mkdirs failed does not exist, so it keeps the disk cache path.
                    mobileDir = DiskCache.getInternalCacheDir(mContext, true, garvaToDir);
                    if (!mobileDir.exists()) {
                        mobileDir.mkdirs();
                    }
                    if (mobileDir.exists()) {
                        File dir = new File(mobileDir.getAbsolutePath() + File.separator + yyLogsDir);
                        mLogDir = dir;
                        if (!dir.exists()) {
                            if (!dir.mkdirs()) {
                                MLog.logDebugMessage(TAG, "Can't create log dir ");
                            }
                        }
                    }
                }

                MLog.logInfo(TAG, "create mLogDir dir " + mLogDir);
            } else {
                MLog.logInfo(TAG, "log dir " + mLogDir.getAbsolutePath());
            }
        } catch (Throwable r) {
            MLog.logErrorWithThrowable(TAG, "Set log dir error", r);
        }
    }

    /**
     * Returns early with mSdkLogDir still null when there is no log dir, which makes
     * getSDKLogDirPath build its fallback string instead.
     */
    public void setSDKLogDir() {
        try {
            if (mSdkLogDir == null || !mSdkLogDir.exists()) {
                File logDir = getLogDir();
                if (logDir == null) {
                    return;
                }
                File dir = new File(logDir +
                        File.separator +
                        yySdkLogsDir);
                mSdkLogDir = dir;
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        MLog.logDebugMessage(TAG, "Can't create log dir ");
                    }
                }
                MLog.logInfo(TAG, "create mSdkLogDir dir " + mSdkLogDir);
            } else {
                MLog.logInfo(TAG, "mSdkLogDir dir " + mSdkLogDir.getAbsolutePath());
            }
        } catch (Throwable r) {
            MLog.logErrorWithThrowable(TAG, "Set log dir error", r);
        }
    }

    /**
     * Same flow as setSDKLogDir, for the major folder; a null log dir leaves majorLogDir null.
     */
    public void setMajorLogDir() {
        try {
            if (majorLogDir == null || !majorLogDir.exists()) {
                File logDir = getLogDir();
                if (logDir == null) {
                    return;
                }
                File dir = new File(logDir +
                        File.separator +
                        yyMajorDir);
                majorLogDir = dir;
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        MLog.logDebugMessage(TAG, "Can't create log dir ");
                    }
                }
                MLog.logInfo(TAG, "create majorLogDir dir " + majorLogDir);
            } else {
                MLog.logInfo(TAG, "majorLogDir dir " + majorLogDir.getAbsolutePath());

            }
        } catch (Throwable r) {
            MLog.logErrorWithThrowable(TAG, "Set log dir error", r);
        }
    }

    public String getSDKLogDirRelativetPath() {
        // Gives "/dorlania/logs/sdklog" with the default names.
        return "/" + garvaToDir + "/" + yyLogsDir + "/" + yySdkLogsDir;
    }

    /**
     * Example: with no sdk dir, the result is <cacheDir>/<root>/<logs>/<sdklog>, assembled from
     * the folder name fields. That folder is not created here.
     */
    public String getSDKLogDirPath() {
        File logDir = getSDKLogDir();
        if (logDir == null || FP.isEmptyText(logDir.getAbsolutePath())) {
            return mContext.getCacheDir().getPath()
                    + "/"
                    + garvaToDir
                    + "/"
                    + yyLogsDir
                    + "/"
                    + yySdkLogsDir;
        } else {
            return logDir.getAbsolutePath();
        }
    }

    public String getMajorLogDirPath() {
        File majorLogDir = getMajorLogDir();
        // Same fallback pattern as getSDKLogDirPath, ending in the major folder name.
        if (majorLogDir == null || FP.isEmptyText(majorLogDir.getAbsolutePath())) {
            return mContext.getCacheDir().getPath()
                    + "/"
                    + garvaToDir
                    + "/"
                    + yyLogsDir
                    + "/"
                    + yyMajorDir;
        } else {
            return majorLogDir.getAbsolutePath();
        }
    }


    public String getAnrLogDirPath() {
        File anrLogDir = getAnrLogDir();
        // Same fallback pattern as getSDKLogDirPath, ending in the anr folder name.
        if (anrLogDir == null || FP.isEmptyText(anrLogDir.getAbsolutePath())) {
            return mContext.getCacheDir().getPath()
                    + "/"
                    + garvaToDir
                    + "/"
                    + yyLogsDir
                    + "/"
                    + yyAnrDir;
        } else {
            return anrLogDir.getAbsolutePath();
        }
    }

    /**
     * Stays null until setTurnTableDir has been called; there is no lazy creation.
     */
    public File getTurnTableDir() {
        return mTurnTableDir;
    }


    /**
     * 设置 turntable 目录
     */
    public void setTurnTableDir(String turntableFragment) {
        // Each call replaces the cached dir. If DiskCache throws, the error is logged and the
        // field keeps its previous value.
        try {
            mTurnTableDir = DiskCache.getDiskCacheDir(mContext, turntableFragment);
            if (!mTurnTableDir.exists()) {
                if (!mTurnTableDir.mkdirs()) {
                    MLog.logDebugMessage(TAG, "Can't create turntable dir " + mTurnTableDir);
                }
            }

        } catch (Throwable r) {
            MLog.logErrorWithThrowable(TAG, "Set turntable dir error", r);
        }
    }


    /**
     * The first call triggers the one-time state check and the receiver registration.
     */
    public boolean isExternalStorageWriteable() {
        startExternalState();
        return mExternalStorageWriteable;
    }

    public boolean isExternalStorageAvailable() {
        startExternalState();
        return mExternalStorageAvailable;
    }


    /**
     * Synchronized so that concurrent first queries check and register only once. A call made
     * before setAppContext still marks the check done without registering a receiver, and later
     * calls will not register one.
     */
    public synchronized void startExternalState() {
        try {
            if (!mExternalStorageChecked) {
                updateExternalStorageState();
                startWatchingExternalStorage();
                mExternalStorageChecked = true;
            }
        } catch (Throwable ex) {
            MLog.logExceptionError(TAG, ex);
        }
    }

    public synchronized void startWatchingExternalStorage() {
        if (mContext == null) {
            MLog.logDebugMessage(TAG, "mContext null when startWatchingExternalStorage");
            return;
        }
        IntentFilter filter = null;
        try {
            // Re-reads the storage state on every mount or removal broadcast, keeping the cached
            // flags current.
            mExternalStorageReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    MLog.logInfo("ExternalStorageReceiver", "Storage: " + intent.getData());
                    updateExternalStorageState();
                }
            };

            filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            // Media broadcasts carry a file URI as their data, and an intent with data only
            // matches a filter that declares its scheme.
            filter.addDataScheme("file");
        } catch (Throwable th1) {
            // Just ignore this time
            MLog.logErrorWithThrowable(TAG, "startWatchingExternalStorage", th1);
        }
        // filter is null only when building the receiver or the filter threw.
        if (filter != null) {
            try {
                mContext.registerReceiver(mExternalStorageReceiver, filter);
            } catch (Throwable th2) {
                MLog.logErrorWithThrowable(TAG, "startWatchingExternalStorage", th2);
                // Cleared so that stopWatchingExternalStorage skips unregistering a receiver that
                // was never registered.
                mExternalStorageReceiver = null;
            }
        }
    }

    /**
     * The receiver field is not cleared after unregistering, and mExternalStorageChecked is not
     * reset, so startExternalState will not register a new receiver.
     */
    public synchronized void stopWatchingExternalStorage() {
        if (mContext == null) {
            MLog.logDebugMessage(TAG, "mContext null when stopWatchingExternalStorage");
            return;
        }
        try {
            //Cannot unregister reciever which is not registered
            if (mExternalStorageReceiver != null) {
                mContext.unregisterReceiver(mExternalStorageReceiver);
            }
        } catch (Throwable r) {
            MLog.logErrorWithThrowable(TAG, "stopWatchingExternalStorage", r);
        }
    }

    /**
     * Maps the state to the two flags. Example: MEDIA_MOUNTED_READ_ONLY gives available true and
     * writeable false, while removed or unmounted gives both false.
     */
    public synchronized void updateExternalStorageState() {
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mExternalStorageAvailable = mExternalStorageWriteable = true;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                mExternalStorageAvailable = true;
                mExternalStorageWriteable = false;
            } else {
                mExternalStorageAvailable = mExternalStorageWriteable = false;
            }
        } catch (Throwable ex) {
            MLog.logExceptionError(TAG, ex);
        }
    }

    /**
     * Caches one dir and reuses it only while its path ends with the requested fragment. Example:
     * asking for "a", then "b", then "a" resolves anew each time. The check is a plain string
     * suffix, so a cached path ending in "xlogs" also matches "logs".
     */
    public File getInternalDir(String fragment) {
        if (mInternalDir != null && mInternalDir.getAbsolutePath().endsWith(fragment)) {
            return mInternalDir;
        }
        try {
            // If this throws, the previously cached dir, possibly for another fragment, is
            // returned unchanged.
            mInternalDir = DiskCache.getInternalCacheDir(mContext,true,fragment);
            if (!mInternalDir.exists()) {
                if (!mInternalDir.mkdirs()) {
                    MLog.logDebugMessage(TAG, "Can't create turntable dir " + mInternalDir);
                }
            }
        } catch (Throwable r) {
            MLog.logErrorWithThrowable(TAG, "Set Internal dir error", r);
        }

        if (mInternalDir == null) {
            MLog.logDebugMessage(TAG, "getInternalDir null");
        }
        return mInternalDir;

    }

    /**
     * 获取是否为线上
     */
    public boolean isProductEnt() {
        // The preference defaults to 1, so the result is false only on a debuggable build whose
        // stored value is not 1. Example: debuggable with value 0 gives false, and a
        // non-debuggable build gives true whatever the value.
        boolean isProduct;
        int value = CommonPref.getInstance().getInt("PREF_SVC_SETTING", 1);
        isProduct = value == 1 || !isDebuggable;
        MLog.logPrintFormat(TAG, "isProductEnt called, sp value: %d, isDebuggable: %b, isProduct: %b",
                value, isDebuggable, isProduct);
        return isProduct;
    }


    /**
     * mApkBuildMode starts as UNKNOWN until setApkBuildMode is called.
     */
    public enum APK_BUILD_MODE {
        UNKNOWN, MINI, NORMAL, FULL
    }


    private void setDebuggable() {
        updateDebuggableFlag();
    }

    /**
     * If the package lookup fails, the error is logged and isDebuggable keeps its earlier value.
     */
    private void updateDebuggableFlag() {
        PackageManager manager = mContext.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = manager.getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            MLog.logExceptionError(TAG, e);
        }
        // Goes through the public setter, so the derived value is also logged.
        if (appInfo != null) {
            // [NOTE] 清单里添加android:debuggable="true"这一项才起作用。
            setDebuggable((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0);
        }
    }
}
