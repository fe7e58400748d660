/*
 * Forwards to the view model's changeFollowEffect, and does nothing when viewModelOf returns null.
 */
package tv.athena.live.beauty.ui.matting.view

internal suspend inline fun MattingEffectViewPageDialogFragment.changeMattingFollowEffect() {
    viewModelOf()?.changeFollowEffect()
}
