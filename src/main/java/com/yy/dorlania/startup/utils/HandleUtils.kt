/*
 * Holds one Handler bound to the main Looper, and both getters return that same instance.
 */
package com.yy.dorlania.startup.utils

import android.os.Handler
import android.os.Looper

object HandleUtils {
    private val mainHandler = Handler(Looper.getMainLooper())
    fun getHandler(): Handler = mainHandler
    fun getMainHandler(): Handler = mainHandler
}
