/*
 * Forms task keys from a fixed prefix, a colon, then a class name or any string.
 */
package com.yy.dorlania.startup

import com.yy.luoxi.startup.ISchedulerTask

private const val DEFAULT_KEY_PREFIX = "com.yy.mobile.android_startup.defaultKey"

fun Class<out ISchedulerTask>.keyForClass(): String {
    return "$DEFAULT_KEY_PREFIX:$name"
}

fun String.keyForName(): String {
    return "$DEFAULT_KEY_PREFIX:$this"
}
