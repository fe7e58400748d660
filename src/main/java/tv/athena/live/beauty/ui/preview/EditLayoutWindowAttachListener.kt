/*
 * Logs when the preview container's window is attached or detached, under PreviewLayoutHandler's
 * tag, and does nothing else.
 */
package tv.athena.live.beauty.ui.preview

import android.view.ViewTreeObserver
import tv.athena.live.beauty.utils.LogWrapper

internal class EditLayoutWindowAttachListener: ViewTreeObserver.OnWindowAttachListener {
    override fun onWindowAttached() {
        LogWrapper.info(PreviewLayoutHandler.TAG, "EditLayoutWindowAttachListener: onWindowAttached")
    }

    override fun onWindowDetached() {
        LogWrapper.info(PreviewLayoutHandler.TAG, "EditLayoutWindowAttachListener: onWindowDetached")
    }
}
