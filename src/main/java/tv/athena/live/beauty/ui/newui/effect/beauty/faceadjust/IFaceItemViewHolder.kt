/*
 * Base RecyclerView holder for face-adjust rows; each subclass draws one IFaceItem in bind, using
 * an optional component context.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.component.common.BeautyComponentContext

/**
 * face effect item view holder
 */
abstract class IFaceItemViewHolder(
    view: View,
    val componentContext: BeautyComponentContext?,
) : RecyclerView.ViewHolder(view) {

    abstract fun bind(item: IFaceItem)
}
