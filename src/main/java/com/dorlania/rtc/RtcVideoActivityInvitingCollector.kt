/*
 * Sets the inviting view's auto-calling title from each beauty-type value: YYCAMPRO selects the
 * text sending the user to the PC side, and every other type selects the text asking them to
 * confirm the effect and accept.
 */
package com.dorlania.rtc

import com.dorlania.rtc.view.CallInvitingView
import com.duowan.basesdk.app.BeautyType
import com.yy.mobile.util.log.MLog
import kotlinx.coroutines.flow.FlowCollector

/** 邀请界面文案刷新：美颜类型变化时更新自动接听标题。 */
class RtcVideoActivityInvitingCollector(
    private val callInvitingView: CallInvitingView,
) : FlowCollector<BeautyType> {
    override suspend fun emit(value: BeautyType) {
        MLog.logInfo(
            "RtcVideoActivity",
            "InvitingView change by beautyType $value"
        )
        val title = if (BeautyType.YYCAMPRO == value) {
            "视频通话将使用PC端YY开播的美颜参数\n若需预览，请前往PC端YY开播"
        } else {
            "确认美颜效果后点击“接受”\n即可开启视频美颜"
        }
        callInvitingView.setAutoCallingTitle(title)
    }
}
