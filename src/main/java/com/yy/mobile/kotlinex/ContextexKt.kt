/*
 * Reports whether the app's application info carries the debuggable flag; reading errors give
 * false.
 */
package com.yy.mobile.kotlinex

import android.content.Context
import android.content.pm.ApplicationInfo

/**
 * 当前环境是否为 debug 环境
 */
@Contextex
fun Context.isDebuggable(): Boolean = try {
    (this.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
} catch (e: Exception) {
    false
}
