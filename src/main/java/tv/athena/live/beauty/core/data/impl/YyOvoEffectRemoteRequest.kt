package tv.athena.live.beauty.core.data.impl

import android.os.Build

import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.channel.IChannelConfig
import tv.athena.live.beauty.core.data.PublessConfigManager
import tv.athena.live.beauty.core.framewrok.ILoginService

/**
 * 美颜的配置请求
 */
class YyOvoEffectRemoteRequest (
    liveBeautyConfig: ILiveBeautyConfig,
    loginService: ILoginService,
    channelConfig: IChannelConfig,
    publessConfigManager: PublessConfigManager
) : AbsOvoEffectRemoteRequest(liveBeautyConfig, loginService, channelConfig, publessConfigManager) {


    init {

        // Both keys are written under one lock on the params object, assuming params returns
        // that same object each call.
        synchronized(params) {
            val params = params
            params["y11"] = Build.MODEL
            params["y12"] = "2"
        }
        // The templateId key is added only when the config supplies one; otherwise it stays
        // absent.
        liveBeautyConfig.templateId?.run {
            params["templateId"] = this
        }
    }


}
