/*
 * Fills one filter cell from an `EffectItem`. `create` inflates either a landscape or a portrait
 * layout. `bind` forces the cell to wrap its content, then sets the thumbnail and title, the
 * selection background and the download indicators. Last, it sets the thumbnail saturation and the
 * title colour from the enabled and selected flags. Child views are looked up by id on every bind,
 * and the component context supplies the image loader, the resource adapter and the channel
 * config.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.filter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView

import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.api.IImageLoadProvider
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.ui.bridge.appRuntime
import tv.athena.live.beauty.ui.business.effect.data.DownLoadType
import tv.athena.live.beauty.ui.business.effect.data.EffectItem
import tv.athena.live.beauty.ui.newui.effect.applyTextColor
import tv.athena.live.beauty.ui.newui.effect.setImageSaturationEnabled
import tv.athena.live.beauty.ui.newui.utils.setViewGone
import tv.athena.live.beauty.ui.newui.utils.setViewVisible
import tv.athena.live.beauty.component.common.commonDataService
import tv.athena.live.beauty.component.common.resourceAdapter
import tv.athena.live.beauty.component.common.imageLoadProvider

/**
 * 滤镜 ViewHolder
 */
class FilterEffectViewHolder private constructor(
    view: View,
    private val componentContext: BeautyComponentContext?,
) :
    RecyclerView.ViewHolder(view) {
    /**
     * Null when the component context or its common service is absent; in that case the thumbnail
     * of a positive-id item is not loaded.
     */
    private val resourceAdapter = componentContext?.commonService?.resourceAdapter
    private val imageLoader: IImageLoadProvider? = componentContext?.commonService?.imageLoadProvider

    /**
     * Titles are hidden only when `hiddenFilterTitle` equals 1; a missing config or any other
     * value keeps them shown.
     */
    private fun isTitleHidden(): Boolean {
        return componentContext?.commonService?.commonDataService?.channelConfig?.hiddenFilterTitle == 1
    }

    fun bind(data: EffectItem) {
        with(itemView) {
            // The inflated parameters are overwritten with wrap_content for both width and height
            // on every bind, whatever the layout file declares. This assumes the parameters are
            // non-null, which holds because `create` inflates with the parent.
            val layoutParams = layoutParams
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            setLayoutParams(layoutParams)
            // An id of zero or below, for example 0 or -1, uses the built-in drawable and string
            // and never calls the image loader.
            if (data.effect.id <= 0) {
                // 非正 id：使用默认图标和标题
                findViewById<RoundedImageView>(R.id.W1).setImageResource(R.drawable.g1)
                if (isTitleHidden()) {
                    // Hiding is done by setting empty text, so the `TextView` stays in the layout
                    // and keeps its space.
                    findViewById<TextView>(R.id.Z1).text = ""
                } else {
                    findViewById<TextView>(R.id.Z1).text = context.getString(R.string.y1)
                }
            } else {
                imageLoader?.load(data.effect.thumb, findViewById<RoundedImageView>(R.id.W1))
                if (isTitleHidden()) {
                    findViewById<TextView>(R.id.Z1).text = ""
                } else {
                    findViewById<TextView>(R.id.Z1).text = data.effect.name
                }
            }
            if (data.isSelected) {
                findViewById<FrameLayout>(R.id.X1).setBackgroundResource(R.drawable.j1)
            } else {
                // The background is cleared when unselected so that a recycled cell does not keep
                // an earlier highlight.
                findViewById<FrameLayout>(R.id.X1).background = null
            }

            // Refreshes `downLoadType` just before the `when` reads it, so the indicators reflect
            // the current cache state.
            data.checkDownload(EffectCacheType.Filter)
            // Covers all three states: the download icon shows only for `UnDownLoad`, the progress
            // bar only for `DownLoading`, and neither shows once downloaded.
            when (data.downLoadType) {
                DownLoadType.UnDownLoad -> {
                    (findViewById<ImageView>(R.id.H1)).setViewVisible()
                    (findViewById<ProgressBar>(R.id.e2)).setViewGone()
                }

                DownLoadType.DownLoading -> {
                    (findViewById<ImageView>(R.id.H1)).setViewGone()
                    (findViewById<ProgressBar>(R.id.e2)).setViewVisible()
                }

                DownLoadType.IsDownLoaded -> {
                    (findViewById<ImageView>(R.id.H1)).setViewGone()
                    (findViewById<ProgressBar>(R.id.e2)).setViewGone()
                }
            }
            // An invalid item hides the download icon whatever its state, while the progress bar
            // keeps the visibility set above.
            if (data.isInvalid) {
                (findViewById<ImageView>(R.id.H1)).setViewGone()
            }

            // Saturation and text colour are applied after the selection step; the title colour
            // depends on both the enabled and the selected flag.
            findViewById<RoundedImageView>(R.id.W1).setImageSaturationEnabled(data.isEnabled)
            findViewById<TextView>(R.id.Z1).applyTextColor(data.isEnabled, data.isSelected, resourceAdapter)
        }
    }

    companion object {

        fun create(
            viewGroup: ViewGroup,
            componentContext: BeautyComponentContext?,
        ): FilterEffectViewHolder {
            // The layout is chosen once, at creation, from the orientation reported at that time.
            val itemView =
                if(appRuntime.isLandScape()) {
                    LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.Y, viewGroup, false)
                } else {
                    LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.X, viewGroup, false)
                }
            return FilterEffectViewHolder(itemView, componentContext)
        }
    }
}
