/*
 * Supplies fixed video encoder parameters.
 */
package tv.athena.live.beauty.innovation.adapter.impl

import tv.athena.live.beauty.innovation.adapter.api.IPublisherApi
import tv.athena.live.beauty.innovation.adapter.bean.AthThunderVideoEncodeParam

class PublisherAdapter: IPublisherApi {
    override fun getVideoEncoderParam(): AthThunderVideoEncodeParam? {
        // A new object each call, never null; only frameRate is 22, and every other field stays 0.
        return AthThunderVideoEncodeParam().apply {
            frameRate = 22
        }
    }
}
