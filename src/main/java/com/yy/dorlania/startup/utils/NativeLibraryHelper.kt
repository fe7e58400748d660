/*
 * Tries to load the yylog native library and remembers the outcome. The first findNativeLibrary
 * call runs System.loadLibrary, and each later call returns the stored result without loading
 * again.
 */
package com.yy.dorlania.startup.utils

import android.text.TextUtils
import com.yy.mobile.util.log.MLog

/**
 * @Description: so相关类
 */
object NativeLibraryHelper {
    private const val TAG = "NativeLibraryHelper"
    private const val LIBRARY_NAME: String = "yylog"
    private var loaded:Boolean = false
    private var checked:Boolean = false

    private fun tryLoadLibrary(libraryName:String?): Boolean {
        // An empty or null name counts as loaded, so nothing is attempted.
        if(TextUtils.isEmpty(libraryName)) {
            return true
        }
        return try {
            System.loadLibrary(libraryName)
            true
        } catch (e: UnsatisfiedLinkError) {
            MLog.logInfo(TAG, "findNativeLibrary libraryName=$libraryName，error=${e.message}")
            false
        }
    }


    fun findNativeLibrary():Boolean {
        if(checked) {
            return loaded
        }
        MLog.logInfo(TAG, "findNativeLibrary begin")
        loaded = tryLoadLibrary(LIBRARY_NAME)

        // Set even when loading failed, so a failure is not retried.
        checked = true
        MLog.logInfo(TAG, "findNativeLibrary end")
        return loaded
    }
}
