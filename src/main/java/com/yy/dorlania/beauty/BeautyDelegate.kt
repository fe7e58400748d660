/*
 * Forwards the beauty SDK's log calls to KLog at the matching level. The info and debug overloads
 * with arguments format the message here, while warnings pass the arguments on to KLog
 * unformatted.
 */
package com.yy.dorlania.beauty

import tv.athena.klog.api.KLog
import tv.athena.live.beauty.core.api.ILogDelegate

/**
 * Hands the beauty SDK's log lines to the app's log (KLog).
 */
class BeautyDelegate : ILogDelegate {

    override fun w(tag: String, msg: String, vararg args: Any) {
        KLog.w(tag, msg, *args)
    }

    override fun i(tag: String, msg: String, vararg args: Any) {
        // With no arguments, String.format is skipped, so a message holding a literal '%' is
        // logged as it is instead of failing to format.
        KLog.i(tag, if (args.isEmpty()) msg else String.format(msg, *args))
    }

    override fun d(tag: String, msg: String, vararg args: Any) {
        KLog.d(tag, if (args.isEmpty()) msg else String.format(msg, *args))
    }

    override fun d(tag: String, msg: String) {
        KLog.d(tag, msg)
    }

    override fun i(tag: String, msg: String) {
        KLog.i(tag, msg)
    }

    override fun e(tag: String, msg: String) {
        KLog.e(tag, msg)
    }

    override fun e(tag: String, msg: String, t: Throwable) {
        KLog.e(tag, msg, t)
    }
}
