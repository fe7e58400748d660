/*
 * Binds the first-level heading row of the shape panel. It picks layout U in landscape or T in
 * portrait when the holder is created. bindTopicGroup normally shows the item's title. In
 * portrait, when the channel config asks to hide the section, it hides the title instead and sets
 * a2 to 38 dp tall.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.ui.bridge.getAppRuntime
import tv.athena.live.beauty.ui.newui.utils.dpToPx
import tv.athena.live.beauty.ui.newui.utils.setViewGone
import tv.athena.live.beauty.ui.newui.utils.setViewVisible
import tv.athena.live.beauty.component.common.commonDataService

/**
 *  美型模块一级panel
 */
internal class TopicGroupViewHolder private constructor(view: View, componentContext: BeautyComponentContext?) : IFaceItemViewHolder(view, componentContext) {

    /**
     * Recomputed on every read. A hiddenShapeSectionName that converts to 1 gives true and one
     * that converts to 0 gives false. A missing context, service or config makes the comparison
     * null == 1, which gives false.
     */
    private val hideSection: Boolean // 是否隐藏一级panel
        get() {
            return componentContext?.commonService?.commonDataService?.channelConfig?.let {
                it.hiddenShapeSectionName.toInt()
            } == 1
        }

    override fun bind(item: IFaceItem) {
        if (item is IFaceItem.TopicGroupItem) {
            bindTopicGroup(item)
        }
    }

    fun bindTopicGroup(data: IFaceItem.TopicGroupItem) {
        itemView.tag = "TopicGroupViewHolder"
        val tvTitle = itemView.findViewById<TextView>(R.id.O1)
        // In landscape the title is always shown, whatever hideSection says.
        if (hideSection && !getAppRuntime().isLandscape()) {
            tvTitle.setViewGone()
            // a2 may be absent from the inflated layout, and then the height change is skipped.
            itemView.findViewById<View>(R.id.a2)?.let {
                val lp = it.layoutParams
                lp.height = 38.dpToPx()
                it.layoutParams = lp
            }
        } else {
            tvTitle.setViewVisible()
            tvTitle.text = data.title
        }
    }

    companion object {
        fun create(viewGroup: ViewGroup, componentContext: BeautyComponentContext?): TopicGroupViewHolder {
            // The layout is chosen only here, so a row switches layouts only through a newly
            // created holder.
            val view = if (getAppRuntime().isLandscape()) {
                LayoutInflater.from(viewGroup.context).inflate(R.layout.U, viewGroup, false)
            } else {
                LayoutInflater.from(viewGroup.context).inflate(R.layout.T, viewGroup, false)
            }
            return TopicGroupViewHolder(view, componentContext)
        }
    }
}
