/*
 * Shows MattingItem effects and passes taps and long presses to callbacks that the host sets.
 * Selection and readiness flags are stored on the items themselves. selectEffect and
 * applyMakeUpState change those fields and then redraw every row. setItems runs a download check
 * on each item before the redraw. refreshItem redraws only the row whose effect id matches.
 */
package tv.athena.live.beauty.ui.matting.view.list

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.ui.matting.model.MattingItem

/**
 * 抠图效果列表用的适配器
 */
class MattingEffectListAdapter(
    private val componentContext: BeautyComponentContext?
) : RecyclerView.Adapter<MattingEffectViewHolder>() {

    /**
     * Null until setItems runs, and every reader treats null as an empty list.
     */
    private var items: List<MattingItem>? = null

    /**
     * Both defaults do nothing. The long-click default returns false, so the press is not consumed
     * until setItemLongClick replaces it.
     */
    private var itemClick: (MattingItem, Int) -> Unit = { _, _ -> }
    private var itemLongClick: (View, MattingItem, Int) -> Boolean = { _, _, _ -> false }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MattingEffectViewHolder = MattingEffectViewHolder.create(parent, componentContext)

    override fun getItemCount(): Int = items?.size ?: 0

    /**
     * 更新效果是否可用状态
     */
    fun applyMakeUpState(enableUseMakeUp: Boolean) {
        // Makeup-type effects follow the flag and all others are set ready. Passing false
        // therefore greys out only the makeup entries.
        items?.forEach {
            if (it.effect.isMakeUpType) {
                it.ready = enableUseMakeUp
            } else {
                it.ready = true
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Clears the selection on every item, then marks the first item whose effect id matches. An id
     * with no match leaves nothing selected. It works on whatever list it is given, not
     * necessarily the adapter's own.
     */
    fun selectEffect(effectId: Int, items: List<MattingItem>) {
        items.forEach {
            it.selected = false
        }
        items.firstOrNull { it.effect.id == effectId }?.let {
            if (!it.selected) {
                it.selected = true
            }
        }
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectEffectById(effectId: Int) {
        items?.let {
            selectEffect(effectId, it)
        }
    }

    fun getItems() = items

    override fun onBindViewHolder(holder: MattingEffectViewHolder, pos: Int) {
        items?.get(pos)?.let {
            holder.bind(it)
            // Listeners are set again on every bind, so a recycled holder reports the item and
            // position it was last bound with.
            holder.itemView.setOnClickListener { view -> dispatchItemClick(this, it, pos, view) }
            holder.itemView.setOnLongClickListener { view -> dispatchItemLongClick(this, it, pos, view) }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: List<MattingItem>) {
        items = list
        // Each item checks its download state with true. An empty list skips the check but still
        // triggers the redraw.
        if (list.isNotEmpty()) {
            items?.forEach {
                it.checkHasDownLoad(true)
            }
        }
        notifyDataSetChanged()
    }

    fun setItemClick(itemClick: (MattingItem, Int) -> Unit) {
        this.itemClick = itemClick
    }

    private fun dispatchItemClick(adapter: MattingEffectListAdapter, item: MattingItem, pos: Int, view: View) =
        adapter.itemClick(item, pos)

    fun setItemLongClick(itemClick: (View, MattingItem, Int) -> Boolean) {
        this.itemLongClick = itemClick
    }

    private fun dispatchItemLongClick(adapter: MattingEffectListAdapter, item: MattingItem, pos: Int, view: View): Boolean {
        return adapter.itemLongClick(view, item, pos)
    }

    fun refreshItem(targetItem: MattingItem) {
        items?.let { effects ->
            effects.withIndex().find {
                it.value.effect.id == targetItem.effect.id
            }?.let {
                notifyItemChanged(it.index)
            }
        }
    }
}
