/*
 * Asks the fragment's page view model, if it has one, to reload its data.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

internal suspend fun reloadViewPageData(fragment: EmojiEffectViewPageDialogFragment) {
    val viewPageDialogFragment =
        fragment
    (viewPageDialogFragment as EmojiEffectViewPageDialogFragment).getPageViewModelOf()?.reloadData()
}
