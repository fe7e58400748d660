package tv.athena.live.beauty

import tv.athena.live.beauty.api.ILiveBeautyService
import tv.athena.live.beauty.api.ILiveBeautyServiceFactory
import tv.athena.live.beauty.core.api.ILiveBeautyConfig

/**
 * Bound by ILiveBeautyServiceFactory$$AxisBinder: each call starts a new beauty session for the host's configuration.
 */
class LiveBeautyServiceFactory : ILiveBeautyServiceFactory {
    override fun createLiveBeautyService(config: ILiveBeautyConfig): ILiveBeautyService = LiveBeautyService(config)
}
