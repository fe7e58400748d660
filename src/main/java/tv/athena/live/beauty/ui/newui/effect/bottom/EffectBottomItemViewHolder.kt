/*
 * Draws one bottom-bar row and schedules its bubble tip. bindItem sets the icon and label, styles
 * the row as enabled or disabled, and syncs the red point. For "effect" or "matting" rows it posts
 * a tip request 200 ms later through the shared BottomBeautyTipUtil. That util's flags and
 * preference keys keep repeated binds from showing a tip twice.
 */
package tv.athena.live.beauty.ui.newui.effect.bottom

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.ui.bottom.R
import tv.athena.live.beauty.ui.newui.effect.setImageSaturationEnabled
import tv.athena.live.beauty.ui.newui.effect.widget.RedPointLinearLayout

class EffectBottomItemViewHolder(itemView: View, private val bottomBeautyTip: BottomBeautyTipUtil): RecyclerView.ViewHolder(itemView) {
    fun bindItem(item: EffectBottomItem) {
        itemView.findViewById<ImageView>(R.id.w1).setImageResource(item.icon)
        itemView.findViewById<TextView>(R.id.x1).text = item.name
        // Enabled rows get full opacity, a saturated icon and brighter label text; disabled rows
        // drop the icon to 0.4 alpha, desaturate it and use dimmer text.
        if (item.isEnable) {
            itemView.findViewById<ImageView>(R.id.w1).setImageSaturationEnabled(true)
            itemView.findViewById<TextView>(R.id.x1).setTextColor(Color.parseColor("#E6FFFFFF"))
            itemView.findViewById<ImageView>(R.id.w1).alpha = 1.0f
        } else {
            itemView.findViewById<ImageView>(R.id.w1).alpha = 0.4f
            itemView.findViewById<ImageView>(R.id.w1).setImageSaturationEnabled(false)
            itemView.findViewById<TextView>(R.id.x1).setTextColor(Color.parseColor("#99FFFFFF"))
        }
        val layout = itemView as? RedPointLinearLayout
        // Invalidates only when the red point state changes, and only for RedPointLinearLayout
        // rows.
        if (layout != null && layout.needShowRedPoint != item.needShowRedPoint) {
            layout.needShowRedPoint = item.needShowRedPoint
            layout.invalidate()
        }

        if (item.sbField == "effect") {
            // The delayed call anchors the tip on the whole row view rather than the icon.
            itemView.postDelayed({
                showEmojiMergeTipOn(this)
            }, 200)
        }
        if (item.sbField == "matting") {
            itemView.postDelayed({
                showGreenMattingTipOn(this)
            }, 200)
        }
    }

    companion object {
        private fun showEmojiMergeTipOn(holder: EffectBottomItemViewHolder) {
            val context = holder.itemView.context
            holder.bottomBeautyTip.showEmojiMergeTip(context, holder.itemView)
        }

        private fun showGreenMattingTipOn(holder: EffectBottomItemViewHolder) {
            val context = holder.itemView.context
            holder.bottomBeautyTip.showGreenMattingTip(context, holder.itemView)
        }
    }
}
