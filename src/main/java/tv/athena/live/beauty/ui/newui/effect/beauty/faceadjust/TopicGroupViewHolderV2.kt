/*
 * Binds the title row of a face-shape topic group. `create` inflates one of two layouts depending
 * on orientation. `bind` passes only `TopicGroupTitle` items to `updateTitle` and leaves the view
 * unchanged for any other item. `updateTitle` reads the channel config to set the title show mode,
 * then picks the label, icon, clickability and selection from the orientation and the panel
 * cache's toggle-adjust mode. The resource adapter taken from the component context is shared by
 * every selection update.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.channel.mapToShapeTitleMode
import tv.athena.live.beauty.ui.bridge.appRuntime
import tv.athena.live.beauty.ui.newui.utils.isRtlEnabled
import tv.athena.live.beauty.utils.safeContextWrapper
import tv.athena.live.beauty.component.common.commonDataService
import tv.athena.live.beauty.component.common.resourceAdapter

/**
 * 面部美型专题组 ViewHolder
 */
class TopicGroupViewHolderV2 private constructor(
    view: View,
    val viewModel : BeautyComponentViewModel?,
    componentContext: BeautyComponentContext?
) : IFaceItemViewHolder(view, componentContext) {

    /**
     * Null when the component context or its common service is null; it is still passed to
     * `updateSelection`, which receives it as is.
     */
    private val resourceAdapter = componentContext?.commonService?.resourceAdapter

    override fun bind(item: IFaceItem) {
        when (item) {
            is IFaceItem.TopicGroupTitle -> {
                updateTitle(item)
            }
            else -> {}
        }
    }

    fun updateTitle(data: IFaceItem.TopicGroupTitle) {
        itemView.tag = "TopicGroupViewHolderV2"
        // The tag is set before this cast, so a view that is not a `FaceEffectItemView` is only
        // tagged and keeps its old content.
        val iv = itemView as? FaceEffectItemView ?: return
        // Selection is reset to false first, and only the portrait non-toggle branch sets it again
        // from `data.isSelected`. In landscape or toggle mode the title therefore always shows as
        // unselected.
        iv.updateSelection(false, resourceAdapter)
        // 控制美型分组标题文字的显示/隐藏（响应 ShapeTitleShowMode）
        val showMode = componentContext?.commonService?.commonDataService?.channelConfig?.beautyItemTitleShowMode
            ?.mapToShapeTitleMode()
        iv.setShapeTitleShowMode(showMode)
        // Orientation is read again on every bind, so the branch here follows the current
        // orientation rather than the layout chosen in `create`.
        if (appRuntime.isLandScape()) {
            iv.isClickable = false
            iv.name = safeContextWrapper.getString(R.string.B1)
            iv.setIconRes(0)
        } else {
            iv.isClickable = true
            // In toggle-adjust mode the icon is rotated 180 degrees under RTL so it points the
            // other way. Both portrait branches set the rotation explicitly, so a recycled view
            // does not keep an earlier rotation.
            if (viewModel?.getPanelDialogCache()?.isToggleAdjustMode() == true) {
                iv.name = safeContextWrapper.getString(R.string.z1)
                iv.setIconRes(R.drawable.n1)
                if(isRtlEnabled()) {
                    iv.setIconRotation(180f)
                } else {
                    iv.setIconRotation(0f)
                }
            } else {
                iv.name = safeContextWrapper.getString(R.string.B1)
                iv.setIconRes(R.drawable.X0)
                iv.updateSelection(data.isSelected, resourceAdapter)
                iv.setIconRotation(0f)
            }
        }
        (itemView as? TextView)?.text = safeContextWrapper.getString(R.string.B1)
    }

    companion object {
        fun create(viewGroup: ViewGroup,
                   componentViewModel: BeautyComponentViewModel?,
                   componentContext: BeautyComponentContext?): TopicGroupViewHolderV2 {
            // The layout is fixed when the holder is created; a later orientation change affects
            // only the branches in `updateTitle`.
            val itemView =
                if(appRuntime.isLandScape()) {
                    LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.W, viewGroup, false)
                } else {
                    LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.V, viewGroup, false)
                }
            return TopicGroupViewHolderV2(itemView, componentViewModel, componentContext)
        }
    }
}
