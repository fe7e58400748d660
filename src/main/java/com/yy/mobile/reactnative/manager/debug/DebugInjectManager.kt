/*
 * Holds an optional hook through which a debug build can inject its own React instance creation,
 * and it stays null unless something assigns it. @Keep stops code shrinking from removing or
 * renaming the field.
 */
package com.yy.mobile.reactnative.manager.debug

import android.content.Context
import androidx.annotation.Keep
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JSExceptionHandler
import com.yy.mobile.reactnative.manager.background.BaseBackgroundInstanceManager

/**
 * debug包提供，用于注入debug功能
 */
object DebugInjectManager {

    /**
     * debug功能创建ReactInstanceManager
     */
    @Keep
    var reactInstanceCreator: DebugReactInstanceCreator? = null


    /**
     * Both methods suspend and may return null. getBackgroundInstances maps each background
     * instance manager to a list of integers, and errorHandler defaults to null.
     */
    interface DebugReactInstanceCreator {
        /**
         *
         * @param context Context
         * @param mainModulePath String?
         * @param moduleName String
         * @param reactPackages List<Class<out ReactPackage>>?
         * @param errorHandler JSExceptionHandler?
         * @return ReactInstanceManager
         */
        suspend fun createReactInstanceManager(context: Context, mainModulePath: String?, moduleName: String, reactPackages: List<Class<out ReactPackage>>?, errorHandler: JSExceptionHandler? = null): ReactInstanceManager?

        suspend fun getBackgroundInstances(context: Context, reactPackages: List<Class<out ReactPackage>>?): Map<BaseBackgroundInstanceManager, List<Int>>?
    }
}
