package tv.athena.live.beauty.component.common.promotion

/**
 * Passes while the screen is not in landscape.
 */
internal class HandleDialogTypePromotionLandscapeCheck() : suspend (Boolean?) -> Boolean {

    override suspend fun invoke(param: Boolean?): Boolean {
        // Null passes. Only an explicit true blocks.
        return param != true
    }
}
