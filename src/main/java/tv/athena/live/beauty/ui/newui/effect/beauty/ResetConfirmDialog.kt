/*
 * Asks the user to confirm a reset, using resetName as the dialog title; on confirmation it
 * reloads the face effects and sets the beauty mode to ModifyType.Beauty.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import androidx.core.content.ContextCompat
import tv.athena.live.beauty.bean.ModifyType
import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.ui.bridge.commonDialogService
import tv.athena.live.beauty.ui.newui.effect.dialog.ConfirmDialogBuilder

internal suspend fun BeautyEffectViewPageFragment.showResetConfirmDialog(
    resetName: String
) {
    // Shown through the child fragment manager, unlike the fragment-hosted dialogs in
    // ensureDialogResult.
    val confirmed = commonDialogService().showConfirmDialog(
        childFragmentManager,
        ConfirmDialogBuilder(resetName).apply {
            setConfirmText(getString(R.string.bui_confirm_dialog_active_text))
            readResourceAdapter()?.let {
                setConfirmColor(it.themeColor())
            }
            setCancelText(getString(R.string.bui_confirm_dialog_negative_text))
            setCancelColor(ContextCompat.getColor(requireContext(), R.color.bui_dialog_cancel_text_color))
        }
    )
    // A cancel changes nothing, and a null view model or context skips only its own step.
    if (confirmed) {
        readPageViewModel()?.reloadFaceEffects()
        readComponentContext()?.commonService?.setBeautyMode(ModifyType.Beauty)
    }
}
