package com.cyvonor.feedback.yyp

import com.yyproto.api.mobile.YYHandlerMgr

/**
 * The one handler manager the protocol service notifies.
 */
class BasicYYHandlerMgr private constructor() {
    val sdkHandlerManager = YYHandlerMgr()

    companion object {
        private val instance = BasicYYHandlerMgr()

        @JvmStatic
        fun getInstance(): BasicYYHandlerMgr = instance
    }
}
