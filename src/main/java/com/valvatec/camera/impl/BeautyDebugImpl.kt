package com.valvatec.camera.impl

import com.duowan.basesdk.beautydebug.IBeautyDebug
import com.valvatec.camera.BeautyManagerProxy
import com.yy.mobile.util.log.MLog
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The debug hook behind the web page's `getStyleupData`: fetches the out-bound style-up effects and logs them.
 */
class BeautyDebugImpl : IBeautyDebug {

    override fun getStyleUpData() {
        MainScope().launch {
            val effects = BeautyManagerProxy.getStyleUpData()?.value
            MLog.logInfo(TAG, "getStyleUpData: ${effects?.size} $effects")
        }
    }

    companion object {
        private const val TAG = "BeautyDebugImpl"
    }
}
