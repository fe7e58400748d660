/*
 * checkAvailable and setScreenText send protobuf requests and receive their responses through
 * PbCallback. Audit unicasts and screen text broadcasts are subscribed separately, and each
 * register call returns a String key for its own unregister method.
 */
package tv.athena.live.beauty.innovation.adapter.api

import com.yy.lpfm2.screentext.domain.pb.nano.Lpfm2ClientScreentext

import tv.athena.live.beauty.innovation.adapter.BroadcastCallback
import tv.athena.live.beauty.innovation.adapter.PbCallback

/**
 * @Description        : 公屏API
 */
interface IScreenTextApi {

    fun checkAvailable(req: Lpfm2ClientScreentext.CheckAvailableReq,
                       callback: PbCallback<Lpfm2ClientScreentext.CheckAvailableResp>)

    fun setScreenText(
        req: Lpfm2ClientScreentext.SetScreenTextReq,
        callback: PbCallback<Lpfm2ClientScreentext.SetScreenTextResp>
    )

    /**
     * Pass the returned key to unRegisterAuditUnicast, not to the broadcast variant.
     */
    fun registerAuditUnicast(
        callback: BroadcastCallback<Lpfm2ClientScreentext.AuditUnitcast>
    ): String

    /**
     * The key returned here belongs with unRegisterScreenTextBroadcast.
     */
    fun registerScreenTextBroadcast(
        callback: BroadcastCallback<Lpfm2ClientScreentext.ScreenTextBroadcast>
    ): String

    fun unRegisterAuditUnicast(key: String)

    fun unRegisterScreenTextBroadcast(key: String)
}
