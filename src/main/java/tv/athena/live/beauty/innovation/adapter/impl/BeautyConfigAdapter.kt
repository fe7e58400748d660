/*
 * Stub for the beauty-config service interface: the read and write calls only log under the
 * InnovationAdapter tag, then fail their callback at once with the same fixed message and code -1.
 */
package tv.athena.live.beauty.innovation.adapter.impl

import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig

import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.PbCallback
import tv.athena.live.beauty.innovation.adapter.api.IBeautyConfigApi

/**
 * 美颜配置的基础能力
 */
@ServiceRegister(serviceInterface = IBeautyConfigApi::class)
public class BeautyConfigAdapter : IBeautyConfigApi {

    override fun getLiveBeautyConfig(
        req: Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigReq,
        callback: PbCallback<Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigResp>
    ) {
        KLog.info("InnovationAdapter", "BeautyConfigAdapter getLiveBeautyConfig")
        // onFailure runs before this method returns, so callers get an immediate failure and never
        // a response object.
        callback.onFailure(FailureBody("中间适配层", -1))
    }

    override fun setLiveBeautyConfig(
        req: Lpfm2ClientLivebeautyconfig.SetLiveBeautyConfigReq,
        callback: PbCallback<Lpfm2ClientLivebeautyconfig.SetLiveBeautyConfigResp>
    ) {
        KLog.info("InnovationAdapter", "BeautyConfigAdapter setLiveBeautyConfig")
        // Same failure body as the read path, so the message and code can't tell the two calls
        // apart.
        callback.onFailure(FailureBody("中间适配层", -1))
    }

}
