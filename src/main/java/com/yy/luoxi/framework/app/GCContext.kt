/*
 * Top-level helpers that reach the application context and debug flag through the BasicConfig
 * singleton. The orientation checks read the application configuration, so an undefined
 * orientation makes both return false.
 */
package com.yy.luoxi.framework.app

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import com.yy.mobile.config.BasicConfig

/**
 * The cast throws ClassCastException if the stored context is not an Application.
 */
fun getApplication(): Application = getAppContext() as Application

/**
 * 上下文环境
 */
fun getAppContext(): Context = BasicConfig.getInstance().appContext

/**
 * 是否调试版本
 */
fun isDebuggable() = BasicConfig.getInstance().isDebuggable

/**
 * 横屏页面
 */
fun isLandscape(): Boolean {
    val configuration = BasicConfig.getInstance().appContext.resources.configuration
    return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}

/**
 * 竖屏页面
 */
fun isPortrait(): Boolean {
    val configuration = BasicConfig.getInstance().appContext.resources.configuration
    return configuration.orientation == Configuration.ORIENTATION_PORTRAIT
}
