/*
 * Ovo queries and resource usage uploads each take a protobuf request and report the matching
 * response through a PbCallback instead of returning it. Unicast delivery is a separate
 * subscription: registering returns a String key that is later handed back to unregister.
 */
package tv.athena.live.beauty.innovation.adapter.api

import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo

import tv.athena.live.beauty.innovation.adapter.BroadcastCallback
import tv.athena.live.beauty.innovation.adapter.PbCallback

/**
 * @Description        : 美颜Ovo API
 */
interface IBeautyOvoApi {

    fun queryOvoData(req: Lpfm2Ovo.SelectCommonReq, callback: PbCallback<Lpfm2Ovo.SelectCommonResp>)

    /**
     * The multi-type query uses its own MultiTypeReq and MultiTypeResp, separate from the single
     * SelectCommon query above.
     */
    fun queryMultiOvoData(req: Lpfm2Ovo.MultiTypeReq, callback: PbCallback<Lpfm2Ovo.MultiTypeResp>)

    fun queryNoticeResource(req: Lpfm2Ovo.QueryNoticeResourceReq,
                            callback: PbCallback<Lpfm2Ovo.QueryNoticeResourceResp>)

    fun uploadUseOvoResource(req: Lpfm2ClientLivebeautyconfig.UploadUseOvoResourceReq,
                             callback: PbCallback<Lpfm2ClientLivebeautyconfig.UploadUseOvoResourceResp>)

    /**
     * Keep the returned key, since unRegisterOvoResourceUnicast takes it to drop this
     * subscription.
     */
    fun registerOvoResourceUnicast(
        callback: BroadcastCallback<Lpfm2ClientLivebeautyconfig.OvoResourceUnitcast>
    ): String

    fun unRegisterOvoResourceUnicast(key: String)

}
