/*
 * Shows a full-screen bottom dialog where the user picks an intelligent face-adjust effect from a
 * horizontal list and tunes its strength with a seek bar. IntelligentAdjustViewModel owns the
 * state, and the fragment collects three of its flows. Effect groups become list rows, the edit
 * item drives the seek bar and the selected row, and the face-effect params mark which rows are in
 * use. List clicks and seek-bar moves go back to the view model. A one-time tip blinks on first
 * open and is hidden by a delayed runnable that is cancelled when the view is destroyed.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.intelligent

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import kotlinx.coroutines.flow.collect
import app.log.LogHelper
import com.yy.dorlania.R
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.component.beauty.utils.bindEditEffectItem
import tv.athena.live.beauty.component.beauty.utils.setUpProgress
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.core.api.ResourceAdapter
import tv.athena.live.beauty.ui.business.effect.toEffectProgress
import tv.athena.live.beauty.ui.business.effect.toProgress
import tv.athena.live.beauty.ui.newui.effect.NoTitleDialogFragment
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.IFaceItem
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.IFaceItem.TopicEffectItem
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.IFaceItem.TopicGroupItem
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import tv.athena.live.beauty.ui.newui.utils.PanelHideEventUtils
import tv.athena.live.beauty.ui.newui.utils.makeDialogFullscreen
import tv.athena.live.beauty.ui.newui.utils.setAsLiveBottomDialogStyle
import tv.athena.live.beauty.ui.newui.utils.setViewGone
import tv.athena.live.beauty.ui.newui.utils.setViewVisible
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.isBody811Group

/**
 * The constructor arguments are forwarded to the view model factory and the adapter, and
 * dismissCallback is called on every dismiss.
 */
class IntelligentAdjustDialogFragment constructor(
    private val componentContext: BeautyComponentContext? = null,
    private val componentViewModel: BeautyComponentViewModel? = null,
    intelligentFaceEffect: tv.athena.live.beauty.ui.business.effect.data.FaceEffect? = null,
    intelligentShapeRender: tv.athena.live.beauty.ui.business.effect.render.IntelligentShapeRender? = null,
    private val dismissCallback: (() -> Unit)? = null
) : NoTitleDialogFragment() {

    companion object {
        private const val TAG = "IntelligentAdjustDialogFragment"

    }

    /**
     * Holds the pending hide-tip runnable so onDestroyView can remove it from the tip view's
     * queue.
     */
    private var tipsRunnable: Runnable? = null
    /**
     * Built when the fragment is constructed, so it exists before onViewCreated attaches it to the
     * list.
     */
    private val adapter = IntelligentAdjustListAdapter(componentContext)

    /**
     * The factory uses !! on componentContext and componentViewModel, so the first access to
     * viewModel throws NullPointerException if either was not passed in.
     */
    private val viewModel by viewModels<IntelligentAdjustViewModel> {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return IntelligentAdjustViewModel(
                    intelligentFaceEffect,
                    intelligentShapeRender,
                    componentContext!!,
                    componentViewModel!!,
                ) as T
            }
        }
    }

    private fun findResourceAdapter(): ResourceAdapter? {
        return componentContext?.commonService?.getResourceAdapter()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return makeDialogFullscreen(super.onCreateDialog(savedInstanceState))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_intelligent_adjust, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the callback stops the delayed hide from running against a view that no longer
        // exists.
        requireView().findViewById<TextView>(R.id.intelligent_adjust_tips)?.removeCallbacks(tipsRunnable)
        tipsRunnable = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke()
    }


    override fun onStart() {
        super.onStart()
        // Sizes the window to fill the screen. A dim amount of zero leaves the content behind the
        // dialog undimmed.
        this.setAsLiveBottomDialogStyle(componentContext?.liveBeautyConfig?.bottomDialogAnimationStyle) {
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
            dimAmount = 0f
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registers this dialog with the panel hide-event listener obtained from commonService.
        PanelHideEventUtils.setHideEventListener(componentContext?.commonService, this)

        requireView().findViewById<View>(R.id.intelligent_adjust_close).setOnClickListener {
            dismissAllowingStateLoss()
        }

        val resourceAdapter = findResourceAdapter()
        resourceAdapter?.let {
            // Tints the seek bar with the theme color only when a resource adapter is available;
            // otherwise the bar keeps its default color.
            requireView().findViewById<EffectSeekBar>(R.id.ent_effect_first_seekbar).progressColor = it.getThemeColor()
        }

        val tips = requireView().findViewById<TextView>(R.id.intelligent_adjust_tips)
        // The tip is marked as shown before it is displayed, so it appears on only one opening of
        // the dialog.
        if (viewModel.shouldShowFirstTip()) {
            viewModel.markFirstTipShown()
            showTipsWithAnimation { requireView().findViewById<TextView>(R.id.intelligent_adjust_tips)?.setViewGone() }
        } else {
            tips.setViewGone()
        }


        requireView().findViewById<ObservableScrollRecyclerView>(R.id.intelligent_adjust_list).run {
            setHasFixedSize(true)
            // Lays rows out horizontally and disables vertical scrolling, so the list only scrolls
            // sideways.
            layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            adapter = this@IntelligentAdjustDialogFragment.adapter
            setRecycledViewPool(RecyclerView.RecycledViewPool().apply {
                // Keeps up to ten recycled holders of view type 0 in a pool owned by this list.
                setMaxRecycledViews(0, 10)
            })
            // Change animations are switched off, so rows rebind in place without a cross-fade
            // when selection or used state changes.
            itemAnimator?.changeDuration = 0
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        }

        // Only effect rows react to clicks; group header rows are logged and then ignored.
        adapter.itemClickListener = { view, item, pos ->
            LogWrapper.info(TAG, "[click] item:${item}, pos:$pos")
            if (item is IFaceItem.TopicEffectItem) {
                viewLifecycleScope().launchWhenCreated {
                    viewModel.chooseTopicItem(item.effect)
                }
            }
        }

        viewLifecycleScope().launchWhenStarted {
            viewModel.effectGroups.collect {
                LogHelper.logListValue("faceAdjustEffectData:", it, TAG)
                // Groups for which isBody811Group is true are dropped. A null emission falls
                // through to an empty list and clears the adapter.
                val effectGroups = it?.filterNot { it.isBody811Group() }
                // Each group yields a header row followed by its effect rows that pass the filter.
                // For example, two groups keeping 3 and 2 effects produce 2 + 3 + 2 = 7 rows.
                val modelList = effectGroups?.flatMap { effectGroup ->
                    val list = arrayListOf<IFaceItem>()
                    list.add(
                        TopicGroupItem(
                            effectGroup.name
                        )
                    )
                    // Effects with a topic name need a value range; effects without one must have none
                    list.addAll(effectGroup.emoticonsList.filter { effect ->
                        ((effect.topicName?.isEmpty() ?: false) && (effect.minValue == 0f && effect.maxValue == 0f)) || (!(effect.topicName?.isEmpty()
                            ?: true) && !(effect.minValue == 0f && effect.maxValue == 0f))
                    }.map { effect ->
                        TopicEffectItem(
                            effect
                        )
                    })
                    list
                } ?: arrayListOf()
                adapter.setItems(modelList)
            }
        }

        viewLifecycleScope().launchWhenStarted {
            // A non-null item shows and configures the seek bar and selects its row. Null hides
            // the bar and clears the row selection.
            viewModel.editItem.collect {
                LogWrapper.info(TAG, "[curEditEffectItem] edit effect item:$it")
                it?.let { item ->
                    requireView().findViewById<EffectSeekBar>(R.id.ent_effect_first_seekbar).setViewVisible()
                    adapter.selectParam(item.paramName)
                    requireView().findViewById<EffectSeekBar>(R.id.ent_effect_first_seekbar)
                        ?.setMaxAndMin(item.maxValue.toProgress(), item.minValue.toProgress())
                    requireView().findViewById<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.setShowDotRate(false)
                    requireView().findViewById<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.bindEditEffectItem(item)

                    // Sets a default title first, so it stays only when the item's title is empty.
                    requireView().findViewById<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.title = "强度"

                    if (item.title.isNotEmpty()) {
                        requireView().findViewById<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.title = item.title
                    }
                    if (item.subTitle.isNotEmpty()) {
                        requireView().findViewById<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.setSubTile(item.subTitle)
                    } else {
                        // Clears the subtitle explicitly so a previous item's subtitle is not left
                        // on the bar.
                        requireView().findViewById<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.setSubTile("")
                    }

                    // Clamps the current value into the item's range. With a progress range of 0
                    // to 100, a computed 120 becomes 100 and −5 becomes 0.
                    var targetProgress = item.getParamPercent().toProgress()
                    if (targetProgress > item.maxValue.toProgress()) targetProgress = item.maxValue.toProgress()
                    if (targetProgress < item.minValue.toProgress()) targetProgress = item.minValue.toProgress()
                    requireView().findViewById<EffectSeekBar>(R.id.ent_effect_first_seekbar)
                        ?.let { bar -> bar.setProgress(targetProgress) }
                } ?: let {
                    requireView().findViewById<EffectSeekBar>(R.id.ent_effect_first_seekbar).setViewGone()
                    adapter.clearSelection()
                }
            }
        }

        // If the view model returns no params flow, used markers are never updated. An empty
        // emission resets every topic row.
        viewModel.getFaceEffectParams()?.run {
            viewLifecycleScope().launchWhenStarted {
                collect {
                    if (it.isNotEmpty()) {
                        adapter.setTopicItemsUsed(it)
                    } else {
                        adapter.resetTopicItems()
                    }
                }
            }
        }

        viewLifecycleScope().launchWhenCreated {
            // The first callback converts bar progress to an effect value and sends it to the view
            // model only while resumed. The second callback logs the current edit item and calls
            // endEditItemOnChange.
            requireView().findViewById<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.setUpProgress({
                viewLifecycleScope().launchWhenResumed {
                    viewModel.changeCurEditFaceBeautyParamProgress(it.toEffectProgress())
                }
            }, {
                LogWrapper.info(
                    TAG, "[collectProgressOnFaceBeauty]" +
                        "setUpProgress, curEditEffectItem:${viewModel.editItem.value}"
                )
                viewModel.endEditItemOnChange()
            })
        }
    }

    /**
     * Fades the tip from full to 0.2 alpha over 1200 ms. With three repeats it runs four times,
     * about 4800 ms, before the runnable fires at 5000 ms.
     */
    private fun showTipsWithAnimation(delayRunnable: () -> Unit) {
        requireView().findViewById<TextView>(R.id.intelligent_adjust_tips).run {
            setViewVisible()
            val animation: Animation = AlphaAnimation(1.0f, 0.2f)
            animation.duration = 1200
            animation.interpolator = DecelerateInterpolator()
            animation.repeatCount = 3
            startAnimation(animation)

            val runnable = Runnable {
                LogWrapper.info(TAG, "[showTips] postDelayed run")
                delayRunnable()
            }
            // Stored before posting so onDestroyView can cancel it.
            tipsRunnable = runnable
            postDelayed(runnable, 5000)
        }
    }
}
