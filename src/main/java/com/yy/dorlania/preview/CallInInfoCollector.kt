/*
 * Collects incoming-call info from a flow and stores it on the activity. It then shows the
 * floating button only when the stored info's acceptValue is 0, and hides it otherwise.
 */
package com.yy.dorlania.preview

import com.duowan.basesdk.app.CallInComingInfo
import com.yy.mobile.util.log.MLog
import kotlinx.coroutines.flow.FlowCollector

internal class CallInInfoCollector(
    private val activity: GLCameraActivity
) : FlowCollector<CallInComingInfo> {
    override suspend fun emit(value: CallInComingInfo) {
        MLog.logInfo("GLCameraActivity", "update callInComingInfo: $value")
        activity.callInInfo = value
        val callInfo = activity.callInInfo
        // If callInInfo reads back as null, the safe call yields null, which is not 0, so the
        // button is hidden.
        if (callInfo?.acceptValue != 0) {
            activity.callHideFloatingButton()
        } else {
            activity.callShowFloatingButton()
        }
    }
}
