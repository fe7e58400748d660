/*
 * Registered with the service registry as the IBeautyOvoApi implementation, but backed by nothing:
 * every query and upload call reports failure at once, and the unicast register and unregister
 * calls only log. No request is read, no callback is stored and no state is kept between calls, so
 * call order does not matter and a caller's success path never runs.
 */
package tv.athena.live.beauty.innovation.adapter.impl

import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.BroadcastCallback
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.PbCallback
import tv.athena.live.beauty.innovation.adapter.api.IBeautyOvoApi

@ServiceRegister(serviceInterface = IBeautyOvoApi::class)
class BeautyOvoAdapter : IBeautyOvoApi {
    /**
     * Returns an empty key and drops the callback, so no OvoResourceUnitcast is ever delivered to
     * it.
     */
    override fun registerOvoResourceUnicast(callback: BroadcastCallback<Lpfm2ClientLivebeautyconfig.OvoResourceUnitcast>): String {
        KLog.info("InnovationAdapter", "BeautyOvoAdapter registerOvoResourceUnicast")
        return ""
    }

    /**
     * Only logs; the key is ignored, whatever registration returned.
     */
    override fun unRegisterOvoResourceUnicast(key: String) {
        KLog.info("InnovationAdapter", "BeautyOvoAdapter unRegisterOvoResourceUnicast")
    }

    override fun queryOvoData(
        req: Lpfm2Ovo.SelectCommonReq,
        callback: PbCallback<Lpfm2Ovo.SelectCommonResp>
    ) {
        // onFailure runs on the caller's thread before this method returns, with code -1 and a
        // fixed message; the request is not read.
        callback.onFailure(FailureBody("中间适配层,直接返回失败", -1))
    }

    override fun queryMultiOvoData(
        req: Lpfm2Ovo.MultiTypeReq,
        callback: PbCallback<Lpfm2Ovo.MultiTypeResp>
    ) {
        callback.onFailure(FailureBody("中间适配层,直接返回失败", -1))
    }

    override fun queryNoticeResource(
        req: Lpfm2Ovo.QueryNoticeResourceReq,
        callback: PbCallback<Lpfm2Ovo.QueryNoticeResourceResp>
    ) {
        callback.onFailure(FailureBody("中间适配层,直接返回失败", -1))
    }

    override fun uploadUseOvoResource(
        req: Lpfm2ClientLivebeautyconfig.UploadUseOvoResourceReq,
        callback: PbCallback<Lpfm2ClientLivebeautyconfig.UploadUseOvoResourceResp>
    ) {
        // Same fixed failure as the queries, so use of a resource is never recorded here.
        callback.onFailure(FailureBody("中间适配层,直接返回失败", -1))
    }
}
