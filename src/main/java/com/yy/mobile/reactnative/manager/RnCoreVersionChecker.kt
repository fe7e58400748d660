/*
 * Clears cached bundle data once whenever the stored core version string differs from the one
 * hard-coded here. checkAsync skips the work once a check has finished, otherwise it moves to the
 * IO dispatcher and runs runCheck under this object's lock, so concurrent callers wait while only
 * the first does the work.
 */
package com.yy.mobile.reactnative.manager

import android.annotation.SuppressLint
import androidx.annotation.WorkerThread
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleCache
import com.yy.mobile.reactnative.utils.RLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 检查RnCore 版本 如果版本变了 则清空所有缓存
 */
internal object RnCoreVersionChecker {

    private const val TAG = "YYRn-RnCoreVersionChecker"
    private const val VERSION_KEY = "rn_core_version"

    private var versionChecked = false

    @SuppressLint("ApplySharedPref")
    @WorkerThread
    private fun runCheck() {
        // Checked again inside the lock so callers queued behind the first return without
        // repeating the work.
        if (versionChecked) return
        val sp = YYRnBundleCache.sharedPreferences
        val lastVersion = sp?.getString(VERSION_KEY, null)
        if ("0.72.4" == lastVersion) {
            versionChecked = true
            return
        }
        RLog.info(TAG, "RnCoreVersion changes from %s to %s, clear all caches", lastVersion, "0.72.4")
        // A null stored version means nothing was recorded before, so the files and preferences
        // are kept and only the version is written.
        if (lastVersion != null) {
            YYReactInstanceManager.getRnRootDir()?.deleteRecursively()
        }
        YYRnBundleCache.sharedPreferences?.apply {
            if (lastVersion != null) edit().clear().commit()
            // Written after the clear so the clear cannot erase it, and commit finishes both
            // writes before versionChecked is set.
            edit().putString(VERSION_KEY, "0.72.4").commit()
        }
        versionChecked = true
    }

    /**
     * return when [version check][RnCoreVersionChecker.runCheck] finished
     */
    suspend fun checkAsync() {
        if (versionChecked) return
        @Suppress("BlockingMethodInNonBlockingContext")
        withContext(Dispatchers.IO) {
            synchronized(this@RnCoreVersionChecker) {
                runCheck()
            }
        }
    }
}
