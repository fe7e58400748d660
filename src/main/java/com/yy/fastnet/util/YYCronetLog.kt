/*
 * Forwards Cronet log delegate calls to KLog. The overloads that take a throwable append its
 * message to the text, except error, which passes the throwable itself.
 */
package com.yy.fastnet.util

import org.chromium.net.ILogDelegate
import tv.athena.klog.api.KLog

object YYCronetLog : ILogDelegate() {
    override fun debug(
        tag: String,
        msg: String,
        throwable: Throwable?
    ) {
        // The message is appended with no separator. A null throwable or a null message adds
        // nothing.
        KLog.debug(tag, msg + (throwable?.message ?: ""))
    }

    override fun error(
        tag: String,
        msg: String,
        throwable: Throwable?
    ) {
        // KLog.e receives the throwable object itself, not just its message text.
        KLog.e(tag, msg, throwable)
    }

    override fun info(
        tag: String,
        msg: String,
        throwable: Throwable?
    ) {
        KLog.info(tag, msg + (throwable?.message ?: ""))
    }

    override fun verbose(
        tag: String,
        msg: String,
        throwable: Throwable?
    ) {
        KLog.w(tag, msg + (throwable?.message ?: ""))
    }

    override fun warn(
        tag: String,
        msg: String,
        throwable: Throwable?
    ) {
        KLog.debug(tag, msg + (throwable?.message ?: ""))
    }

    override fun debug(tag: String, msg: String) {
        KLog.debug(tag, msg)
    }

    override fun error(tag: String, msg: String) {
        KLog.d(tag, msg)
    }

    override fun info(tag: String, msg: String) {
        KLog.info(tag, msg)
    }

    override fun verbose(tag: String, msg: String) {
        KLog.w(tag, msg)
    }

    override fun warn(tag: String, msg: String) {
        KLog.debug(tag, msg)
    }

}
