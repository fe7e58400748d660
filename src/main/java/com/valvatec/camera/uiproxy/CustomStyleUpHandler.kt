/*
 * Draws the rows of a beauty effect list and wraps the list's own click. Each row shows the item's
 * name and its selected and enabled states. A click first runs the list's original handler through
 * wrapItemClick, then records the effect id under this handler's type in BeautyModifyStatus.
 */
package com.valvatec.camera.uiproxy

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yy.dorlania.R
import com.yy.dorlania.beauty.BeautyModifyStatus
import tv.athena.live.beauty.component.beauty.api.BeautyEffectCustomHandler
import tv.athena.live.beauty.component.beauty.api.BeautyEffectItem

/**
 * The app's rows for the style-up (type 1) and filter (type 2) lists: a click applies the effect as the list
 * would, then records the chosen id under its type, which the preview's VIP notice watches.
 */
class CustomStyleUpHandler(private val type: Int) : BeautyEffectCustomHandler {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.custom_effect_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_custom_effect, parent, false))

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        item: BeautyEffectItem,
        position: Int,
        originalItemClick: (item: BeautyEffectItem, position: Int) -> Unit,
    ) {
        (holder as? Holder)?.name?.text = item.name
        // These are set even when the holder is not a Holder, in which case only the name is left
        // unset.
        holder.itemView.isSelected = item.isSelected
        holder.itemView.isEnabled = item.isEnable
        // Each bind sets a new listener, replacing any left from an earlier bind of a recycled
        // row, so a click always uses this item and position.
        holder.itemView.setOnClickListener { view ->
            wrapItemClick(originalItemClick, item, position, view)
            // An empty item is recorded as 0 rather than its effectId.
            BeautyModifyStatus.updateEffectId(type, if (item.isEmpty) 0 else item.effectId)
        }
    }

    companion object {
        @JvmStatic
        fun wrapItemClick(
            click: Function2<BeautyEffectItem, Int, Unit>,
            item: BeautyEffectItem,
            position: Int,
            view: View?
        ) {
            // Passes the same item and position on, so the row behaves as the list's own click
            // would.
            click.invoke(item, position)
        }
    }
}
