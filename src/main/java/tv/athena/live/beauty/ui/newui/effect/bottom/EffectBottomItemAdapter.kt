/*
 * Binds the list of EffectBottomItem rows to view holders and hands each holder the shared tip
 * util. Row clicks are reported, with position and item, to a single replaceable callback.
 */
package tv.athena.live.beauty.ui.newui.effect.bottom

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.ui.bottom.R

class EffectBottomItemAdapter(private val bottomBeautyTip: BottomBeautyTipUtil) :
    RecyclerView.Adapter<EffectBottomItemViewHolder>() {

    fun setItemClickListener(itemClick: (Int, EffectBottomItem) -> Unit) {
        mItemClick = itemClick
    }

    /// 底部item数据源
    var items: List<EffectBottomItem> = emptyList()
        /**
         * Any assignment, even of the same list, redraws every row.
         */
        @SuppressLint("NotifyDataSetChanged")
        set(list) {
            field = list
            notifyDataSetChanged()
        }

    /**
     * No-op default, so clicks before setItemClickListener do nothing.
     */
    private var mItemClick: ((Int, EffectBottomItem) -> Unit) = { _, _ -> }

    private fun onItemClicked(position: Int, view:View) {
        mItemClick(position, items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectBottomItemViewHolder {
        val contentView =
            LayoutInflater.from(parent.context).inflate(R.layout.D, parent, false)
        return EffectBottomItemViewHolder(contentView, bottomBeautyTip)

    }


    override fun onBindViewHolder(holder: EffectBottomItemViewHolder, position: Int) {
        holder.bindItem(items[position])
        // The listener captures the bound position and reads items at click time.
        holder.itemView.setOnClickListener { onItemClicked(position, it) }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
