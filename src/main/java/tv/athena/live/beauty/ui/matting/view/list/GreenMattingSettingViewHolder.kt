/*
 * Binds one row of the green-matting settings list, choosing its layout behaviour by the concrete
 * type of the AbstractGreenMattingSettingItem it receives. Static fields are set directly from the
 * item. Live parts are driven by coroutines in the lifecycle scope, which collect flows from the
 * repository held in componentViewModel.greenMattingRepoFlow. Those coroutines are stored in
 * bindJobs and cancelled at the start of each bindItem call, so a recycled holder stops updating
 * views for its previous item. Every branch ends by setting the click listener to the item's
 * action.
 */
package tv.athena.live.beauty.ui.matting.view.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.component.matting.R
import tv.athena.live.beauty.core.api.IImageLoadProvider
import tv.athena.live.beauty.ui.business.effect.toShowValue
import tv.athena.live.beauty.ui.matting.model.getSafeFaceDelValue
import tv.athena.live.beauty.ui.matting.model.greenmatting.AbstractGreenMattingSettingItem
import tv.athena.live.beauty.ui.matting.model.greenmatting.GreenMattingColorItem
import tv.athena.live.beauty.ui.matting.model.greenmatting.GreenMattingCommonItem
import tv.athena.live.beauty.ui.matting.model.greenmatting.GreenMattingReturnItem
import tv.athena.live.beauty.ui.matting.model.greenmatting.GreenMattingScopeItem
import tv.athena.live.beauty.ui.matting.model.greenmatting.GreenMattingSwitchItem
import tv.athena.live.beauty.ui.newui.utils.setViewGone
import tv.athena.live.beauty.ui.newui.utils.setViewVisible

class GreenMattingSettingViewHolder(
    private val mScope: LifecycleCoroutineScope,
    private val beautyComponentContext: BeautyComponentContext? = null,
    private val componentViewModel: MattingComponentViewModel? = null,
    private val view: View
) : RecyclerView.ViewHolder(view) {
    /**
     * Stays null when no BeautyComponentContext is passed, and then every imageLoader?.load call
     * below does nothing.
     */
    private val imageLoader: IImageLoadProvider? = beautyComponentContext?.commonService?.getImageLoadProvider()
    /**
     * Collectors started by the current bind; without cancelling them, a recycled holder would get
     * views written by both its old and new item.
     */
    private val bindJobs = mutableListOf<Job>()
    /**
     * Must be called on the main thread, since collectors touch views directly, and should be
     * called on every rebind.
     */
    fun bindItem(item: AbstractGreenMattingSettingItem) {
        bindJobs.forEach { it.cancel() }
        bindJobs.clear()
        when (item) {
            is GreenMattingReturnItem -> {
            }
            is GreenMattingSwitchItem -> {
                // The text and selected state both follow item.checked, so a checked item shows
                // the selected image with string p0.
                this.view.findViewById<ImageView>(R.id.D1).isSelected = item.checked
                this.view.findViewById<TextView>(R.id.F1).text = this.view.context.getString(if (item.checked) R.string.p0 else R.string.o0)
            }
            is GreenMattingScopeItem -> {
                // item.position is used here as a drawable resource id, and it is replaced once
                // the combined flow below emits.
                view.findViewById<ImageView>(R.id.D1).setImageResource(item.position)
                view.findViewById<TextView>(R.id.F1).text = item.tag
                bindJobs += this.mScope.launch {
                    // The repository is read once when the coroutine starts; if it is null then,
                    // this row never reacts to a repository set later.
                    componentViewModel?.greenMattingRepoFlow?.value?.let { repository ->
                        repository.switchInfoFlow.combine(repository.colorOptTypeFlow) { info, opt ->
                            info?.isEnabled == true && opt != null
                        }.collect {
                            // True only when switch info reports enabled and a colour option type
                            // is present; combine emits only after both flows have emitted.
                            if (it) {
                                view.findViewById<ImageView>(R.id.D1).setImageResource(R.drawable.h1)
                            } else {
                                view.findViewById<ImageView>(R.id.D1).setImageResource(R.drawable.i1)
                            }
                        }
                    }
                }
            }
            is GreenMattingCommonItem -> {
                view.findViewById<TextView>(R.id.F1).text = item.tag
                val effect = item.effect
                if (effect != null) {
                    // A missing or non-numeric stored value gives a null curValue, so the default
                    // value is used instead.
                    val curValue = componentViewModel?.greenMattingRepoFlow?.value?.findGreenMattingParam(effect.topicName ?: "", effect.topicType!!)?.curValue?.toFloatOrNull()
                    // Both values go through toShowValue with the same multiplicand, so the
                    // comparison on the next line is made in display units.
                    val preValue = curValue?.toShowValue(effect.showMultiplicand) ?: effect.getSafeFaceDelValue().toShowValue(effect.showMultiplicand)
                    // true when the current value differs from the effect's default
                    item.stateFlow.value = preValue != effect.getSafeFaceDelValue().toShowValue(effect.showMultiplicand)
                }
                // The R.id.E1 view is shown only for the effect whose topicName equals the current
                // background path, while switching is enabled.
                bindJobs += this.mScope.launch {
                    componentViewModel?.greenMattingRepoFlow?.value?.let { repository ->
                        repository.switchInfoFlow.combine(repository.bgPathFlow) { info, bgPath ->
                            item.effect != null && bgPath == item.effect?.topicName && info?.isEnabled == true
                        }.collect {
                            if (it) {
                                view.findViewById<View>(R.id.E1).setViewVisible()
                            } else {
                                view.findViewById<View>(R.id.E1).setViewGone()
                            }
                        }
                    }
                }
                // item.stateFlow was written just above, so this combine sees the fresh flag;
                // description is loaded when enabled and changed, title otherwise.
                bindJobs += this.mScope.launch {
                    componentViewModel?.greenMattingRepoFlow?.value?.let { repository ->
                        repository.switchInfoFlow.combine(item.stateFlow) { info, flag ->
                            info?.isEnabled == true && flag
                        }.collect {
                            if (it) {
                                imageLoader?.load(item.description, view.findViewById<ImageView>(R.id.D1))
                            } else {
                                imageLoader?.load(item.title, view.findViewById<ImageView>(R.id.D1))
                            }
                        }
                    }
                }
            }
            is GreenMattingColorItem -> {
                // A non-empty title is preferred as the image source, then a non-zero position as
                // a drawable id; with neither, the image view keeps whatever an earlier bind left
                // in it.
                if (!item.title.isNullOrEmpty()) {
                    imageLoader?.load(item.title, view.findViewById<ImageView>(R.id.D1))
                } else {
                    if (item.position != 0) {
                        view.findViewById<ImageView>(R.id.D1).setImageResource(item.position)
                    }
                }
                view.findViewById<TextView>(R.id.F1).text = item.tag
                bindJobs += this.mScope.launch {
                    // The R.id.E1 view is visible only while the selected colour option equals
                    // this item's colorOpt.
                    componentViewModel?.greenMattingRepoFlow?.value?.colorOptTypeFlow?.collect {
                        if (it == item.colorOpt) {
                            view.findViewById<View>(R.id.E1).setViewVisible()
                        } else {
                            view.findViewById<View>(R.id.E1).setViewGone()
                        }
                    }
                }
            }
        }
        // Replaces any listener from a previous bind; a null action makes the click do nothing.
        view.setOnClickListener { item.action?.invoke() }
    }

    fun getView(): View {
        return view
    }
}
