/*
 * Handles a tap on the drag button after a 500 ms delay. When no selected effect item needs
 * payment and call info is present, it notifies the web/RN layer with a CallFloatViewClick event,
 * shows a toast if beauty settings were modified, reports a statistic event and finishes the
 * activity. The view model's white list is cleared on every path, including when the activity
 * stays open.
 */
package com.yy.dorlania.preview

import com.duowan.companion.webview.event.NativeToH5orRNJsEvent
import com.yy.dorlania.beauty.BeautyModifyStatus
import com.yy.hiidostatis.defs.obj.Property
import com.yy.luoxi.framework.service.CoreFactory
import com.yy.luoxi.framework.service.cores.IBaseHiidoStatisticCore
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.toast.SingleToastUtil
import com.yy.mobile.util.log.MLog
import kotlinx.coroutines.delay

internal suspend fun GLCameraActivity.clickDragButton() {
    delay(500)
    // Any selected effect item counts as needing payment, so one or more selected items keep the
    // activity open and skip the event, toast and report.
    val isEffectNeedPay = pageViewModel.getSelectedEffectItems().isNotEmpty()
    MLog.logInfo(
        "GLCameraActivity",
        "clickDragButton. isEffectNeedPay: $isEffectNeedPay"
    )
    if (isEffectNeedPay.not()) {
        val callInfo = callInInfo
        // Without call info nothing is posted or reported, and only the white-list clear below
        // runs.
        if (callInfo != null) {
            MLog.logInfo("GLCameraActivity", "clickDragButton. goToRtcVideoPage: $callInfo")
            RxBus.getDefault().post(NativeToH5orRNJsEvent().apply {
                extra = "CallFloatViewClick"
            })
            if (BeautyModifyStatus.hasModifications()) {
                SingleToastUtil.showDefaultToast("当前美颜参数保存成功")
            }
            CoreFactory.getService(IBaseHiidoStatisticCore::class.java)
                .reportEvent("60141825", Property().apply {
                    putString("cur_page_name", "2")
                })
            finish()
        }
    }
    pageViewModel.clearWhiteList()
}
