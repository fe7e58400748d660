/*
 * Gets and sets live beauty config from protobuf request objects. Neither call returns a value;
 * each result goes to a PbCallback typed to the matching protobuf response.
 */
package tv.athena.live.beauty.innovation.adapter.api

import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig

import tv.athena.live.beauty.innovation.adapter.PbCallback

/**
 * @Description        : 美颜配置API
 */
interface IBeautyConfigApi {

    fun getLiveBeautyConfig(
        req: Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigReq,
        callback: PbCallback<Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigResp>
    )

    /**
     * Setting pairs SetLiveBeautyConfigReq with a SetLiveBeautyConfigResp callback, the same shape
     * as the get call.
     */
    fun setLiveBeautyConfig(
        req: Lpfm2ClientLivebeautyconfig.SetLiveBeautyConfigReq,
        callback: PbCallback<Lpfm2ClientLivebeautyconfig.SetLiveBeautyConfigResp>
    )
}
