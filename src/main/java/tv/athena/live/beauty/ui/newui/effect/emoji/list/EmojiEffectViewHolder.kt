/*
 * Fills one effect row from an EffectItem. It loads the thumbnail, draws the selection background,
 * dims the row in landscape flow, sets the download or lock icon, turns saturation on or off by
 * isEnabled, and shows a corner tag for makeup or time-limited effects. Rows are recycled, so
 * almost every branch sets both the shown and the hidden state of its view. Services are looked up
 * through componentContext each time they are used, and a null context causes the steps that need
 * them to be skipped. Instances are only made through create.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji.list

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
import tv.athena.live.beauty.component.effect.R
import tv.athena.live.beauty.core.api.IImageLoadProvider
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.core.framewrok.ILiveStatusService
import tv.athena.live.beauty.ui.business.effect.data.DownLoadType
import tv.athena.live.beauty.ui.business.effect.data.EffectItem
import tv.athena.live.beauty.ui.newui.effect.setImageSaturationEnabled
import tv.athena.live.beauty.ui.newui.utils.setViewGone
import tv.athena.live.beauty.ui.newui.utils.setViewVisible
import tv.athena.live.beauty.utils.EffectUtils
import tv.athena.live.beauty.component.common.liveStatusService

class EmojiEffectViewHolder private constructor(
    view: View,
    val componentContext: BeautyComponentContext?
) : RecyclerView.ViewHolder(view) {

    /**
     * These getters read the context again on each access and keep nothing, so a missing context
     * or service yields null and the safe calls below do nothing.
     */
    private val coreEffectDataApi: ICoreEffectDataApi? get() = componentContext?.coreEffectDataApi
    private val imageLoadProvider: IImageLoadProvider? get() = componentContext?.commonService?.imageLoadProvider
    private val liveStatusService: ILiveStatusService? get() = componentContext?.commonService?.liveStatusService

    fun bind(data: EffectItem) {
        imageLoadProvider?.load(data.effect.thumb, itemView.findViewById<RoundedImageView>(R.id.id_H1))
        if (data.isSelected) {
            itemView.findViewById<FrameLayout>(R.id.id_I1).setBackgroundResource(R.drawable.drawable_W0)
        } else {
            itemView.findViewById<FrameLayout>(R.id.id_I1).background = null
        }

        // Dim effects that cannot be used while the live state flag is set
        if (liveStatusService?.isLandscapeFlow?.value == true) {
            if (!EffectUtils.isSupportLandscape(
                    coreEffectDataApi,
                    data.effect.id
                )
            ) {
                itemView.findViewById<FrameLayout>(R.id.id_I1).alpha = 0.2f
            } else {
                itemView.findViewById<FrameLayout>(R.id.id_I1).alpha = 1f
            }
        } else {
            itemView.findViewById<FrameLayout>(R.id.id_I1).alpha = 1f
        }


        // The download check has to run before downLoadType is read below, so the icons show the
        // state it leaves behind.
        data.checkDownload(EffectCacheType.SpecialEffect)
        // id_u1 is the status icon and id_R1 is the progress bar. An item not yet downloaded shows
        // the icon, using drawable_Y0 if it is level-locked and drawable_Q0 otherwise. A
        // downloading item shows only the progress bar. A downloaded item shows drawable_Y0 only
        // if it is level-locked. Any other state leaves both views as the last binding set them.
        when (data.downLoadType) {
            DownLoadType.UnDownLoad -> {
                itemView.findViewById<ImageView>(R.id.id_u1).setViewVisible()
                itemView.findViewById<ProgressBar>(R.id.id_R1).setViewGone()
                if (data.effect.isLevelLockedType) {
                    itemView.findViewById<ImageView>(R.id.id_u1)
                        .setImageResource(R.drawable.drawable_Y0)

                } else {
                    itemView.findViewById<ImageView>(R.id.id_u1)
                        .setImageResource(R.drawable.drawable_Q0)
                }
            }
            DownLoadType.DownLoading -> {
                itemView.findViewById<ImageView>(R.id.id_u1).setViewGone()
                itemView.findViewById<ProgressBar>(R.id.id_R1).setViewVisible()
            }
            DownLoadType.IsDownLoaded -> {
                if (data.effect.isLevelLockedType) {
                    itemView.findViewById<ImageView>(R.id.id_u1).setViewVisible()
                    itemView.findViewById<ImageView>(R.id.id_u1)
                        .setImageResource(R.drawable.drawable_Y0)
                } else {
                    itemView.findViewById<ImageView>(R.id.id_u1).setViewGone()
                }
                itemView.findViewById<ProgressBar>(R.id.id_R1).setViewGone()
            }
            else -> {
            }
        }

        (itemView.findViewById<RoundedImageView>(R.id.id_H1)).setImageSaturationEnabled(data.isEnabled)

        // The tag is hidden in BDGASSIST mode. A null context gives a null mode, which is not
        // BDGASSIST, so the tag still shows. An item that is both time-limited and makeup gets
        // drawable_f1, because the time-limited check comes first.
        if (data.effect.isMakeUpType || data.effect.isLevelTimeLimitedType) {
            if (componentContext?.liveBeautyConfig?.beautyMode != BeautyMode.BDGASSIST) {
                if (data.effect.isLevelTimeLimitedType) {
                    itemView.findViewById<ImageView>(R.id.id_t1)
                        .setImageResource(R.drawable.drawable_f1)
                } else {
                    if (data.effect.isMakeUpType) {
                        itemView.findViewById<ImageView>(R.id.id_t1)
                            .setImageResource(R.drawable.drawable_c1)
                    }
                }
                itemView.findViewById<ImageView>(R.id.id_t1).setViewVisible()
            } else {
                itemView.findViewById<ImageView>(R.id.id_t1).setViewGone()
            }
        } else {
            itemView.findViewById<ImageView>(R.id.id_t1).setViewGone()
        }
    }

    companion object {
        fun create(
            viewGroup: ViewGroup,
            componentContext: BeautyComponentContext?
        ): EmojiEffectViewHolder {
            val view =
                LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_I, viewGroup, false)
            return EmojiEffectViewHolder(view, componentContext)
        }
    }
}
