/*
 * Chooses the IOvoConfigApi implementation from the configured beauty mode. BDGASSIST gets
 * BaizhanOvoConfigImpl, and every other mode gets YyOvoConfigImpl. Both receive the same six
 * dependencies unchanged, so callers depend only on the interface.
 */
package tv.athena.live.beauty.core.data

import kotlinx.coroutines.CoroutineScope
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.api.channel.IChannelConfig
import tv.athena.live.beauty.core.data.impl.BaizhanOvoConfigImpl
import tv.athena.live.beauty.core.data.impl.YyOvoConfigImpl
import tv.athena.live.beauty.core.data.inter.IOvoConfigApi
import tv.athena.live.beauty.core.framewrok.ILoginService

object OvoConfigImplFactory {
  /**
   * Each call builds a new instance; nothing is cached or shared between calls.
   */
  fun createOvoConfig(
    scope: CoroutineScope,
    publessConfigManager: PublessConfigManager,
    liveBeautyConfig: ILiveBeautyConfig,
    loginService: ILoginService,
    channelConfig: IChannelConfig,
    defaultData: BeautyLocalDefaultData,
  ): IOvoConfigApi = if (liveBeautyConfig.beautyMode == BeautyMode.BDGASSIST) {
    BaizhanOvoConfigImpl(scope, publessConfigManager, liveBeautyConfig, loginService, channelConfig, defaultData)
  } else {
    YyOvoConfigImpl(scope, publessConfigManager, liveBeautyConfig, loginService, channelConfig, defaultData)
  }
}
