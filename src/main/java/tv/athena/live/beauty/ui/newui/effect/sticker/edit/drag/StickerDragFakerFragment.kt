/*
 * Hosts a full-size StickerDragLayout and keeps one fake view on it for each sticker, with the
 * view's tag holding its StickerEffect so every callback can find the sticker from the view.
 * onViewCreated connects the layout's capture, move and release hooks to this fragment. It also
 * starts collectors on the drag view model and, when a common service is present, on its
 * live-status and revert-position flows. All of this happens only when both constructor arguments
 * were given. A move turns the view's pixel centre into engine coordinates from -1 to 1, and
 * adding a view turns them back. The layout then keeps each view inside the drag area for the
 * current orientation.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import tv.athena.live.beauty.bean.StickerPosition
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.liveStatusService
import tv.athena.live.beauty.component.sticker.StickerComponentViewModel
import tv.athena.live.beauty.ui.business.effect.data.StickerEffect
import tv.athena.live.beauty.ui.business.effect.kind.toColorPreview
import tv.athena.live.beauty.ui.business.effect.kind.toCommonPreview
import tv.athena.live.beauty.ui.business.effect.viewmodel.sticker.edit.drag.StickerDragViewModel
import tv.athena.live.beauty.ui.newui.effect.StickerTipUtil
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.StickerInputDialogFragment
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.multitext.MultiTextFakerViewGroup
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor.StickerTextColor
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor.StrokeTextView
import tv.athena.live.beauty.ui.newui.utils.dpToPx
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper

//内容区域默认占比，屏幕宽x=375，y=812
private val _portraitDragArea = DragAreaInfo(
    xPos = dpToPx(22).toFloat() / dpToPx(375),
    yPos = dpToPx(134).toFloat() / dpToPx(812),
    widthRatio = dpToPx(330).toFloat() / dpToPx(375),
    heightRatio = dpToPx(393).toFloat() / dpToPx(812)
)

//内容区域默认占比，屏幕宽x=812
private val _landscapeDragArea = DragAreaInfo(
    xPos = dpToPx(305).toFloat() / dpToPx(812),
    yPos = dpToPx(117).toFloat() / dpToPx(375),
    widthRatio = dpToPx(387).toFloat() / dpToPx(812),
    heightRatio = dpToPx(237).toFloat() / dpToPx(374)
)

/**
 * 横屏状态下贴纸的可拖动区域
 */
val landscapeDragArea
    get() = _landscapeDragArea

/**
 * 竖屏状态下贴纸的可拖动区域
 */
val portraitDragArea
    get() = _portraitDragArea

/**
 * The sticker edit layer over the preview, which [tv.athena.live.beauty.component.sticker.panel.StickerEditLayoutImpl]
 * puts into the host's edit layout: a fake view stands in for each sticker on the preview. Dragging one moves its
 * sticker (an image sticker's engine render, a text sticker's place on the preview); tapping a text sticker opens its
 * text for editing.
 */
class StickerDragFakerFragment(
    val componentContext: BeautyComponentContext? = null,
    val componentViewModel: StickerComponentViewModel? = null,
) : Fragment() {

    /**
     * Each helper takes the fragment (and sometimes the layout) as arguments, so the click
     * listener and the posted runnables, which are built with `this`, can call back into it.
     */
    companion object {
        private const val TAG = "StickerDragFakerFragment"

        /** An image sticker tapped: it comes to the front of the layer. */
        @JvmStatic
        fun handleFakeViewClick(fragment: StickerDragFakerFragment, v: View) {
            LogWrapper.info(TAG, "handleFakeViewClick: ${v.tag}")
            // bringToFront moves the view to the end of the child list, so it draws over the
            // others; invalidate redraws the layer in the new order.
            v.bringToFront()
            fragment.dragLayout?.invalidate()
        }

        /** A text sticker tapped: its text opens for editing. */
        @JvmStatic
        fun onStickerTextClickBridge(fragment: StickerDragFakerFragment, v: View) {
            // The tag is the sticker set in addFakeView or dispatchUpdateTextStickerFakeView;
            // common and colour text stickers open the input dialog without or with the colour
            // choices, and any other tag is only logged.
            when (val sticker = v.tag) {
                is StickerEffect.TextSticker.CommonTextSticker -> fragment.showEditDialog(sticker)
                is StickerEffect.TextSticker.ColorTextSticker -> fragment.showColorEditDialog(sticker)
                else -> LogWrapper.info(TAG, "onStickerTextClickBridge: not editable, $sticker")
            }
        }

        /** The first sticker on the layer: the sticker tab's drag tip by it, once per install. */
        @JvmStatic
        fun showFirstChildTipBridge(dragLayout: StickerDragLayout, fragment: StickerDragFakerFragment) {
            // getChildAt returns null on an empty layer, so no tip is shown then.
            dragLayout.getChildAt(0)?.let { fragment.tipUtil.showDragTip(dragLayout.context, it) }
        }

        /** The fake views laid out again (the layer keeps each inside the drag area). */
        @JvmStatic
        fun layoutFakeView(dragLayout: StickerDragLayout, fragment: StickerDragFakerFragment) {
            LogWrapper.info(TAG, "layoutFakeView: children=${dragLayout.childCount}, ${fragment.isResumed}")
            // requestLayout makes StickerDragLayout.onLayout run again, which places each sticker
            // view on its stored centre, pulled into the drag area.
            dragLayout.requestLayout()
        }
    }

    /**
     * Set in onViewCreated and cleared in onDestroyView; the methods that use it check for null
     * first.
     */
    var dragLayout: StickerDragLayout? = null
        private set

    /**
     * Created on first use; it gets a null service when there is no component context.
     */
    private val tipUtil by lazy { StickerTipUtil(componentContext?.commonService) }

    /**
     * Without both constructor arguments the model is a constant null and onViewCreated wires
     * nothing; with them it lives in this fragment's own ViewModelStore, built by
     * StickerDragViewModelFactory.
     */
    private val dragViewModel: StickerDragViewModel? by if (componentContext != null && componentViewModel != null) {
        createViewModelLazy(StickerDragViewModel::class, { viewModelStore }, factoryProducer = { StickerDragViewModelFactory(this) })
    } else {
        lazyOf(null)
    }

    fun fetchDragViewModel(): StickerDragViewModel? = dragViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        StickerDragLayout(inflater.context, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast holds because onCreateView always returns a StickerDragLayout.
        val layout = view as StickerDragLayout
        dragLayout = layout
        // With no model the layer stays, but no hooks or collectors are set, so drags move views
        // without updating any sticker.
        val model = fetchDragViewModel() ?: return
        // At capture the view's current left and top are saved as the sticker's last place, before
        // the drag changes them; a view with no StickerEffect tag is still captured, but nothing
        // is saved.
        layout.onCaptureView = { child ->
            (child.tag as? StickerEffect)?.location?.apply {
                lastLeftX = child.left
                lastTopY = child.top
            }
        }
        // The fourth argument, true when onLayout moved a view back into the area, is ignored, so
        // layout corrections and user drags take the same path.
        layout.onViewPosChange = { child, left, top, _ -> dispatchViewPosChange(layout, child, left, top) }
        // true marks the release as the user's own, so its position is also stored in the common
        // service.
        layout.onReleaseView = { child -> dispatchUpdateStickerPosition(child, true) }
        // launchWhenResumed pauses each of these collectors whenever the fragment is not resumed.
        viewLifecycleScope.launchWhenResumed { collectWhenResumedImageList(model.curImageStickerList, this@StickerDragFakerFragment) }
        viewLifecycleScope.launchWhenResumed { collectWhenResumedTextList(model.curTextStickerList, this@StickerDragFakerFragment) }
        viewLifecycleScope.launchWhenResumed { model.clickTheSameTextSticker().collect(OnViewCreatedTextStickerCollector(this@StickerDragFakerFragment)) }
        observeTextStickerUpdates(model)
        viewLifecycleScope.launchWhenResumed { collectOnViewCreatedFlow(model.getTextPropertyFlows()) }
        // The visibility and revert-position collectors need the common service, so with no
        // context only the sticker and text collectors run.
        componentContext?.commonService?.let { commonService ->
            viewLifecycleScope.launchWhenResumed {
                // combine emits again when either the PK type or the effect hold-on flag changes,
                // using the latest value of both.
                combine(commonService.liveStatusService.pkTypeFlow, commonService.liveStatusService.effectHoldOnFlow) { pkType, holdOn ->
                    listenerStickerDragVisible(pkType, holdOn)
                }.collect(ListenerStickerDragVisibleCollector(layout, this@StickerDragFakerFragment))
            }
            viewLifecycleScope.launchWhenResumed { collectRevertPosition(commonService.revertStickerPosition) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the field lets the destroyed layout go, since the fragment can outlive its
        // view.
        dragLayout = null
    }

    /** A fake view moved to ([left], [top]): its sticker's place follows (the engine's position from -1 to 1, y up). */
    fun dispatchViewPosChange(layout: StickerDragLayout, child: View, left: Int, top: Int) {
        // Untagged views, a missing model and an unmeasured layout are skipped; the size check
        // also keeps the divisions below from dividing by zero.
        val effect = child.tag as? StickerEffect ?: return
        val model = fetchDragViewModel() ?: return
        if (layout.width == 0 || layout.height == 0) return
        // Centre x to engine x: on a 1000-px-wide layer, a 200-px view at left 300 has centre 400,
        // and 400/1000*2-1 = -0.2.
        val newOFX = Ref.FloatRef().apply { element = (left + child.width / 2f) / layout.width * 2 - 1 }
        // y is flipped so the top edge is 1 and the bottom -1: on an 800-px-tall layer, a 100-px
        // view at top 0 has centre 50, and 1-50/800*2 = 0.875.
        val newOFY = Ref.FloatRef().apply { element = 1 - (top + child.height / 2f) / layout.height * 2 }
        // The update runs in a coroutine on the view's scope, with both the engine values and the
        // view's pixel place and sizes.
        viewLifecycleScope.launch {
            handleDragPosChange(effect, left, top, layout.height, model, newOFX, newOFY, child, layout.width)
        }
    }

    /**
     * A drag ended ([byUser]: the user let go, and the sticker becomes the last one operated) or a sticker was put back:
     * its place is kept and handed on.
     */
    fun dispatchUpdateStickerPosition(child: View, byUser: Boolean) {
        val effect = child.tag as? StickerEffect ?: return
        // Only a user release stores the pixel box under the effect id as a string; a put-back
        // sticker skips this, so its stored place stays as it is.
        if (byUser) {
            componentContext?.commonService?.setStickerPosition(
                StickerPosition(effect.effectId.toString(), child.left.toFloat(), child.top.toFloat(), child.width, child.height)
            )
        }
        // moveSticker and then finishDrag run for both kinds of call, in that order.
        fetchDragViewModel()?.moveSticker(effect)
        fetchDragViewModel()?.finishDrag()
    }

    fun printEffectViewInfo() {
        val layout = dragLayout
        LogWrapper.info(TAG, "printEffectViewInfo: size=[${layout?.width}, ${layout?.height}], children=${layout?.childCount}, shown=${layout?.isShown}")
    }

    /** Removes the image stickers' fake views ([images]) or the text stickers'. */
    fun removeStickerViews(images: Boolean) {
        val layout = dragLayout ?: return
        // Children are walked from the last index down, so removing one does not shift the indices
        // still to be visited.
        for (index in layout.childCount - 1 downTo 0) {
            val tag = layout.getChildAt(index).tag
            // Views whose tag is neither kind, or null, are kept.
            if (if (images) tag is StickerEffect.ImageSticker else tag is StickerEffect.TextSticker) layout.removeViewAt(index)
        }
        // The id cache is emptied because it may still hold views just removed.
        layout.clearViewCache()
    }

    fun addImageStickerFakeView(sticker: StickerEffect.ImageSticker) {
        // An image sticker's view is a blank View sized to the sticker's SDK width and height; it
        // gets action 0, while text views get 1.
        addFakeView(View(requireContext()), sticker, sticker.property.sdkWidth, sticker.property.sdkHeight, 0)
    }

    fun addTextStickerFakeView(sticker: StickerEffect.TextSticker) {
        // Text views wrap their content, so their size comes from the text; only colour text
        // stickers get a colour, and the others are white with no stroke.
        addFakeView(textView(sticker.stickerText, (sticker as? StickerEffect.TextSticker.ColorTextSticker)?.textColor), sticker,
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
    }

    fun addMultiStickerFakeView(sticker: StickerEffect.TextSticker.MultiTextSticker) {
        val group = MultiTextFakerViewGroup(requireContext())
        // Both text items go in one group, the first at the top and the second at the bottom, in
        // the sticker's colour.
        listOf(sticker.textItemFirst, sticker.textItemSecond).forEachIndexed { index, item ->
            group.addView(textView(item.stickerText, sticker.textColor), FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, if (index == 0) Gravity.TOP else Gravity.BOTTOM))
        }
        addFakeView(group, sticker, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
    }

    /** A text sticker's new text (or colour) on its fake view. */
    fun dispatchUpdateTextStickerFakeView(sticker: StickerEffect.TextSticker) {
        val layout = dragLayout ?: return
        for (index in 0 until layout.childCount) {
            val child = layout.getChildAt(index)
            // Views are matched by effect id rather than by object, so the new sticker object
            // replaces the old tag.
            if ((child.tag as? StickerEffect)?.effectId != sticker.effectId) continue
            child.tag = sticker
            (child as? StrokeTextView)?.apply {
                setStrokeText(sticker.stickerText)
                (sticker as? StickerEffect.TextSticker.ColorTextSticker)?.textColor?.let { color ->
                    setTextColor(Color.parseColor(color.textColor))
                    setStroke(Color.parseColor(color.outline))
                }
            }
        }
    }

    fun showEditDialog(sticker: StickerEffect.TextSticker.CommonTextSticker) {
        // parentFragmentManager needs the fragment to be attached; the dialog gets a preview built
        // from the sticker and the sticker itself.
        StickerInputDialogFragment.showWithoutTextColors(parentFragmentManager, sticker.toCommonPreview(), componentViewModel, sticker)
    }

    fun showColorEditDialog(sticker: StickerEffect.TextSticker.ColorTextSticker) {
        StickerInputDialogFragment.showWithTextColors(parentFragmentManager, sticker.toColorPreview(), componentViewModel, sticker)
    }

    private fun textView(text: String, color: StickerTextColor?) = StrokeTextView(requireContext()).apply {
        // The text is 16 sp, white with no stroke unless a colour is given.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        setTextColor(color?.let { Color.parseColor(it.textColor) } ?: Color.WHITE)
        color?.let { setStroke(Color.parseColor(it.outline)) }
        setStrokeText(text)
    }

    /**
     * Puts [view] on the layer for [sticker], centred where the sticker is (its last centre, else its engine position
     * from -1 to 1), tapped through the click listener's [action].
     */
    private fun addFakeView(view: View, sticker: StickerEffect, width: Int, height: Int, action: Int) {
        // With no layout the view is not added.
        val layout = dragLayout ?: return
        view.tag = sticker
        view.setOnClickListener(StickerDragFakerClickListener(this, action))
        sticker.location.apply {
            // Engine x back to a pixel centre, the reverse of dispatchViewPosChange: x = -0.2 on a
            // 1000-px layer gives 0.8/2*1000 = 400. A centre that is already set is kept, and on
            // an unmeasured layer it stays null, so onLayout falls back to the view's own place.
            if (centerX == null && layout.width > 0) centerX = ((locationX + 1) / 2 * layout.width).toInt()
            // y flips back: y = 0.875 on an 800-px layer gives 0.125/2*800 = 50.
            if (centerY == null && layout.height > 0) centerY = ((1 - locationY) / 2 * layout.height).toInt()
        }
        layout.addView(view, FrameLayout.LayoutParams(width, height))
        // Both runnables run on a later pass of the UI thread's queue, after the add, in the order
        // they were posted; the last argument tells them apart.
        layout.post(StickerDragLayoutRunnable(layout, this, 0))
        layout.post(StickerDragLayoutRunnable(layout, this, 1))
    }
}
