package tv.athena.live.beauty.ui.newui.effect

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import tv.athena.live.beauty.ui.bridge.getCommonSingleService
import tv.athena.live.beauty.ui.business.utils.RomUtils

/**
 * [DialogFragment] that removes the default title/divider and keeps immersive mode on some devices.
 *
 * This helper hides the system title and makes the title divider transparent.
 */
open class NoTitleDialogFragment : DialogFragment() {

    /**
     * Apply immersive flags when the current device needs them.
     *
     * @param dialog The newly created dialog instance.
     */
    private fun applyImmersiveMode(dialog: Dialog) {
        if (RomUtils.needsImmersiveMode(dialog.context)) {
            // Keep the window unfocusable while hiding the navigation bar, then make it focusable again.
            dialog.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            dialog.window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            // The flag is cleared once the dialog has been shown, so the window can take input
            // again.
            dialog.setOnShowListener {
                dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            }
        }
    }

    /**
     * Dismiss the dialog only when the current host is still alive.
     */
    fun safeDismiss() {
        // A null activity makes this check false, so dismissal is skipped and only logged.
        if (dialog?.window != null && activity?.isDestroyed == false) {
            // Allowing state loss keeps dismissal from throwing once the host state has been
            // saved.
            super.dismissAllowingStateLoss()
        } else {
            Log.w(
                TAG,
                "safeDismiss: error dialog=$this. dialog=$dialog, activity=$activity"
            )
        }
    }

    /**
     * Show the dialog with [FragmentManager.isDestroyed] and [FragmentManager.isStateSaved] guards.
     *
     * @param manager Host [FragmentManager].
     * @param tag Fragment tag.
     */
    fun safeShow(manager: FragmentManager?, tag: String) {
        if (manager == null) {
            Log.w(TAG, "safeShow: error dialog=$this. manager=null")
            return
        }
        // Committing a show transaction after state is saved throws IllegalStateException, so such
        // calls are dropped with a log.
        if (manager.isDestroyed || manager.isStateSaved) {
            Log.w(
                TAG,
                "safeShow: error dialog=$this. isDestroyed=${manager.isDestroyed}, " +
                    "isStateSaved=${manager.isStateSaved}"
            )
            return
        }
        super.show(manager, tag)
    }

    /**
     * Create dialog without title and with transparent divider.
     *
     * @param savedInstanceState Previously saved state.
     * @return Configured [Dialog].
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Dismiss when touching outside the dialog.
        dialog.setCanceledOnTouchOutside(true)
        // Currently we don't want title on the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Immersive flags are applied only when the service enables them and the device check also
        // passes.
        if (getCommonSingleService().isImmersiveEnabled()) {
            applyImmersiveMode(dialog)
        }
        val divider = dialog.findViewById<View>(
            requireContext().resources.getIdentifier("android:id/titleDivider", null, null)
        )
        // The platform divider may not exist, so a missing view is ignored.
        divider?.setBackgroundColor(Color.TRANSPARENT)
        return dialog
    }

    companion object {
        private const val TAG = "NoTitleDialogFragment"
    }
}
