/*
 * Shows a list of gesture effects and passes row clicks on to a callback set from outside.
 * setEffectItems stores the list, calls checkDownload on each item with the Gesture cache type,
 * and then redraws every row. Each bound row gets a click listener that goes through the
 * companion's onItemViewClick to the stored callback. clearSelection clears every item's selected
 * flag and redraws, while selectEffect hands the id and list to selectEffectById.
 */
package tv.athena.live.beauty.ui.newui.effect.gesture.list

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.ui.business.effect.data.EffectItem
import tv.athena.live.beauty.ui.newui.effect.selectEffectById

class GestureEffectListAdapter(private val componentContext: BeautyComponentContext?) :
    RecyclerView.Adapter<GestureEffectViewHolder>() {
    /**
     * Stays null until setEffectItems is called; getItemCount reports zero rows while it is null.
     */
    internal var effectItems: List<EffectItem>? = null
    /**
     * Defaults to a no-op, so clicks that happen before setItemClickListener is called do nothing.
     */
    private var itemClick: (EffectItem, Int) -> Unit = { _, _ -> }

    fun clearSelection() {
        effectItems?.forEach {
            it.isSelected = false
        }
        // Redraws everything so each visible row is bound again and loses its selected background.
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectEffect(effectId: Int) {
        effectItems?.let {
            // Does nothing while no list has been set.
            this.selectEffectById(effectId, it)
        }
    }

    override fun onBindViewHolder(holder: GestureEffectViewHolder, position: Int) {
        effectItems?.get(position)?.let {
            holder.bind(it)
            // The position is captured at bind time and passed to the callback unchanged.
            holder.itemView.setOnClickListener { view -> onItemViewClick(this, it, position, view) }
        }
    }

    override fun getItemCount(): Int {
        return effectItems?.size ?: 0
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GestureEffectViewHolder {
        return GestureEffectViewHolder.create(parent, componentContext)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setEffectItems(list: List<EffectItem>) {
        this.effectItems = list
        list?.let { items ->
            items.forEach { it.checkDownload(EffectCacheType.Gesture, true) }
        }
        // Redraws the whole list because the list object may have been replaced entirely.
        notifyDataSetChanged()
    }

    fun setItemClickListener(itemClick: (EffectItem, Int) -> Unit) {
        this.itemClick = itemClick
    }

    companion object {
        @JvmStatic
        fun onItemViewClick(
            adapter: GestureEffectListAdapter,
            item: EffectItem,
            pos: Int,
            view: View,
        ) {
            // Calls whatever callback was registered last.
            adapter.itemClick.invoke(item, pos)
        }
    }
}
