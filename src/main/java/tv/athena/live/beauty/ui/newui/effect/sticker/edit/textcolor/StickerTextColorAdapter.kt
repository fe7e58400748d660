/*
 * Shows colour pairs as circle swatches in a RecyclerView and keeps a single selection. A click
 * clears isSelected on every item, marks the clicked one, refreshes the whole list, then hands its
 * colour pair to the listener. Selection lives on the Item objects passed to setItems, so a caller
 * keeping that list sees the same flags.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.component.sticker.R
import tv.athena.live.beauty.ui.newui.utils.dpToPx

class StickerTextColorAdapter : RecyclerView.Adapter<StickerTextColorAdapter.StickerTextColorViewHolder>() {
    private var items: List<Item>? = null
    private var itemClickListener: (StickerTextColor) -> Unit = {}

    /**
     * Nothing is bound while items is null; each bind attaches a fresh click listener that
     * captures the Item at that position.
     */
    override fun onBindViewHolder(holder: StickerTextColorViewHolder, pos: Int) {
        items?.get(pos)?.let { item ->
            holder.bind(item)
            holder.itemView.setOnClickListener {
                items?.forEach { it.isSelected = false }
                item.isSelected = true
                // A full refresh is needed because the previously selected row, wherever it is,
                // must also shrink and drop its ring.
                notifyDataSetChanged()
                itemClickListener.invoke(item.color)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerTextColorViewHolder {
        return StickerTextColorViewHolder.create(parent)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    fun setItems(items: List<Item>) {
        this.items = items
        this.notifyDataSetChanged()
    }

    fun setItemClickListener(itemClick: (StickerTextColor) -> Unit) {
        this.itemClickListener = itemClick
    }

    class Item(val color: StickerTextColor) {
        var isSelected = false
    }

    class StickerTextColorViewHolder private constructor(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: Item) {
            itemView.apply {
                val view: CircleStrokeView = findViewById(R.id.F1)
                val textColor = item.color
                // parseColor throws IllegalArgumentException for a string it cannot parse, so a
                // malformed colour fails during binding.
                view.outlineColor = Color.parseColor(textColor.outline)
                view.solidColor = Color.parseColor(textColor.textColor)
                // The selected color is shown larger, with a white ring
                if (item.isSelected) {
                    view.showStroke = true
                    // Reassigning the mutated params makes the swatch request a new layout at its
                    // new size.
                    findViewById<CircleStrokeView>(R.id.F1).layoutParams = view.layoutParams.apply {
                        width = dpToPx(32)
                        height = dpToPx(32)
                    }
                } else {
                    view.showStroke = false
                    findViewById<CircleStrokeView>(R.id.F1).layoutParams = view.layoutParams.apply {
                        width = dpToPx(26)
                        height = dpToPx(26)
                    }
                }
            }
        }

        companion object {

            fun create(viewGroup: ViewGroup): StickerTextColorViewHolder {
                val inflate = LayoutInflater.from(viewGroup.context).inflate(R.layout.K, viewGroup, false)
                return StickerTextColorViewHolder(inflate)
            }
        }
    }
}
