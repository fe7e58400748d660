/*
 * Binds face-shape list entries into RecyclerView rows that each hold one FaceEffectItemView. The
 * create factory inflates the row and sizes it either to a fixed 58dp width or to wrap content,
 * depending on a global service flag. bind then dispatches on the item's subtype. Both subtypes go
 * through the same steps: apply the channel's title show mode, update the selection styling, set
 * the name, then pick a remote or local icon. The services taken from the component context may be
 * null, and each use of them is null-tolerant.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.channel.mapToShapeTitleMode
import tv.athena.live.beauty.ui.bridge.getCommonSingleService
import tv.athena.live.beauty.ui.newui.utils.dpToPx
import tv.athena.live.beauty.ui.newui.utils.setMarginStartCompat
import tv.athena.live.beauty.component.common.commonDataService
import tv.athena.live.beauty.component.common.imageLoadProvider
import tv.athena.live.beauty.component.common.resourceAdapter

/**
 * @Description : 美型子效果的itemViewHolder
 */
class FaceAdjustListViewHolder private constructor(view: View, componentContext: BeautyComponentContext?) :
    IFaceItemViewHolder(view, componentContext) {
    /**
     * Looked up once per holder. It is null when the context or its common service is missing, and
     * in that case updateSelection leaves the text colours unchanged.
     */
    private val resourceAdapter = componentContext?.commonService?.resourceAdapter
    private val imageLoadProvider = componentContext?.commonService?.imageLoadProvider

    /**
     * An item that is neither subtype changes nothing, so the row keeps whatever an earlier
     * binding set.
     */
    override fun bind(item: IFaceItem) {
        if (item is IFaceItem.TopicEffectItem) {
            bindTopicItem(item)
        }

        if (item is IFaceItem.BeautyEffectItem) {
            bindBeautyItem(item)
        }
    }

    private fun bindBeautyItem(data: IFaceItem.BeautyEffectItem) {
        itemView.findViewById<FaceEffectItemView>(R.id.I1).also {
            // Read on every bind rather than cached, so the current channel config applies each
            // time the row binds. A null anywhere in the chain gives a null mode, which the item
            // view treats as a wrap-content title.
            val mode = componentContext?.commonService?.commonDataService?.channelConfig?.beautyItemTitleShowMode
            it.setShapeTitleShowMode(mode?.mapToShapeTitleMode())
        }.updateSelection(data.isSelected, resourceAdapter)


        (itemView.findViewById<FaceEffectItemView>(R.id.I1)).name = data.effect.name

        // isSelectedFlag chooses the icon, while isSelected above chooses the background and text
        // colour; the two fields are read independently.
        if (data.isSelectedFlag) {
            // A remote thumbnail is used only when it is non-null and non-empty. For example, a
            // selectedThumb of "" falls back to localSelectRes. With a null imageLoadProvider,
            // loadImage does nothing and the icon keeps its previous image.
            if (data.effect.selectedThumb?.isNotEmpty() == true) {
                (itemView.findViewById<FaceEffectItemView>(R.id.I1)).loadImage(
                    imageLoadProvider, data.effect.selectedThumb ?: ""
                )
            } else {
                (itemView.findViewById<FaceEffectItemView>(R.id.I1)).setIconRes(data.effect.localSelectRes)
            }
        } else {
            if (data.effect.normalThumb?.isNotEmpty() == true) {
                (itemView.findViewById<FaceEffectItemView>(R.id.I1)).loadImage(
                    imageLoadProvider, data.effect.normalThumb ?: ""
                )
            } else {
                (itemView.findViewById<FaceEffectItemView>(R.id.I1)).setIconRes(data.effect.localRes)
            }
        }

    }

    private fun bindTopicItem(data: IFaceItem.TopicEffectItem) {
        // Only topic rows set the view tag to TAG; beauty binding neither sets nor clears it.
        itemView.tag = TAG
        itemView.findViewById<FaceEffectItemView>(R.id.I1).also {
            val mode = componentContext?.commonService?.commonDataService?.channelConfig?.beautyItemTitleShowMode
            it.setShapeTitleShowMode(mode?.mapToShapeTitleMode())
        }.updateSelection(data.isSelected, resourceAdapter)

        (itemView.findViewById<FaceEffectItemView>(R.id.I1)).name = data.effect.name
        if (data.isSelectedFlag) {
            if (data.effect.selectedThumb?.isNotEmpty() == true) {
                (itemView.findViewById<FaceEffectItemView>(R.id.I1)).loadImage(
                    imageLoadProvider, data.effect.selectedThumb ?: ""
                )
            } else {
                (itemView.findViewById<FaceEffectItemView>(R.id.I1)).setIconRes(data.effect.localSelectRes)
            }
        } else {
            if (data.effect.normalThumb?.isNotEmpty() == true) {
                (itemView.findViewById<FaceEffectItemView>(R.id.I1)).loadImage(
                    imageLoadProvider, data.effect.normalThumb ?: ""
                )
            } else {
                (itemView.findViewById<FaceEffectItemView>(R.id.I1)).setIconRes(data.effect.localRes)
            }
        }
    }

    companion object {
        private const val TAG = "FaceAdjustListViewHolder"

        /**
         * The constructor is private, so this is the only way to build the holder.
         */
        fun create(viewGroup: ViewGroup, componentContext: BeautyComponentContext?): FaceAdjustListViewHolder {
            val inflater = LayoutInflater.from(viewGroup.context)
            val view = inflater.inflate(R.layout.R, viewGroup, false)
            // In fixed mode, 58.dpToPx() turns 58 dp into pixels, for example 174 px at density
            // 3.0. This matches the 58dp title width that FaceEffectItemView applies in
            // WidthExactly mode. The cast relies on viewGroup being a RecyclerView, whose
            // generated params are RecyclerView.LayoutParams.
            if (getCommonSingleService().isFixedItemWidth()) {
                val layoutParams = view.layoutParams as RecyclerView.LayoutParams
                layoutParams.width = 58.dpToPx()
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.setMarginStartCompat(0)
                // Assigning the params back makes the view request a new layout with the changed
                // size.
                view.layoutParams = layoutParams
            } else {
                val layoutParams = view.layoutParams
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                view.layoutParams = layoutParams
            }
            return FaceAdjustListViewHolder(view, componentContext)
        }
    }
}
