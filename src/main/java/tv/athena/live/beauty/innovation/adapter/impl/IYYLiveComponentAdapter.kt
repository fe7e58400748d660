/*
 * Entry point for IYYLiveComponentApi that hands out two collaborators: a PublisherAdapter it
 * owns, and whatever IStartLiveStateProvider Axis has registered, looked up on each call.
 */
package tv.athena.live.beauty.innovation.adapter.impl

import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.api.IPublisherApi
import tv.athena.live.beauty.innovation.adapter.api.IStartLiveStateProvider
import tv.athena.live.beauty.innovation.adapter.api.IYYLiveComponentApi

@ServiceRegister(serviceInterface = IYYLiveComponentApi::class)
class IYYLiveComponentAdapter : IYYLiveComponentApi{

    /**
     * Created once with this adapter, so every getPublisherApi call returns the same object.
     */
    val publisherAdapter: PublisherAdapter = PublisherAdapter()

    override fun getPublisherApi(): IPublisherApi {
        KLog.info("InnovationAdapter", "IYYLiveComponentAdapter getPublisherApi")
        return publisherAdapter
    }

    override fun getStartLiveStateProvider(): IStartLiveStateProvider? {
        // The nullable result is passed through unchecked and not cached.
        return Axis.getService(IStartLiveStateProvider::class.java)
    }
}
