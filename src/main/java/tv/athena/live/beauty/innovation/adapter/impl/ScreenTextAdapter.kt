/*
 * Registered as the IScreenTextApi implementation with no backend behind it. The two requests are
 * logged with their full contents and then failed at once with code -1, while the broadcast
 * subscriptions keep no callbacks, so no screen-text or audit message is ever delivered;
 * unregistering only logs.
 */
package tv.athena.live.beauty.innovation.adapter.impl

import com.yy.lpfm2.screentext.domain.pb.nano.Lpfm2ClientScreentext
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.BroadcastCallback
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.PbCallback
import tv.athena.live.beauty.innovation.adapter.api.IScreenTextApi

@ServiceRegister(serviceInterface = IScreenTextApi::class)
class ScreenTextAdapter : IScreenTextApi {

    override fun checkAvailable(
        req: Lpfm2ClientScreentext.CheckAvailableReq,
        callback: PbCallback<Lpfm2ClientScreentext.CheckAvailableResp>
    ) {
        // The whole request goes into the log through its toString before the failure is reported.
        KLog.info("InnovationAdapter", "ScreenText checkAvailable: 请求内容 -> $req")
        callback.onFailure(FailureBody("中间适配层", -1))
    }

    override fun setScreenText(
        req: Lpfm2ClientScreentext.SetScreenTextReq,
        callback: PbCallback<Lpfm2ClientScreentext.SetScreenTextResp>
    ) {
        KLog.info("InnovationAdapter", "ScreenText setScreenText: 请求内容 -> $req")
        callback.onFailure(FailureBody("中间适配层", -1))
    }

    /**
     * Returns an empty key and drops the callback.
     */
    override fun registerScreenTextBroadcast(callback: BroadcastCallback<Lpfm2ClientScreentext.ScreenTextBroadcast>): String {
        KLog.info("InnovationAdapter", "ScreenText registerScreenTextBroadcast")
        return ""
    }

    override fun unRegisterScreenTextBroadcast(key: String) {
        KLog.info("InnovationAdapter", "ScreeText unRegisterScreenTextBroadcast")
    }

    override fun registerAuditUnicast(callback: BroadcastCallback<Lpfm2ClientScreentext.AuditUnitcast>): String {
        KLog.info("InnovationAdapter", "ScreenText registerAuditUnicast")
        // Unlike registerScreenTextBroadcast, this returns a fixed non-empty text as the key,
        // identical on every call.
        return "注册审计单播成功"
    }

    /**
     * Ignores the key, so the value registerAuditUnicast returned has no effect.
     */
    override fun unRegisterAuditUnicast(key: String) {
        KLog.info("InnovationAdapter", "ScreenText unRegisterAuditUnicast")
    }
}
