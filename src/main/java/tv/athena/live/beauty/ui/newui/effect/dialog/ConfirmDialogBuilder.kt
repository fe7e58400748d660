/*
 * Holds the options CommonConfirmDialogFragment reads when it creates its dialog and view. Only
 * title is required, and the rest are mutable defaults.
 */
package tv.athena.live.beauty.ui.newui.effect.dialog

import android.graphics.Color
import android.view.Gravity
import tv.athena.live.beauty.component.R
import tv.athena.live.beauty.utils.safeContextWrapper

class ConfirmDialogBuilder(
        val title: CharSequence
) {
        /**
         * A null message hides the message ScrollView and changes the title spacing.
         */
        var message: CharSequence? = null
        var titleSize: Float = 18F
        var titleColor: Int? = null
        var messageGravity = Gravity.CENTER
        var cancelable = true
        var canceledOnTouchOutside = false


        var confirmText = safeContextWrapper.getString(R.string.R)
        var confirmColor = Color.BLACK

        /**
         * A null value hides the cancel button.
         */
        var cancelText: String? = safeContextWrapper.getString(R.string.U)
        var cancelColor = Color.BLACK

        var messageColor = Color.GRAY
        var messageSize = 14F
}
