/*
 * Shows a confirmation dialog chosen by lastSelected and suspends until the user answers,
 * returning the dialog service's Boolean. When lastSelected is true it shows the
 * back-to-old-beauty dialog, which has a title but no message; when false it shows the
 * begin-new-beauty dialog, with both title and message. Both dialogs are hosted in this fragment
 * and use a fixed cancel color.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import androidx.core.content.ContextCompat
import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.ui.bridge.commonDialogService
import tv.athena.live.beauty.ui.newui.effect.dialog.ConfirmDialogBuilder

internal suspend fun BeautyEffectViewPageFragment.ensureDialogResult(lastSelected: Boolean): Boolean =
    if (lastSelected) {
        commonDialogService().showConfirmDialogInFragment(
            this,
            ConfirmDialogBuilder(getString(R.string.bui_back_to_old_beauty_dialog_title)).apply {
                // Without a resource adapter the confirm color stays at the builder's default.
                readResourceAdapter()?.let {
                    setConfirmColor(it.themeColor())
                }
                setConfirmText(getString(R.string.bui_back_to_old_beauty_dialog_active_text))
                setCancelText(getString(R.string.bui_back_to_old_beauty_dialog_negative_text))
                setCancelColor(ContextCompat.getColor(requireContext(), R.color.bui_dialog_cancel_text_color))
            }
        )
    } else {
        commonDialogService().showConfirmDialogInFragment(
            this,
            ConfirmDialogBuilder(getString(R.string.bui_begin_new_beauty_dialog_title)).apply {
                setMessage(getString(R.string.bui_begin_new_beauty_dialog_message))
                readResourceAdapter()?.let {
                    setConfirmColor(it.themeColor())
                }
                setConfirmText(getString(R.string.bui_begin_new_beauty_dialog_active_text))
                setCancelText(getString(R.string.bui_begin_new_beauty_dialog_negative_text))
                setCancelColor(ContextCompat.getColor(requireContext(), R.color.bui_dialog_cancel_text_color))
            }
        )
    }
