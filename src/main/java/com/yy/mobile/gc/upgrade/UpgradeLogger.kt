/*
 * Bridges the update library's ILogger onto MLog, putting "Upgrade-" in front of every tag. Debug
 * and verbose output is dropped, and warnings are written at error level alongside real errors.
 */
package com.yy.mobile.gc.upgrade

import com.duowan.appupdatelib.logs.ILogger
import com.yy.mobile.util.log.MLog

class UpgradeLogger : ILogger {

    /**
     * Every forwarded tag gets this prefix, so "Check" is logged as "Upgrade-Check".
     */
    val tagPrefix = "Upgrade-"

    override fun d(tag: String, msg: String?) {
        // 不输出 debug 日志
    }

    override fun e(tag: String, msg: String?) {
        MLog.logError(tagPrefix + tag, msg)
    }

    override fun i(tag: String, msg: String?) {
        MLog.logInfo(tagPrefix + tag, msg)
    }

    override fun v(tag: String, msg: String?) {
        // 不输出 verbose 日志
    }

    override fun w(tag: String, msg: String?) {
        MLog.logError(tagPrefix + tag, msg)
    }

    override fun e(tag: String, msg: String?, throwable: Throwable) {
        MLog.logErrorWithThrowable("$tagPrefix$tag", msg, throwable)
    }

    override fun e(tag: String, e: Throwable) {
        MLog.logExceptionError(tagPrefix + tag, e)
    }
}
