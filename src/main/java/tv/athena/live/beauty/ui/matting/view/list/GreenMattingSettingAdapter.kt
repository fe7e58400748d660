/*
 * Feeds a RecyclerView with green-matting setting rows and picks one of three row layouts from
 * each item's type. Every holder gets the same coroutine scope, component context and view model.
 * getItemViewType reports the item's type, and onCreateViewHolder then switches on that type.
 * setItems replaces the list and redraws every row.
 */
package tv.athena.live.beauty.ui.matting.view.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.component.matting.R
import tv.athena.live.beauty.ui.matting.model.greenmatting.AbstractGreenMattingSettingItem

class GreenMattingSettingAdapter(
    private val mScope: LifecycleCoroutineScope,
    private val beautyComponentContext: BeautyComponentContext? = null,
    private val componentViewModel: MattingComponentViewModel? = null
) : RecyclerView.Adapter<GreenMattingSettingViewHolder>() {

    /**
     * Starts empty, so getItemCount returns 0 until setItems is called.
     */
    private var items: List<AbstractGreenMattingSettingItem> = ArrayList()

    fun setItems(items: List<AbstractGreenMattingSettingItem>) {
        this.items = items
        // The whole list is redrawn because the new list can differ in length and in row types.
        // Without this, the RecyclerView keeps showing the old rows.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: GreenMattingSettingViewHolder, position: Int) {
        holder.bindItem(items[position])
    }

    override fun onCreateViewHolder(container: ViewGroup, type: Int): GreenMattingSettingViewHolder {
        // The type is the value getItemViewType returned for the position. TYPE_RETURN and
        // TYPE_SWITCH each get their own layout, and every other type falls back to the third
        // layout.
        return GreenMattingSettingViewHolder(mScope, beautyComponentContext, componentViewModel, when (type) {
            AbstractGreenMattingSettingItem.TYPE_RETURN ->
                LayoutInflater.from(container.context).inflate(R.layout.L, container, false)
            AbstractGreenMattingSettingItem.TYPE_SWITCH ->
                LayoutInflater.from(container.context).inflate(R.layout.M, container, false)
            else ->
                LayoutInflater.from(container.context).inflate(R.layout.K, container, false)
        })
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }
}
