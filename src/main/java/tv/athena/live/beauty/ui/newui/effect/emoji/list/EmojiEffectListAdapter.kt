/*
 * Shows a list of effect items, binding each row through EmojiEffectViewHolder, and reports taps
 * to a listener set by setItemClick. The list stays null until setItems runs, so the adapter has
 * no rows before then. setItems starts a download check on every item. updateMakeUpState changes
 * each item's isEnabled flag, and every change is followed by a full rebind with
 * notifyDataSetChanged.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji.list

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.ui.business.effect.data.EffectItem
import tv.athena.live.beauty.ui.newui.effect.selectEffectById

class EmojiEffectListAdapter(private val componentContext: BeautyComponentContext?) :
    RecyclerView.Adapter<EmojiEffectViewHolder>() {
    private var items: List<EffectItem>? = null
    private var itemClickListener: (EffectItem, Int) -> Unit = { _, _ -> }

    fun getItems(): List<EffectItem>? = items

    /**
     * Makeup items take their enabled state from the flag, and every other item is set back to
     * enabled. A false value from an earlier call therefore only stays on makeup items, and the
     * holder reads this flag to grey out the thumbnail.
     */
    fun updateMakeUpState(enableUseMakeUp: Boolean) {
        items?.forEach {
            if (it.effect.isMakeUpType) {
                it.isEnabled = enableUseMakeUp
            } else {
                it.isEnabled = true
            }
        }
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<EffectItem>) {
        this.items = items

        if (items.isNotEmpty()) {
            this.items?.forEach {
                it.checkDownload(EffectCacheType.SpecialEffect, true)
            }
        }
        notifyDataSetChanged()
    }

    fun setItemClick(itemClick: (EffectItem, Int) -> Unit) {
        this.itemClickListener = itemClick
    }

    @SuppressLint("NotifyDataSetChanged")
    fun highlightEffect(effectId: Int) {
        items?.let { this.selectEffectById(effectId, it) }
    }

    override fun getItemCount(): Int {
        // A null list, before setItems is called, gives zero rows.
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: EmojiEffectViewHolder, position: Int) {
        items?.get(position)?.let { item ->
            holder.bind(item)
            // The position passed to the listener is the one in use when the row was bound; each
            // change to the list rebinds every row, which refreshes it.
            holder.itemView.setOnClickListener { itemClickListener.invoke(item, position) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiEffectViewHolder {
        return EmojiEffectViewHolder.create(parent, componentContext)
    }
}
