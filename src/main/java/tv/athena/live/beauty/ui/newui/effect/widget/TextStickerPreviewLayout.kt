/*
 * A FrameLayout that looks up child views by id once and stores them in a map, so later lookups
 * skip findViewById. textView and imageView are lazy typed casts of those cached lookups.
 */
package tv.athena.live.beauty.ui.newui.effect.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import tv.athena.live.beauty.component.sticker.R
import tv.athena.live.beauty.ui.business.effect.viewmodel.sticker.edit.textpreview.StrokeStickerTextView

/**
 * Text Sticker UI control constructs class
 */

class TextStickerPreviewLayout constructor(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    /**
     * Holds only views that were found; ids with no match are not stored and are searched again on
     * each call.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Resolved on first access; the cast to a non-null type throws if no view with that id exists.
     */
    val textView: StrokeStickerTextView by lazy { findCachedView(R.id.v3) as StrokeStickerTextView }

    val imageView: ImageView by lazy { findCachedView(R.id.u3) as ImageView }


    /**
     * Clear cached views.
     */
    fun clearViews() {
        // Empties the map only; textView and imageView keep the views they already resolved.
        viewCache.clear()
    }

    fun findCachedView(viewId: Int): View? {
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById(viewId)
            if (view == null) {
                return null
            }
            viewCache[viewId] = view
        }
        return view
    }

    companion object {
        const val TAG = "TextStickerPreviewLayout"
    }

    override fun toString(): String {
        return "$TAG@${this.hashCode()}"
    }
}
