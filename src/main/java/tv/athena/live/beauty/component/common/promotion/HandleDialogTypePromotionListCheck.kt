package tv.athena.live.beauty.component.common.promotion

/**
 * Passes once the promotion cache list is available.
 */
internal class HandleDialogTypePromotionListCheck() : suspend (List<PromotionCacheModel>?) -> Boolean {

    override suspend fun invoke(param: List<PromotionCacheModel>?): Boolean {
        // An empty list still passes. Only null fails.
        return param != null
    }
}
