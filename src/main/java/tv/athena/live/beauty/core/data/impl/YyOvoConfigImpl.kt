package tv.athena.live.beauty.core.data.impl

import kotlinx.coroutines.CoroutineScope
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.channel.IChannelConfig
import tv.athena.live.beauty.core.data.BeautyLocalDefaultData
import tv.athena.live.beauty.core.data.PublessConfigManager
import tv.athena.live.beauty.core.effect.EffectDataSource
import tv.athena.live.beauty.core.framewrok.ILoginService

/**
 * The effect catalogue of the YY host (every mode but BDGASSIST): the same lists and parsing as the Baizhan
 * catalogue, fetched through YY's ovo request (device model and templateId in the query).
 */
class YyOvoConfigImpl(
    scope: CoroutineScope,
    publessConfigManager: PublessConfigManager,
    liveBeautyConfig: ILiveBeautyConfig,
    loginService: ILoginService,
    channelConfig: IChannelConfig,
    defaultData: BeautyLocalDefaultData,
) : BaizhanOvoConfigImpl(scope, publessConfigManager, liveBeautyConfig, loginService, channelConfig, defaultData) {

    override val logTag: String = TAG

    init {
        remoteRequest = YyOvoEffectRemoteRequest(liveBeautyConfig, loginService, channelConfig, publessConfigManager)
    }

    /** The new beauty's simple and detail face lists come from the same face data as the simple and detail ones. */
    override fun getDataSource(type: String): EffectDataSource = super.getDataSource(
        when (type) {
            NEW_SIMPLE_FACE_TYPE -> SIMPLE_FACE_TYPE
            NEW_DETAIL_FACE_TYPE -> DETICAL_FACE_TYPE
            else -> type
        }
    )

    companion object {
        private const val TAG = "YyOvoConfigImpl"
    }
}
