package com.yy.dorlania.startup

import android.util.Log

private const val TAG = "AndroidStartup"

/**
 * 全局创建编排框架，通过编排启动。
 *
 * @param init
 * @return the [AndroidStartup] instance.
 */
fun createAndroidStartup(init: AndroidStartupBuilder.() -> Unit): AndroidStartup {
    // This only builds the instance; tasks are dispatched when start is called on the result.
    Log.i(TAG, "startup exec")
    return AndroidStartupBuilder().also(init).build()
}
