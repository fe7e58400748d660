package tv.athena.live.beauty.api

import tv.athena.live.beauty.core.api.ILiveBeautyConfig

/**
 * Makes the beauty service for a host's configuration.
 */
interface ILiveBeautyServiceFactory {
    fun createLiveBeautyService(config: ILiveBeautyConfig): ILiveBeautyService
}
