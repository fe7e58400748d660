/*
 * Registered as the ILiveRoomInfoApi implementation, it keeps no subscribers: registering for
 * picture-audit unicasts and unregistering both only write a log line.
 */
package tv.athena.live.beauty.innovation.adapter.impl

import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLiveinfo
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.BroadcastCallback
import tv.athena.live.beauty.innovation.adapter.api.ILiveRoomInfoApi

@ServiceRegister(serviceInterface = ILiveRoomInfoApi::class)
class LiveRoomInfoAdapter : ILiveRoomInfoApi {
    /**
     * The callback is dropped and an empty key returned, so no PictureAuditUnicast ever reaches
     * it.
     */
    override fun registerPictureAuditUnitcast(callback: BroadcastCallback<Lpfm2ClientLiveinfo.PictureAuditUnicast>): String {
        KLog.info("InnovationAdapter", "LiveRoomInfoAdapter regregisterPictureAuditUnitcast")
        return ""
    }

    override fun unRegisterLiveRoomInfoBroadcast(key: String) {
        KLog.info("InnovationAdapter", "LiveRoomInfoAdapter unRegisterLiveRoomInfoBroadcast")
    }

}
