package tv.athena.live.beauty.component.common.promotion

/**
 * Passes once the preview allows the dialog.
 */
internal class HandleDialogTypePromotionPreviewCheck() : suspend (Boolean?) -> Boolean {

    override suspend fun invoke(param: Boolean?): Boolean {
        // Unlike the landscape check, null fails here.
        return param == true
    }
}
