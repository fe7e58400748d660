package tv.athena.live.beauty.innovation.adapter.api

import tv.athena.live.beauty.innovation.adapter.bean.AthThunderVideoEncodeParam

/**
 * @Description        : 获取 video encoder 参数
 */
interface IPublisherApi {
    /**
     * May return null, so callers must handle a missing encoder parameter.
     */
    fun getVideoEncoderParam(): AthThunderVideoEncodeParam?
}
