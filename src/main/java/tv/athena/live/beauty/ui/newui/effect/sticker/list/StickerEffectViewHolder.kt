/*
 * View holder for one sticker cell, inflated from R.layout.J, that draws an EffectItem's
 * thumbnail, selection background and download state. bind loads the thumbnail through the image
 * load provider from the component context, sets or clears the R.drawable.T0 background, runs the
 * item's download check for its sticker cache type, and then shows the u1 image or D1 progress bar
 * from downLoadType. If the context or provider is null only the thumbnail load is skipped.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.imageLoadProvider
import tv.athena.live.beauty.component.sticker.R
import tv.athena.live.beauty.core.api.IImageLoadProvider
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.ui.business.effect.data.DownLoadType
import tv.athena.live.beauty.ui.business.effect.data.EffectItem
import tv.athena.live.beauty.ui.business.effect.data.isTextSticker
import tv.athena.live.beauty.ui.newui.utils.setViewGone
import tv.athena.live.beauty.ui.newui.utils.setViewVisible

class StickerEffectViewHolder private constructor(
    view: View,
    private val componentContext: BeautyComponentContext?
) :
    RecyclerView.ViewHolder(view) {

    companion object {
        fun create(viewGroup: ViewGroup, componentContext: BeautyComponentContext?): StickerEffectViewHolder {
            // attachToRoot is false because RecyclerView attaches item views itself.
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.J, viewGroup, false)
            return StickerEffectViewHolder(view, componentContext)
        }
    }

    /**
     * Resolved once per holder; null when componentContext or its commonService is null.
     */
    private val imageLoadProvider: IImageLoadProvider? = componentContext?.commonService?.imageLoadProvider

    fun bind(data: EffectItem) {
        imageLoadProvider?.load(data.effect.thumb, itemView.findViewById<RoundedImageView>(R.id.T1))
        if (data.isSelected) {
            itemView.findViewById<FrameLayout>(R.id.U1).setBackgroundResource(R.drawable.T0)
        } else {
            // Cleared explicitly because a recycled holder may still carry the selected
            // background.
            itemView.findViewById<FrameLayout>(R.id.U1).background = null
        }
        if (data.effect.isTextSticker()) {
            data.checkDownload(EffectCacheType.TextSticker)
        } else {
            data.checkDownload(EffectCacheType.ImageSticker)
        }

        // Read after checkDownload, so it reflects any state that call leaves; any other value
        // leaves both views as an earlier bind set them.
        when (data.downLoadType) {
            DownLoadType.UnDownLoad -> {
                itemView.findViewById<ImageView>(R.id.u1).setViewVisible()
                itemView.findViewById<ProgressBar>(R.id.D1).setViewGone()
            }
            DownLoadType.DownLoading -> {
                itemView.findViewById<ImageView>(R.id.u1).setViewGone()
                itemView.findViewById<ProgressBar>(R.id.D1).setViewVisible()
            }
            DownLoadType.IsDownLoaded -> {
                itemView.findViewById<ImageView>(R.id.u1).setViewGone()
                itemView.findViewById<ProgressBar>(R.id.D1).setViewGone()
            }
            else -> {
            }
        }
    }
}
