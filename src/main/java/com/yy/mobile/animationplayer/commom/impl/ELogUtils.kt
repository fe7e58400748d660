package com.yy.mobile.animationplayer.commom.impl

import com.yy.mobile.reactnative.utils.RLog
import com.yy.yyeva.util.IELog

/** The log the EVA player writes to: the RN log. */
object ELogUtils {
    private val log = object : IELog {
        override fun i(tag: String, msg: String) = RLog.info(tag, msg)
        override fun d(tag: String, msg: String) = RLog.debug(tag, msg)
        override fun e(tag: String, msg: String) = RLog.error(tag, msg)
    }

    fun getLog(): IELog = log
}
