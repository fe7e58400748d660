/*
 * Binds the intelligent-shape entry of the face-adjust list. create() inflates layout S and sizes
 * it for the current orientation, and bind() forwards only IntelligentShapeEffectItem to
 * bindIntelligentShape. That method dims the row from the live status and fills the
 * FaceEffectItemView J1 through handleIntelligent. It then applies selection styling and the
 * channel's title mode. handleIntelligent loads the selected or normal thumbnail over a cached
 * placeholder and toggles H1 and e2 from the item's download state.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.channel.mapToShapeTitleMode
import tv.athena.live.beauty.core.framewrok.EntShowLiveStage
import tv.athena.live.beauty.ui.bridge.getAppRuntime
import tv.athena.live.beauty.ui.business.effect.data.DownLoadType
import tv.athena.live.beauty.ui.newui.utils.dpToPx
import tv.athena.live.beauty.ui.newui.utils.setMarginStartCompat
import tv.athena.live.beauty.ui.newui.utils.setViewGone
import tv.athena.live.beauty.ui.newui.utils.setViewVisible
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.component.common.commonDataService
import tv.athena.live.beauty.component.common.imageLoadProvider
import tv.athena.live.beauty.component.common.liveStatusService
import tv.athena.live.beauty.component.common.resourceAdapter

/** 智能塑形
 */
internal class IntelligentShapeViewHolder private constructor(
    val rootView: View,
    componentContext: BeautyComponentContext?,
) : IFaceItemViewHolder(rootView, componentContext) {

    /**
     * Resolved once per holder, and null when componentContext or its commonService is null; a
     * null value is passed on as it is.
     */
    private val resourceAdapter = componentContext?.commonService?.resourceAdapter

    private val imageLoadProvider = componentContext?.commonService?.imageLoadProvider

    /**
     * Only the current values of its flows are read, at bind time.
     */
    private val liveStatusService = componentContext?.commonService?.liveStatusService

    private fun handleIntelligent(
        view: FaceEffectItemView,
        data: IFaceItem.IntelligentShapeEffectItem,
    ) {
        LogWrapper.info(TAG, "handleIntelligent: $data, viewSize=${itemView.width}, ${itemView.height}")
        view.name = data.effect.name
        // The placeholder is looked up by effect id and selection state, so one effect can get
        // different drawables when selected and unselected.
        val placeholderDrawable = FaceSimpleIconCacheManage.getDrawable(data.effect.id, data.isSelected)
        if (data.isSelected) {
            // A missing thumbnail URL becomes an empty string rather than null, and the cached
            // placeholder is still supplied.
            view.loadImageWithPlaceholder(imageLoadProvider, data.effect.selectedThumb ?: "", placeholderDrawable)
        } else {
            view.loadImageWithPlaceholder(imageLoadProvider, data.effect.normalThumb ?: "", placeholderDrawable)
        }
        // checkDownload() runs before downloadState is read, so the branch below sees whatever
        // state that call leaves.
        data.checkDownload()
        // Each branch sets both H1 and e2, so a recycled row keeps nothing from its previous item:
        // UnDownLoad shows only H1, DownLoading shows only e2, and IsDownLoaded hides both.
        when (data.downloadState) {
            DownLoadType.UnDownLoad -> {
                (itemView.findViewById<ImageView>(R.id.H1)).setViewVisible()
                (itemView.findViewById<ProgressBar>(R.id.e2)).setViewGone()
            }

            DownLoadType.DownLoading -> {
                (itemView.findViewById<ImageView>(R.id.H1)).setViewGone()
                (itemView.findViewById<ProgressBar>(R.id.e2)).setViewVisible()
            }

            DownLoadType.IsDownLoaded -> {
                (itemView.findViewById<ImageView>(R.id.H1)).setViewGone()
                (itemView.findViewById<ProgressBar>(R.id.e2)).setViewGone()
            }

        }
    }

    override fun bind(item: IFaceItem) {
        // Items of any other type are ignored and leave the row as it was.
        if (item is IFaceItem.IntelligentShapeEffectItem) {
            bindIntelligentShape(item)
        }
    }

    fun bindIntelligentShape(data: IFaceItem.IntelligentShapeEffectItem) {
        itemView.tag = TAG

        // A null service or flow counts as not live, and the value is a snapshot, so a later
        // change appears only after the row is bound again.
        val isLive = liveStatusService?.streamingFlow?.value ?: false
        if (isLive) {
            itemView.alpha = 0.2f
        } else {
            itemView.alpha = 1.0f
        }

        // This runs last, so it sets the final alpha: a live stream or an OnAir stage gives 0.2,
        // anything else gives 1.0.
        val stage = liveStatusService?.liveStageFlow?.value
        if (isLive || stage is EntShowLiveStage.OnAir) {
            itemView.alpha = 0.2f
        } else {
            itemView.alpha = 1.0f
        }

        val view = itemView.findViewById<FaceEffectItemView>(R.id.J1)
        handleIntelligent(view, data)
        // Selection styling comes after handleIntelligent has set the name and image.
        view.updateSelection(data.isSelected, resourceAdapter)
        // A null anywhere along this chain yields a null title mode, which is passed to the view
        // unchanged.
        val title = componentContext?.commonService?.commonDataService?.channelConfig?.beautyItemTitleShowMode?.mapToShapeTitleMode()
        view.setShapeTitleShowMode(title)
    }

    companion object {
        private const val TAG = "IntelligentShapeViewHolder"

        fun create(viewGroup: ViewGroup, componentContext: BeautyComponentContext?): IntelligentShapeViewHolder {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.S, viewGroup, false)
            // Landscape fixes the row at 58 dp wide with no start margin; the cast needs the
            // parent to hand out RecyclerView.LayoutParams when inflating with attachToRoot false.
            if (getAppRuntime().isLandscape()) {
                view.layoutParams = (view.layoutParams as RecyclerView.LayoutParams).apply {
                    width = 58.dpToPx()
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    setMarginStartCompat(0)
                }
            } else {
                // Portrait keeps the inflated params and makes them wrap content in both
                // directions.
                view.layoutParams = view.layoutParams.apply {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
            return IntelligentShapeViewHolder(view, componentContext)
        }
    }

}
