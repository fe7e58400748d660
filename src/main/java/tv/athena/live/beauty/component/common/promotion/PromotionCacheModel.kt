package tv.athena.live.beauty.component.common.promotion

import androidx.annotation.Keep

/**
 * One dialog promotion already shown to the user: [cacheId] is the notice's dialogPromotionCacheId ("resid_confUpdateTime").
 */
@Keep
data class PromotionCacheModel(val cacheId: String, val extend: String)
