/*
 * Holds shared service settings. The migration provider and the statistics callback stay null
 * until assigned. channelConfig defaults to a new YYChannelConfig, which is logged once when the
 * instance is built.
 */
package tv.athena.live.beauty.core.framewrok

import tv.athena.live.beauty.core.api.AbsOldDataMigrationProvider
import tv.athena.live.beauty.core.api.IEffectApplyStatisticsCallback
import tv.athena.live.beauty.core.api.channel.IChannelConfig
import tv.athena.live.beauty.core.api.channel.YYChannelConfig
import tv.athena.live.beauty.utils.LogWrapper

class CommonDataServiceImpl : ICommonDataService {
    override var oldDataMigrationProvider: AbsOldDataMigrationProvider? = null

    override var effectApplyStatisticsCallback: IEffectApplyStatisticsCallback? = null

    /**
     * Any code can reassign this var, and the replacement is not logged.
     */
    override var channelConfig: IChannelConfig = YYChannelConfig().also {
        LogWrapper.info(TAG, "buildChannel:MIAOYAN, channelConfig:$it")
    }

    companion object {
        private const val TAG = "CommonDataServiceImpl"
    }
}
