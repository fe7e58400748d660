/*
 * Extends the shared OVO effect request by writing a templateId entry into the inherited params
 * map at construction time. The value comes from the live beauty config when it is set, and from a
 * fixed fallback otherwise.
 */
package tv.athena.live.beauty.core.data.impl

import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.channel.IChannelConfig
import tv.athena.live.beauty.core.data.PublessConfigManager
import tv.athena.live.beauty.core.framewrok.ILoginService

class BaizhanOvoEffectRemoteRequest(
    liveBeautyConfig: ILiveBeautyConfig,
    loginService: ILoginService,
    channelConfig: IChannelConfig,
    publessConfigManager: PublessConfigManager
) : AbsOvoEffectRemoteRequest(liveBeautyConfig, loginService, channelConfig, publessConfigManager) {

    init {
        // Locks on params so this write cannot interleave with other code that synchronizes on the
        // same map.
        synchronized(params) {
            val templateId = liveBeautyConfig.templateId
            if (templateId != null) {
                params["templateId"] = templateId
            } else {
                params["templateId"] = DEFAULT_TEMPLATE_ID
            }
        }
    }


    companion object {
        /**
         * Used only when liveBeautyConfig.templateId is null.
         */
        private const val DEFAULT_TEMPLATE_ID = "33554534"
    }

}
