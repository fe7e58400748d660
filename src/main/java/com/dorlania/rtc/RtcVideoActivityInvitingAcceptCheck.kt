/*
 * Suspends until acceptLive returns, so the follow-up view changes wait for the result and still
 * run after finish has been requested.
 */
package com.dorlania.rtc

import android.view.View
import com.dorlania.rtc.view.CallInvitingView

/**
 * 向 ViewModel 请求接受结果，失败时关闭页面；
 * 随后隐藏遮罩与 PC 提示视图，并恢复邀请视图可点击。
 */
internal suspend fun RtcVideoActivity.checkInvitingAccept(callInvitingView: CallInvitingView) {
    val isAccept = getViewModel().acceptLive()
    if (!isAccept) {
        finish()
    }
    getMaskView()?.visibility = View.GONE
    getPcHintView()?.visibility = View.GONE
    callInvitingView.isEnabled = true
}
