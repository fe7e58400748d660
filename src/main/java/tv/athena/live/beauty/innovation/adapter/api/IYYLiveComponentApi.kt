package tv.athena.live.beauty.innovation.adapter.api

/**
 * The host live component's publisher and start-live state, as the beauty components read them.
 */
interface IYYLiveComponentApi {
    fun getPublisherApi(): IPublisherApi

    fun getStartLiveStateProvider(): IStartLiveStateProvider?
}

val IYYLiveComponentApi.publisherApi: IPublisherApi
    get() = getPublisherApi()
