/*
 * Shows a toast for each non-null pay result. The toast is centered when codeValue is 0 and
 * default-styled otherwise, and a missing message becomes an empty one.
 */
package com.yy.dorlania.preview

import com.yy.mobile.toast.SingleToastUtil
import com.yy.mobile.util.log.MLog
import kotlinx.coroutines.flow.FlowCollector

internal class DyVipPayResultCollector(private val activity: GLCameraActivity) :
    FlowCollector<GLPageViewModel.PayResult?> {
    override suspend fun emit(value: GLPageViewModel.PayResult?) {
        if (value != null) {
            MLog.logInfo("GLCameraActivity", "payResultStatus: $value")
            if (value.codeValue == 0) {
                SingleToastUtil.showCentered(value.message ?: "")
            } else {
                SingleToastUtil.showDefaultToast(value.message ?: "")
            }
            // Code 808 also sends ShowDiamondExchangeEvent to preRnView if that view exists, after
            // the default toast has already been shown.
            if (value.codeValue == 808){
                activity.preRnView?.sendEvent("ShowDiamondExchangeEvent")
            }
        }
    }
}
