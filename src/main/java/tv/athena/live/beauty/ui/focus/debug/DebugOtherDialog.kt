/*
 * Shows a debug dialog inflated from a fixed layout, with nothing wired up in it. Its only
 * behavior is in onStart, which applies the shared bottom-dialog window helper with the configured
 * animation style and overrides gravity to center.
 */
package tv.athena.live.beauty.ui.focus.debug

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.focus.R
import tv.athena.live.beauty.ui.newui.utils.setBottomDialogWindow

internal class DebugOtherDialog(private val componentContext: BeautyComponentContext? = null) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.debug_other_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

    }

    override fun onStart() {
        super.onStart()
        // The context is optional, so a null style is passed when it is absent. The block runs
        // after the helper, setting gravity to CENTER.
        setBottomDialogWindow(componentContext?.liveBeautyConfig?.bottomDialogAnimationStyle) {
            gravity = Gravity.CENTER
        }
    }
}
