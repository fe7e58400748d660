/*
 * Turns each emitted visibility boolean into showing or hiding the drag view; when showing, it
 * also has the fragment print its effect view info.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

import android.view.View
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogHelper
import tv.athena.live.beauty.ui.newui.utils.setViewGone
import tv.athena.live.beauty.ui.newui.utils.setViewVisible

internal class ListenerStickerDragVisibleCollector(
    private val dragView: View,
    private val fragment: StickerDragFakerFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        LogHelper.logBooleanValue("listenerStickerDragVisible: showLayout: ", "StickerDragFakerFragment", value)
        if (value) {
            dragView.setViewVisible()
            // This runs only on the visible branch, after the view is shown; hiding prints
            // nothing.
            fragment.printEffectViewInfo()
        } else {
            dragView.setViewGone()
        }
    }
}
