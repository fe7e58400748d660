/*
 * Every toast goes through showGravityToast, which drops null or empty text, re-posts itself to
 * the main looper when called from another thread, and shows nothing when the shared context
 * wrapper has no context.
 */
package tv.athena.live.beauty.ui.bridge.toast

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Toast
import tv.athena.live.beauty.utils.safeContextWrapper

/**
 * Shows the panels' toasts on the main thread, with the app's context.
 */
class ToastService {

    @JvmOverloads
    fun showToast(text: String?, duration: Int = Toast.LENGTH_SHORT) {
        showGravityToast(text, Gravity.BOTTOM, 0, 0, duration)
    }

    fun showGravityToast(text: String?, gravity: Int, offsetX: Int, offsetY: Int, duration: Int) {
        if (text.isNullOrEmpty()) return
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { showGravityToast(text, gravity, offsetX, offsetY, duration) }
            return
        }
        val context = safeContextWrapper.getContext() ?: return
        // Any duration other than LENGTH_LONG, such as 0 or 5000, is shown as LENGTH_SHORT.
        Toast.makeText(context, text, if (duration == Toast.LENGTH_LONG) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).apply {
            setGravity(gravity, offsetX, offsetY)
        }.show()
    }

}
