/*
 * RecyclerView adapter that shows sticker EffectItem entries, keeps a selection flag on each item
 * and passes taps to a callback. setItems stores the list, runs a forced download check on every
 * item with the text or image sticker cache type, and redraws. The selection methods rewrite
 * isSelected on the held items, then redraw the whole list, which StickerEffectViewHolder draws
 * from those fields. Until setItems runs the list is null, so the count is zero and the selection
 * methods do nothing.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.list

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.ui.business.effect.data.EffectItem
import tv.athena.live.beauty.ui.business.effect.data.StickerEffect
import tv.athena.live.beauty.ui.business.effect.data.isTextSticker

class StickerEffectListAdapter(
    private val componentContext: BeautyComponentContext?
) : RecyclerView.Adapter<StickerEffectViewHolder>() {

    /**
     * Held by reference, not copied, so the isSelected writes below change the same EffectItem
     * objects the caller passed in.
     */
    private var items: List<EffectItem>? = null

    @SuppressLint("NotifyDataSetChanged")
    fun updateSelection(effectIds: List<StickerEffect>) {
        // Multi-select: an item ends up selected exactly when some entry has an effectId equal to
        // item.effect.id, so an empty list clears all; e.g. ids 3 and 7 select those two items
        // only.
        items?.let {
            it.forEach { item ->
                item.isSelected = effectIds.find { e -> e.effectId == item.effect.id } != null

            }
            notifyDataSetChanged()
        }
    }

    private var itemClick: (EffectItem, Int) -> Unit = { _, _ -> }

    @SuppressLint("NotifyDataSetChanged")
    fun selectEffect(effectId: Int) {
        // Single-select: every flag is cleared first, so an unknown id leaves nothing selected.
        items?.let { list ->
            list.forEach {
                it.isSelected = false
            }
            list.find { it.effect.id == effectId }?.let { item ->
                if (item.isSelected.not()) {
                    item.isSelected = true
                }
            }
            notifyDataSetChanged()
        }
    }

    fun clearSelection() {
        items?.let {
            it.forEach { item ->
                item.isSelected = false
            }
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: StickerEffectViewHolder, pos: Int) {
        items?.let {
            val item = it[pos]
            holder.bind(item)
            // Captures this bind's item and position, but reads itemClick at tap time, so a
            // listener set later still applies.
            holder.itemView.setOnClickListener { v ->
                itemClick(item, pos)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerEffectViewHolder {
        return StickerEffectViewHolder.create(parent, componentContext)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<EffectItem>) {
        this.items = items
        if (items.isNotEmpty()) {
            items.iterator().asSequence().forEach { item ->
                if (item.effect.isTextSticker()) {
                    item.checkDownload(EffectCacheType.TextSticker, forceCheck = true, ignoreCheckUrl2 = true)
                } else {
                    item.checkDownload(EffectCacheType.ImageSticker, forceCheck = true, ignoreCheckUrl2 = true)
                }
            }
        }
        notifyDataSetChanged()
    }

    fun setItemClickListener(itemClick: (EffectItem, Int) -> Unit) {
        this.itemClick = itemClick
    }
}
