/*
 * Binds a downloadable topic effect in the face-adjust list. It uses the same orientation sizing
 * as the intelligent-shape row, but layout b0. bind() passes only TopicEffectDownloadItem to
 * bindTopicDownload. That method fills the FaceEffectItemView I1 through handleDownload, then
 * applies selection styling and the channel's title mode.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.channel.mapToShapeTitleMode
import tv.athena.live.beauty.ui.bridge.getAppRuntime
import tv.athena.live.beauty.ui.newui.utils.dpToPx
import tv.athena.live.beauty.ui.newui.utils.setMarginStartCompat
import tv.athena.live.beauty.ui.newui.utils.setViewVisible
import tv.athena.live.beauty.component.common.commonDataService
import tv.athena.live.beauty.component.common.imageLoadProvider
import tv.athena.live.beauty.component.common.resourceAdapter

class TopicDownloadListViewHolder private constructor(view: View, componentContext: BeautyComponentContext?, ) : IFaceItemViewHolder(view, componentContext) {

    /**
     * Both services are null when componentContext or its commonService is null.
     */
    private val resourceAdapter = componentContext?.commonService?.resourceAdapter

    private val imageLoadProvider = componentContext?.commonService?.imageLoadProvider

    private fun handleDownload(view: FaceEffectItemView, data: IFaceItem.TopicEffectDownloadItem) {
        (itemView.findViewById<ConstraintLayout>(R.id.K1)).setViewVisible()

        view.name = data.effect.name
        // The thumbnail follows isSelfFlag, while the selection styling in bindTopicDownload
        // follows isSelected, so the two are read separately. No placeholder is given, and a null
        // URL becomes an empty string.
        if (data.isSelfFlag) {
            view.loadImage(imageLoadProvider, data.effect.selectedThumb ?: "")
        } else {
            view.loadImage(imageLoadProvider, data.effect.normalThumb ?: "")
        }

        // Called for its effect on the item; this holder reads no download state afterwards.
        data.checkDownload()
    }

    override fun bind(item: IFaceItem) {
        // Any other item type leaves the row untouched.
        if (item is IFaceItem.TopicEffectDownloadItem) {
            bindTopicDownload(item)
        }
    }

    fun bindTopicDownload(data: IFaceItem.TopicEffectDownloadItem) {
        itemView.tag = "TopicDownloadListViewHolder"
        val view = itemView.findViewById<FaceEffectItemView>(R.id.I1)
        handleDownload(view, data)
        view.updateSelection(data.isSelected, resourceAdapter)
        // A null anywhere along this chain gives a null title mode.
        val title = componentContext?.commonService?.commonDataService?.channelConfig?.beautyItemTitleShowMode?.mapToShapeTitleMode()
        view.setShapeTitleShowMode(title)
    }

    companion object {
        fun create(viewGroup: ViewGroup, componentContext: BeautyComponentContext?): TopicDownloadListViewHolder {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.b0, viewGroup, false)
            // Landscape pins the width to 58 dp and clears the start margin, relying on the parent
            // to supply RecyclerView.LayoutParams; portrait wraps both dimensions.
            if (getAppRuntime().isLandscape()) {
                view.layoutParams = (view.layoutParams as RecyclerView.LayoutParams).apply {
                    width = 58.dpToPx()
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    setMarginStartCompat(0)
                }
            } else {
                view.layoutParams = view.layoutParams.apply {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
            return TopicDownloadListViewHolder(view, componentContext)
        }
    }

}
