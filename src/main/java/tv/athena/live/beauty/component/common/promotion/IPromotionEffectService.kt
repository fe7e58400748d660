/*
 * Contract for promoting server effects as a dialog or on the panel entry. Entry promotions can be
 * cached, looked up by an Int effect and cleared, and a cancelled promotion is reported by its
 * effect id.
 */
package tv.athena.live.beauty.component.common.promotion

import tv.athena.live.beauty.component.common.promotion.statistics.PromotionReportEntity
import tv.athena.live.beauty.core.tempdata.ServerEffect

/**
 * Promotion of effects (entry and dialog promotions) and its statistics.
 */
interface IPromotionEffectService {
    fun startDialogPromotion(serverEffect: ServerEffect?, type: String?)

    fun cacheEntryPromotion(serverEffect: ServerEffect?, type: String?)

    fun getCacheEntryPromotion(effect: Int): PromotionReportEntity?

    fun startEntryPromotion(serverEffect: ServerEffect?, type: String?)

    fun clearCacheEntryPromotion()

    fun reportPromotionCancel(effectId: String)

    fun reset()
}
