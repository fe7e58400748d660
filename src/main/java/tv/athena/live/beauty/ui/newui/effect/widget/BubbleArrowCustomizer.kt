package tv.athena.live.beauty.ui.newui.effect.widget

import android.widget.ImageView

/**
 * Hook for styling the arrow ImageViews of the four directions in BubbleLayout.
 */
internal class BubbleArrowCustomizer {
    /**
     * Every hook is a no-op here. BubbleLayout calls the matching hook just before showing that
     * arrow.
     */
    fun styleLeftArrow(imageView: ImageView?) {}
    fun styleRightArrow(imageView: ImageView?) {}
    fun styleTopArrow(imageView: ImageView?) {}
    fun styleBottomArrow(imageView: ImageView?) {}
}
