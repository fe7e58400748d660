/*
 * Routes static logging calls, which Java can reach through @JvmStatic, to whichever ILogger is
 * held in the replaceable logger field. The object's own ILogger methods are only the interface
 * defaults.
 */
package com.yy.mobile.util.taskexecutor

import kotlin.jvm.JvmStatic

object Logger : ILogger {
    /**
     * This default uses only the interface defaults, so debug output is dropped until another
     * ILogger is assigned here.
     */
    var logger = object : ILogger {

    }

    @JvmStatic
    fun debug2(tag: String, message: String) {
        logger.d(tag, message)
    }

    @JvmStatic
    fun debugFormat2(tag: String, format: String, param: String) {
        logger.debugFormat(tag, format, param)
    }

    @JvmStatic
    fun error2(tag: String, message: String) {
        logger.e(tag, message)
    }

    @JvmStatic
    fun errorThrowable2(tag: String, t: Throwable) {
        logger.e(tag, t)
    }

    @JvmStatic
    fun info2(tag: String, message: String) {
        logger.i(tag, message)
    }

    @JvmStatic
    fun warn2(tag: String, message: String) {
        logger.w(tag, message)
    }

    @JvmStatic
    fun warnWithThrowable2(tag: String, message: String, t: Throwable) {
        logger.warnWithThrowable(tag, message, t)
    }

    @JvmStatic
    fun warnThrowable2(tag: String, t: Throwable) {
        logger.warnThrowable(tag, t)
    }

    @JvmStatic
    fun error(tag: String, message: String, t: Throwable) {
        logger.e(tag, message, t)
    }
}
