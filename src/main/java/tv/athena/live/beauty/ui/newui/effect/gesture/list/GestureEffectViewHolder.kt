/*
 * Holds and draws one gesture effect row; create inflates the row layout and wraps it. The image
 * loader, live status service and effect data api are all taken from an optional context, and each
 * can be null. bind draws the thumbnail, the selected background, landscape dimming and the
 * download icon or progress bar. A missing service makes bind skip that step or treat the view as
 * not landscape.
 */
package tv.athena.live.beauty.ui.newui.effect.gesture.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.gesture.R
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.ui.business.effect.data.DownLoadType
import tv.athena.live.beauty.ui.business.effect.data.EffectItem
import tv.athena.live.beauty.ui.newui.utils.setViewGone
import tv.athena.live.beauty.ui.newui.utils.setViewVisible
import tv.athena.live.beauty.utils.EffectUtils
import tv.athena.live.beauty.component.common.liveStatusService
import tv.athena.live.beauty.component.common.imageLoadProvider

class GestureEffectViewHolder private constructor(
    view: View,
    private val componentContext: BeautyComponentContext?,
) : RecyclerView.ViewHolder(view) {

    /**
     * Null when the context or its common service is absent; bind then loads no thumbnail.
     */
    private val imageLoader = componentContext?.commonService?.imageLoadProvider
    private val liveStatusService = componentContext?.commonService?.liveStatusService

    /**
     * Passed to EffectUtils.isSupportLandscape and may be null there.
     */
    private val effectDataApi: ICoreEffectDataApi? = componentContext?.coreEffectDataApi

    /**
     * Both branches of each check set the view, because holders are reused. For example, without
     * the reset to 1f, a row once dimmed to 0.2 would stay dim for a supported effect.
     */
    fun bind(data: EffectItem) {
        imageLoader?.load(data.effect.thumb, itemView.findViewById<RoundedImageView>(R.id.C1))
        if (data.isSelected) {
            itemView.findViewById<FrameLayout>(R.id.D1)
                .setBackgroundResource(R.drawable.ent_gesture_effect_item_selected)
        } else {
            itemView.findViewById<FrameLayout>(R.id.D1).background = null
        }

        // Dim effects that are not supported in the current live state
        if (liveStatusService?.isLandscapeFlow?.value == true) {
            // Only in landscape: an unsupported effect's thumbnail drops to 0.2 alpha, and a
            // supported one stays at full alpha.
            if (!EffectUtils.isSupportLandscape(effectDataApi, data.effect.id)) {
                itemView.findViewById<RoundedImageView>(R.id.C1).alpha = 0.2f
            } else {
                itemView.findViewById<RoundedImageView>(R.id.C1).alpha = 1f
            }
        } else {
            // A null service or a null flow value fails the == true check and lands here, so the
            // thumbnail is fully opaque.
            itemView.findViewById<RoundedImageView>(R.id.C1).alpha = 1f
        }

        // Updates the item's download state before downLoadType is read below; unlike the adapter,
        // no flag argument is passed.
        data.checkDownload(EffectCacheType.Gesture)
        // UnDownLoad shows icon t1 and hides progress bar H1; DownLoading does the reverse;
        // IsDownLoaded hides both.
        when (data.downLoadType) {
            DownLoadType.UnDownLoad -> {
                (itemView.findViewById<ImageView>(R.id.t1)).setViewVisible()
                (itemView.findViewById<ProgressBar>(R.id.H1)).setViewGone()
            }
            DownLoadType.DownLoading -> {
                (itemView.findViewById<ImageView>(R.id.t1)).setViewGone()
                (itemView.findViewById<ProgressBar>(R.id.H1)).setViewVisible()
            }
            DownLoadType.IsDownLoaded -> {
                (itemView.findViewById<ImageView>(R.id.t1)).setViewGone()
                (itemView.findViewById<ProgressBar>(R.id.H1)).setViewGone()
            }
        }
    }

    companion object {
        fun create(
            viewGroup: ViewGroup,
            componentContext: BeautyComponentContext?,
        ): GestureEffectViewHolder {
            // Inflates with attachToRoot false, because RecyclerView attaches the row view itself.
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.ent_gesture_effect_item, viewGroup, false)
            return GestureEffectViewHolder(view, componentContext)
        }
    }
}
