/*
 * Room info subscription: picture audit unicasts arrive through a BroadcastCallback, and
 * subscribing yields a String key.
 */
package tv.athena.live.beauty.innovation.adapter.api

import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLiveinfo

import tv.athena.live.beauty.innovation.adapter.BroadcastCallback

/**
 * @Description        : 房间信息API
 */
interface ILiveRoomInfoApi {

    fun registerPictureAuditUnitcast(
        callback: BroadcastCallback<Lpfm2ClientLiveinfo.PictureAuditUnicast>
    ): String

    /**
     * Takes a String key such as the one registerPictureAuditUnitcast returns.
     */
    fun unRegisterLiveRoomInfoBroadcast(key: String)

}
