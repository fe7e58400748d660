/*
 * Draws one effect tile, which is one of three kinds: the local add button of the "mine" list, a
 * "mine" item, or a regular effect. A regular effect shows a thumbnail, selection frame, landscape
 * dimming, download state, desaturation and a video badge. bind checks the item's runtime type in
 * that order and returns after the first path that applies. Each path sets its indicator views
 * explicitly because a holder can be reused for another kind. The image, effect-data and
 * live-status services come from the optional context. With no context, no thumbnail loads and the
 * tile counts as portrait.
 */
package tv.athena.live.beauty.ui.matting.view.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.matting.R
import tv.athena.live.beauty.component.matting.utils.isVideoFile
import tv.athena.live.beauty.core.api.IImageLoadProvider
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.core.framewrok.ILiveStatusService
import tv.athena.live.beauty.ui.matting.model.DownLoadType
import tv.athena.live.beauty.ui.matting.model.MattingItem
import tv.athena.live.beauty.ui.matting.model.MineItemState
import tv.athena.live.beauty.ui.matting.model.MineMattingItem
import tv.athena.live.beauty.ui.newui.effect.setImageSaturationEnabled
import tv.athena.live.beauty.ui.newui.utils.setViewGone
import tv.athena.live.beauty.ui.newui.utils.setViewVisible
import tv.athena.live.beauty.utils.EffectUtils
import tv.athena.live.beauty.utils.isMattingBgVideoRes
import tv.athena.live.beauty.component.common.imageLoadProvider
import tv.athena.live.beauty.component.common.liveStatusService

/**
 * Only create builds instances.
 */
class MattingEffectViewHolder private constructor(
    itemView: View,
    private val componentContext: BeautyComponentContext?
) : RecyclerView.ViewHolder(itemView) {

    private fun getEffectDataApi(): ICoreEffectDataApi? {
        return componentContext?.coreEffectDataApi
    }

    private fun getImageLoadProvider(): IImageLoadProvider? {
        return componentContext?.commonService?.imageLoadProvider
    }

    private fun getLiveStatusService(): ILiveStatusService? {
        return componentContext?.commonService?.liveStatusService
    }

    fun bind(data: MattingItem) {
        // "我的"本地添加按钮特殊处理
        (data as? MineMattingItem)?.let {
            if (it.localMineAddButton) {
                resetMineItemViews(it)
                return
            }
        }

        (data as? MineMattingItem)?.let {
            bindMineItem(it)
            return
        }

        getImageLoadProvider()?.load(data.effect.thumb, itemView.findViewById<RoundedImageView>(R.id.B1))

        if (data.selected) {
            itemView.findViewById<FrameLayout>(R.id.C1).setBackgroundResource(R.drawable.T0)
        } else {
            itemView.findViewById<FrameLayout>(R.id.C1).background = null
        }

        // Landscape only when the status flow holds true; a missing service or value counts as
        // portrait. In portrait the alpha is reset to 1.0.
        val isLandScape = getLiveStatusService()?.isLandscapeFlow?.value == true
        if (isLandScape) {
            // In landscape, an effect that EffectUtils does not report as landscape-capable is
            // dimmed to 0.2 alpha.
            if (!EffectUtils.isSupportLandscape(getEffectDataApi(), data.effect.id)) {
                itemView.findViewById<FrameLayout>(R.id.C1).alpha = 0.2f
            } else {
                itemView.findViewById<FrameLayout>(R.id.C1).alpha = 1.0f
            }
        } else {
            itemView.findViewById<FrameLayout>(R.id.C1).alpha = 1.0f
        }

        // Updates downLoadType before the when reads it. A state other than the three listed
        // leaves both indicators as they were.
        data.checkHasDownLoad()
        when (data.downLoadType) {
            DownLoadType.UnDownLoad -> {
                itemView.findViewById<ImageView>(R.id.w1).setViewVisible()
                itemView.findViewById<ProgressBar>(R.id.S1).setViewGone()
            }
            DownLoadType.DownLoading -> {
                itemView.findViewById<ImageView>(R.id.w1).setViewGone()
                itemView.findViewById<ProgressBar>(R.id.S1).setViewVisible()
            }
            DownLoadType.IsDownLoaded -> {
                itemView.findViewById<ImageView>(R.id.w1).setViewGone()
                itemView.findViewById<ProgressBar>(R.id.S1).setViewGone()
            }
            else -> {}
        }

        // Saturation follows ready, which the adapter's applyMakeUpState sets to false for makeup
        // effects when makeup is disabled.
        itemView.findViewById<RoundedImageView>(R.id.B1).setImageSaturationEnabled(data.ready)

        // Regular effects get the video badge from the effect's resource check. "Mine" items
        // instead check whether the url is a video file.
        if (data.effect.isMattingBgVideoRes()) {
            itemView.findViewById<ImageView>(R.id.v1).setViewVisible()
        } else {
            itemView.findViewById<ImageView>(R.id.v1).setViewGone()
        }
    }

    private fun bindMineItem(data: MineMattingItem) {
        // "Mine" items never show the download icon, and here the progress bar stands for the
        // uploading state.
        itemView.findViewById<ImageView>(R.id.w1).setViewGone()
        if (data.state == MineItemState.UPLOADING) {
            itemView.findViewById<ProgressBar>(R.id.S1).setViewVisible()
        } else {
            itemView.findViewById<ProgressBar>(R.id.S1).setViewGone()
        }

        // Only the auditing state shows the status text, which comes from a string resource.
        if (data.state == MineItemState.AUDITING) {
            itemView.findViewById<TextView>(R.id.P1).setText(R.string.C0)
            itemView.findViewById<TextView>(R.id.P1).setViewVisible()
        } else {
            itemView.findViewById<TextView>(R.id.P1).setViewGone()
        }

        if (data.selected) {
            itemView.findViewById<FrameLayout>(R.id.C1).setBackgroundResource(R.drawable.T0)
        } else {
            itemView.findViewById<FrameLayout>(R.id.C1).background = null
        }

        if (data.effect.url.isVideoFile()) {
            itemView.findViewById<ImageView>(R.id.v1).setViewVisible()
        } else {
            itemView.findViewById<ImageView>(R.id.v1).setViewGone()
        }

        // Alpha and background are reset because this holder may last have shown a dimmed tile or
        // the add button. The add button's background drawable would otherwise stay behind the
        // thumbnail.
        itemView.findViewById<FrameLayout>(R.id.C1).alpha = 1.0f
        itemView.findViewById<RoundedImageView>(R.id.B1).background = null
        getImageLoadProvider()?.loadThumbnail(data.effect.url, itemView.findViewById<RoundedImageView>(R.id.B1))
    }

    private fun resetMineItemViews(data: MineMattingItem) {
        // A disabled add button is dimmed to 0.2 alpha. Its image is cleared and a background
        // drawable is shown instead.
        itemView.findViewById<FrameLayout>(R.id.C1).alpha = if (data.addButtonDisable) 0.2f else 1.0f
        itemView.findViewById<FrameLayout>(R.id.C1).background = null
        itemView.findViewById<TextView>(R.id.P1).setViewGone()
        itemView.findViewById<ImageView>(R.id.w1).setViewGone()
        itemView.findViewById<ProgressBar>(R.id.S1).setViewGone()
        itemView.findViewById<ImageView>(R.id.v1).setViewGone()
        itemView.findViewById<RoundedImageView>(R.id.B1).setImageBitmap(null)
        itemView.findViewById<RoundedImageView>(R.id.B1).setBackgroundResource(R.drawable.t1)
    }

    companion object {
        const val TAG = "MattingEffectViewHolder"

        /**
         * Inflates the tile layout without attaching it to the parent and passes the possibly null
         * context through.
         */
        fun create(parent: ViewGroup, componentContext: BeautyComponentContext?): MattingEffectViewHolder =
            MattingEffectViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.N, parent, false),
                componentContext
            )
    }
}
