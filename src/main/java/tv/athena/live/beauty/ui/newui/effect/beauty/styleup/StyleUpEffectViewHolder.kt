/*
 * Binds one EffectItem into a style-up tile: thumbnail, title, selection frame, download indicator
 * and enabled look. create picks one of two layouts from the app's landscape state at the moment
 * the holder is built, so a holder keeps that layout after a rotation. A valid item gets its
 * thumbnail loaded and its name shown, while an invalid one shows a fixed image and string. The
 * channel config can blank the title in either case. The resource adapter and image loader are
 * read once, when the holder is made.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.styleup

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

class StyleUpEffectViewHolder private constructor(
    view: View,
    private val componentContext: BeautyComponentContext?
) : RecyclerView.ViewHolder(view) {
    /**
     * Either value is null when the context or its common service is. With a null loader, no
     * thumbnail is loaded for valid items.
     */
    private val resourceAdapter = componentContext?.commonService?.resourceAdapter
    private val imageLoadProvider = componentContext?.commonService?.imageLoadProvider
    // ================= 1. 伴生对象工厂方法 =================
    companion object {
        fun create(parent: ViewGroup, componentContext: BeautyComponentContext?): StyleUpEffectViewHolder {
            val view = if (appRuntime.isLandScape()) {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.a0, parent, false)
            } else {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.Z, parent, false)
            }
            return StyleUpEffectViewHolder(view, componentContext)
        }
    }

    private fun isTitleHidden(): Boolean {
        // Only the value 1 hides titles; any other value, or a missing config, keeps them.
        return componentContext?.commonService?.commonDataService?.channelConfig?.hiddenStyleUpTitle == 1
    }

    // ================= 4. 核心业务方法 =================
    fun bind(data: EffectItem) {
        (itemView.layoutParams as ViewGroup.LayoutParams).apply {
            // Reset on every bind and assigned back, so the view lays itself out again with these
            // sizes.
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            itemView.layoutParams = this
        }

        if (data.isInvalid) {
            if (isTitleHidden()) {
                // The title text is emptied rather than the view hidden, the same as in the valid
                // branch.
                itemView.findViewById<TextView>(R.id.m2).text = ""
            } else {
                itemView.findViewById<TextView>(R.id.m2).text = itemView.context.getString(R.string.y1)
            }
            itemView.findViewById<RoundedImageView>(R.id.j2).setImageResource(R.drawable.g1)
            // Cleared here, but the selection check below always sets this background again.
            itemView.findViewById<FrameLayout>(R.id.k2).background = null
        } else {
            imageLoadProvider?.load(data.effect.thumb, itemView.findViewById(R.id.j2))
            if (isTitleHidden()) {
                itemView.findViewById<TextView>(R.id.m2).text = ""
            } else {
                itemView.findViewById<TextView>(R.id.m2).text = data.effect.name
            }
        }

        if (data.isSelected) {
            itemView.findViewById<FrameLayout>(R.id.k2)
                .setBackgroundResource(R.drawable.j1)
        } else {
            itemView.findViewById<FrameLayout>(R.id.k2).background = null
        }


        // Runs before downLoadType is read below, so any state change it makes is what this bind
        // shows.
        data.checkDownload(EffectCacheType.StyleUp)

        // 下载状态相关
        when (data.downLoadType) {
            DownLoadType.UnDownLoad -> {
                itemView.findViewById<ImageView>(R.id.H1).setViewVisible()
                itemView.findViewById<ProgressBar>(R.id.e2).setViewGone()
            }
            DownLoadType.DownLoading -> {
                itemView.findViewById<ImageView>(R.id.H1).setViewGone()
                itemView.findViewById<ProgressBar>(R.id.e2).setViewVisible()
            }
            DownLoadType.IsDownLoaded -> {
                itemView.findViewById<ImageView>(R.id.H1).setViewGone()
                itemView.findViewById<ProgressBar>(R.id.e2).setViewGone()
            }
        }

        if (data.isInvalid) {
            // An invalid item never shows the download icon, whatever its state; the progress bar
            // still follows the state above.
            itemView.findViewById<ImageView>(R.id.H1).setViewGone()
        }

        // Comes after all branches. The thumbnail's saturation follows isEnabled, and the title
        // color depends on both the enabled and selected flags.
        itemView.findViewById<RoundedImageView>(R.id.j2).setImageSaturationEnabled(data.isEnabled)
        val textView = itemView.findViewById<TextView>(R.id.m2)
        textView.applyTextColor(
            enable = data.isEnabled,
            isSelected = data.isSelected,
            resourceAdapter = resourceAdapter
        )
    }

}
