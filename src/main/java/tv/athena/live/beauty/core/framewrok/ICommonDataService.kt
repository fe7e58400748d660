package tv.athena.live.beauty.core.framewrok

import tv.athena.live.beauty.core.api.AbsOldDataMigrationProvider
import tv.athena.live.beauty.core.api.IEffectApplyStatisticsCallback
import tv.athena.live.beauty.core.api.channel.IChannelConfig

/**
 * Data shared by every component: the channel's configuration, the host's old-data migration and the
 * statistics callback for applied effects.
 */
interface ICommonDataService {
    var oldDataMigrationProvider: AbsOldDataMigrationProvider?
    var effectApplyStatisticsCallback: IEffectApplyStatisticsCallback?
    var channelConfig: IChannelConfig
}
