/*
 * Shows a tap-to-focus frame, an exposure bar and hint texts over a camera preview, and turns
 * gestures into focus, lock and exposure calls on EntShowLiveCameraFocusViewModel. Touches reach
 * the fragment through PreviewTouchLayout in two ways: a GestureDetector proxy for single taps,
 * double taps and long presses, and a raw-event delegate that turns vertical swipes into exposure
 * bar steps. A global layout listener and a collector of needCameraFocusFlow keep the frame and
 * bar sizes in step with the preview size. The view model also stores the last focus point, so it
 * can be mapped into a resized preview. A delayed job hides the shown views two seconds after the
 * last interaction.
 */
package tv.athena.live.beauty.ui.focus

import android.animation.AnimatorListenerAdapter
import android.graphics.Rect
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.touch.PreviewTouchLayout
import tv.athena.live.beauty.component.effect.api.inner.IInnerEffectComponentApi
import tv.athena.live.beauty.component.focus.FocusComponentViewModel
import tv.athena.live.beauty.component.focus.R
import tv.athena.live.beauty.component.focus.statistics.FocusAdjType
import tv.athena.live.beauty.core.api.ResourceAdapter
import tv.athena.live.beauty.core.framewrok.ILoginService
import tv.athena.live.beauty.ui.api.ITouchEventDelegate
import tv.athena.live.beauty.ui.business.effect.calculatePreviewScale
import tv.athena.live.beauty.ui.business.utils.createShapeDrawable
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.getScreenHeight
import tv.athena.live.beauty.ui.newui.utils.dpToPx
import tv.athena.live.beauty.ui.newui.utils.getDisplayMetrics
import tv.athena.live.beauty.ui.newui.utils.isViewVisible
import tv.athena.live.beauty.ui.newui.utils.setMarginStartCompat
import tv.athena.live.beauty.ui.newui.utils.setViewGone
import tv.athena.live.beauty.ui.newui.utils.setViewInvisible
import tv.athena.live.beauty.ui.newui.utils.setViewVisible
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.ui.widget.VerticalSeekBar
import tv.athena.live.beauty.utils.LogWrapper

/**
 * All constructor dependencies are nullable; when any of focusViewModel, beautyContext or
 * userScope is missing, the camera view model is null and every gesture handler that needs it
 * returns early or does nothing.
 */
class EntShowLiveCameraFocusFragment(
    private val focusViewModel: FocusComponentViewModel? = null,
    private val beautyContext: BeautyComponentContext? = null,
    private val userScope: CoroutineScope? = null,
    private val touchLayout: PreviewTouchLayout? = null
) : Fragment() {

    init {
        LogWrapper.info("EntShowLiveCameraFocusFragment", "new instance@${this.hashCode()}")
    }

    private val resourceAdapter: ResourceAdapter? = beautyContext?.commonService?.getResourceAdapter()

    private val loginService: ILoginService? = beautyContext?.commonService?.getLoginService()

    private var isFocusShown: Boolean = false

    /**
     * Root layout size recorded by cacheRootSize; onGlobalLayoutChanged compares against it to
     * re-run the sizing logic only when the preview size really changed.
     */
    private var lastRootWidth = 0

    private var lastRootHeight = 0

    private var globalLayoutListener: MyFocusGlobalLayoutListener? = null

    /**
     * Set by any exposure bar progress change and cleared once the bar hides, so each adjustment
     * session is reported exactly once.
     */
    private var isExposureAdjusting = false

    /**
     * Pending auto-hide of the focus views; kept so a new schedule or a swipe can cancel the
     * previous countdown.
     */
    private var hideTipJob: Job? = null

    /**
     * Position of the last ACTION_DOWN or of the last accepted move step; swipe distances are
     * measured from here.
     */
    var lastTouchX = 0f

    var lastTouchY = 0f

    private companion object {
        const val TAG = "EntShowLiveCameraFocusFragment"
    }

    /**
     * Resolves to null with the view model, so every report call below is skipped in that case.
     */
    private val statistics
        get() = focusViewModel?.lightStatistics

    private val innerEffectApi = beautyContext?.componentManager?.getInnerComponentApi(IInnerEffectComponentApi::class.java)

    /** The part of the exposure range that the bar spans (min to max). */
    private val exposureRange: Pair<Float, Float> by lazy { Pair(0.2f, 0.8f) }

    /**
     * Built only when all three dependencies exist; the custom factory ignores the requested class
     * and always constructs EntShowLiveCameraFocusViewModel with them, stored in this fragment's
     * viewModelStore.
     */
    private val cameraViewModel: EntShowLiveCameraFocusViewModel? by
        if (focusViewModel != null && beautyContext != null && userScope != null) {
            createViewModelLazy(
                EntShowLiveCameraFocusViewModel::class,
                { viewModelStore },
                factoryProducer = {
                    object : ViewModelProvider.Factory {
                        @Suppress("UNCHECKED_CAST")
                        override fun <T : ViewModel> create(modelClass: Class<T>): T =
                            EntShowLiveCameraFocusViewModel(focusViewModel, beautyContext, userScope) as T
                    }
                }
            )
        } else {
            LogWrapper.warn(
                "CommonExt",
                "[createNullableViewModel] fragment:${this::class.java.canonicalName} null viewModel"
            )
            // Fallback lazy holding null, so every use of cameraViewModel goes through ?. and
            // becomes a no-op.
            lazyOf(null)
        }

    /**
     * Computed once, on the first translateFocusView call, and then cached for the fragment's
     * lifetime; later layout changes do not update it. For a fully visible layout the local
     * visible rect starts at 0,0, so both offsets are 0.
     */
    private val focusLayoutLocation by lazy {
        val rect = Rect()
        view?.findViewById<FrameLayout>(R.id.ent_camera_focus_layout)?.getLocalVisibleRect(rect)
        intArrayOf(rect.left, rect.top)
    }

    /**
     * Falls back to 0 without a context, in which case any non-zero vertical movement counts as a
     * swipe step.
     */
    private val touchSlop by lazy {
        context?.let { ctx -> ViewConfiguration.get(ctx).scaledTouchSlop } ?: 0
    }

    /**
     * Receives every raw preview touch for swipe-to-adjust exposure; returning false leaves the
     * event unconsumed by this delegate.
     */
    private val touchEventDelegate = object : ITouchEventDelegate {
        override fun onTouchEvent(ev: MotionEvent): Boolean {
            onTouchEventFocus(ev)
            return false
        }
    }

    /**
     * Holds the inflated layout across view re-creation so onCreateView hands back the same view
     * instead of inflating again.
     */
    private var rootView: View? = null

    // 动画对象
    private var focusAnimator: ViewPropertyAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogWrapper.info("EntShowLiveCameraFocusFragment", "onCreate: ${this.hashCode()}")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return rootView ?: inflater.inflate(R.layout.ent_camera_focus, container, false).also { rootView = it }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogWrapper.info("EntShowLiveCameraFocusFragment", "onDestroy: ${this.hashCode()}")
    }

    /**
     * Places the fixed tip just above the bottom edge of the drag area. Example: screenHeight
     * 2000, yPosRatio 0.6, heightRadio 0.3 gives py 1800 and bias 2000 - 1800 + 20 = 220. Without
     * a runtime or an area, it returns dpToPx(250).
     */
    private val focusTipMarginBottom: Int
        get() {
            var bias = dpToPx(250)
            val runtime = beautyContext?.commonService?.getAppRuntime()
            if (runtime != null) {
                val area = if (runtime.useDragAreaInfo()) {
                    beautyContext?.commonService?.getDragAreaInfo()
                } else {
                    beautyContext?.commonService?.getCurrentDragArea()
                }
                if (area != null) {
                    val screenHeight = getScreenHeight()
                    val py = area.yPosRatio * screenHeight + area.heightRadio * screenHeight
                    bias = screenHeight - py.toInt() + 20
                    // An area whose bottom lies 20 px or more past the screen bottom would give a
                    // non-positive margin, so the dpToPx(250) default is used instead.
                    if (bias <= 0) {
                        return dpToPx(250)
                    }
                }
            }
            return bias
        }

    /**
     * Undoes what onViewCreated registered: the global layout listener on the focus root and the
     * delegates on the shared touch layout.
     */
    override fun onDestroyView() {
        var isLayoutNotNull = false
        view?.findViewById<FrameLayout>(R.id.ent_camera_focus_layout)?.let { layout ->
            globalLayoutListener?.let {
                LogWrapper.info(
                    "EntShowLiveCameraFocusFragment",
                    "[EntShowLiveCameraFocusFragment] [onDestroyView] removeOnGlobalLayoutListener"
                )
                layout.viewTreeObserver.removeOnGlobalLayoutListener(it)
                isLayoutNotNull = true
            }
        }
        if (!isLayoutNotNull) {
            LogWrapper.info("EntShowLiveCameraFocusFragment", "[EntShowLiveCameraFocusFragment] [onDestroyView] ent_camera_focus_layout == null")
        }
        // Identity check: the delegates are cleared only if they are still this fragment's own, so
        // a delegate installed later by another instance stays in place.
        if (touchLayout?.innerTouchEventDelegate === touchEventDelegate) {
            touchLayout?.innerTouchEventDelegate = null
            touchLayout?.cameraFocusDetectorProxy = null
        }
        super.onDestroyView()
        // Cancels any running zoom animation and hides the frame container and the fixed tip.
        hideFocusViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        resourceAdapter?.let {
            view.findViewById<VerticalSeekBar>(R.id.ent_camera_exposure_seekbar)
                .setProgressColor(it.getThemeColor())
        }
        // The listener holds the fragment weakly, so the view tree observer never keeps a
        // destroyed fragment alive; onDestroyView removes it through globalLayoutListener.
        view.findViewById<FrameLayout>(R.id.ent_camera_focus_layout).let {
            val listener = MyFocusGlobalLayoutListener(this)
            globalLayoutListener = listener
            it.viewTreeObserver.addOnGlobalLayoutListener(listener)
        }

        // Each emission replaces the focus frame with the fixed unlocked hint and starts the
        // two-second auto-hide.
        viewLifecycleScope().launch(Dispatchers.Main) {
            cameraViewModel?.showTipFlow?.collect {
                showTipTextOnly()
                scheduleHideFocusTip()
            }
        }
        viewLifecycleScope().launch(Dispatchers.Main) {
            loginService?.loginedUserFlow?.collect { }
        }
        viewLifecycleScope().launch(Dispatchers.Main) {
            var isFocusStateReceived = false
            cameraViewModel?.focusStateFlow?.collect {
                isFocusStateReceived = true
            }
        }
        viewLifecycleScope().launchWhenResumed {
            cameraViewModel?.focusShowFlow?.collect {
                isFocusShown = it
            }
        }
        // Moves the frame to the emitted position but leaves it hidden; see positionFocusAtEvent.
        // Collection runs only while the view lifecycle is resumed.
        viewLifecycleScope().launchWhenResumed {
            cameraViewModel?.focusEventFlow?.collect {
                positionFocusAtEvent(it)
            }
        }

        // 对焦根布局只需置顶一次
        var isBroughtToFront = false
        val focusRoot = view.findViewById<FrameLayout>(R.id.ent_camera_focus_layout)
        // Both hooks are installed on the shared touch layout: raw events go to touchEventDelegate
        // for swipes, and gestures go to this detector.
        touchLayout?.innerTouchEventDelegate = touchEventDelegate
        touchLayout?.cameraFocusDetectorProxy = GestureDetector(focusRoot.context,
            object : GestureDetector.SimpleOnGestureListener() {
                fun isNeedCameraFocus(): Boolean = cameraViewModel?.needCameraFocusFlow?.value ?: false

                fun isFocusRootMissing(): Boolean =
                    this@EntShowLiveCameraFocusFragment.view?.findViewById<FrameLayout>(R.id.ent_camera_focus_layout) == null

                // Focus gestures are ignored when the focus root is gone or the view model says
                // focus is not needed.
                override fun onDoubleTapEvent(e: MotionEvent): Boolean {
                    LogWrapper.info(
                        "EntShowLiveCameraFocusFragment",
                        "[onDoubleTapEvent]: isNeedCameraFocus=${isNeedCameraFocus()}, e=$e"
                    )
                    if (isFocusRootMissing()) {
                        return false
                    }
                    if (!isNeedCameraFocus()) {
                        return false
                    }
                    // The detector calls onDoubleTapEvent for the down, moves and up of the second
                    // tap; acting only on ACTION_DOWN runs onFocusTap once per double tap.
                    if (e.action == MotionEvent.ACTION_DOWN) {
                        onFocusTap(e)
                    }
                    return false
                }

                // Reporting the down as handled makes the detector return true for ACTION_DOWN, so
                // the gesture callbacks can follow.
                override fun onDown(e: MotionEvent): Boolean {
                    return true
                }

                // A long press toggles focus and exposure lock; see onLongPressFocus.
                override fun onLongPress(e: MotionEvent) {
                    LogWrapper.info("EntShowLiveCameraFocusFragment", "[onLongPress] e=$e")
                    if (isFocusRootMissing() || !isNeedCameraFocus()) {
                        return
                    }
                    onLongPressFocus(e)
                    super.onLongPress(e)
                }

                // Fires only once the detector has ruled out a double tap, so a double tap never
                // also runs the single-tap path.
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    LogWrapper.info(
                        "EntShowLiveCameraFocusFragment",
                        "[onSingleTapConfirmed]: isNeedCameraFocus=${isNeedCameraFocus()}, e=$e"
                    )
                    if (isFocusRootMissing()) {
                        return false
                    }
                    if (!isNeedCameraFocus()) {
                        return false
                    }
                    onSingleTapFocus(e)
                    // The flag is local to this onViewCreated call, so the focus root is raised
                    // over its siblings on the first confirmed tap of each view instance only.
                    if (!isBroughtToFront) {
                        this@EntShowLiveCameraFocusFragment.view?.findViewById<FrameLayout>(R.id.ent_camera_focus_layout)!!.bringToFront()
                        isBroughtToFront = true
                    }
                    return false
                }
            })

        // Both tip texts use the host theme colors with a 4 dp rounded background; without a
        // resource adapter they keep the layout's defaults.
        if (resourceAdapter != null) {
            view.findViewById<TextView>(R.id.ent_camera_focus_tip)
                .background = createShapeDrawable(
                radius = dpToPx(4),
                backgroundColor = resourceAdapter.getThemeColor()
            )
            view.findViewById<TextView>(R.id.ent_camera_focus_tip).setTextColor(resourceAdapter.getThemeTextColor())
            view.findViewById<TextView>(R.id.ent_camera_focus_fixed_tip)
                .background = createShapeDrawable(
                radius = dpToPx(4),
                backgroundColor = resourceAdapter.getThemeColor()
            )
            view.findViewById<TextView>(R.id.ent_camera_focus_fixed_tip).setTextColor(resourceAdapter.getThemeTextColor())
        }

        // 亮度调节条隐藏时上报本次曝光调节
        view.findViewById<VerticalSeekBar>(R.id.ent_camera_exposure_seekbar).visibleChange = { isVisible ->
            if (isVisible.not() && isExposureAdjusting) {
                // isPreview == true marks the locked state in this fragment, so a lock-mode
                // adjustment is reported as LockType and a normal one as FocusType.
                if (cameraViewModel?.isPreview == true) {
                    statistics?.reportSingleClickExposure(FocusAdjType.LockType)
                } else {
                    statistics?.reportSingleClickExposure(FocusAdjType.FocusType)
                }
                // reset
                isExposureAdjusting = false
            }
        }
        // The bar does not take direct touches; its progress changes only through
        // adjustSeekBarProgress (vertical swipes) and showFocusRectTipWithSeekBar.
        view.findViewById<VerticalSeekBar>(R.id.ent_camera_exposure_seekbar).isEnabled = false
        view.findViewById<VerticalSeekBar>(R.id.ent_camera_exposure_seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // fromUser is ignored, so programmatic setProgress calls that reach this listener also
            // write the mapped value into zoomRatio and mark an adjustment. The mapping is given
            // the range bounds max first, then min.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val percent = progress.progressToValue(exposureRange.second, exposureRange.first)
                LogWrapper.info("EntShowLiveCameraFocusFragment", "[setCameraExposureCompensation] percent=$percent")
                isExposureAdjusting = true
                cameraViewModel?.zoomRatio = percent
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        // launchWhenStarted pauses collection while the view lifecycle is below STARTED, so layout
        // updates run only while the fragment is started.
        cameraViewModel?.needCameraFocusFlow?.run {
            viewLifecycleScope().launchWhenStarted {
                collectWhenStarted(this@run)
            }
        }
    }

    /**
     * needCameraFocusFlow is a StateFlow, so the current value arrives immediately and the layout
     * state is applied as soon as collection starts.
     */
    private suspend fun collectWhenStarted(flow: StateFlow<Boolean>) {
        flow.collect { isShow ->
            LogWrapper.info(
                "EntShowLiveCameraFocusFragment",
                "[EntShowLiveCameraFocusFragment] [mNeedCameraFocusFlow] isShow = $isShow"
            )
            updateFocusLayoutState(isShow)
        }
    }

    /**
     * Showing triggers a size recalculation first; hiding only sets the focus root GONE, leaving
     * cached sizes and the view model's preview info unchanged.
     */
    private fun updateFocusLayoutState(needCameraFocus: Boolean) {
        LogWrapper.info(
            "EntShowLiveCameraFocusFragment",
            "updateFocusLayoutState: visible=$needCameraFocus"
        )
        if (needCameraFocus) {
            updateViewSize()
            view?.findViewById<FrameLayout?>(R.id.ent_camera_focus_layout)?.setViewVisible()
        } else {
            view?.findViewById<FrameLayout?>(R.id.ent_camera_focus_layout)?.setViewGone()
        }
    }

    /**
     * 更新亮度调节条进度
     */
    private fun adjustSeekBarProgress(distanceY: Int) {
        val mExposureSeekBar =
            view?.findViewById<VerticalSeekBar>(R.id.ent_camera_exposure_seekbar)
        val exposureSeekBar = mExposureSeekBar ?: return
        exposureSeekBar.setViewVisible()

        // One progress step per accepted move: a downward drag (positive distanceY) lowers
        // progress by one and an upward drag raises it. Example: progress 50 with distanceY -30
        // gives 51; the result is clamped to 0..100.
        val factor = if (distanceY > 0) 1 else - 1
        val currentProgress: Int = exposureSeekBar.getProgress()
        var updatePercent = currentProgress - factor
        updatePercent = updatePercent.coerceAtMost(100)
        updatePercent = updatePercent.coerceAtLeast(0)
        LogWrapper.debug(
            "EntShowLiveCameraFocusFragment",
            "[updateSeekBarProgress] distanceY=$distanceY ,height=${exposureSeekBar.getHeight()}, movePercent=$factor , oldPercent=$currentProgress , updatePercent=$updatePercent"
        )
        exposureSeekBar.setProgress(updatePercent)
    }

    /**
     * 重置大小校准值
     */
    private fun updateViewSize() {
        // Elvis binds tighter than the comparison, so a missing root counts as width 0. A zero
        // width means the layout is not measured yet and the size refresh is skipped, but the size
        // cache below is still posted.
        if (view?.findViewById<FrameLayout?>(R.id.ent_camera_focus_layout)?.width ?: 0 > 0) {
            view?.findViewById<FrameLayout?>(R.id.ent_camera_focus_layout)?.post { refreshViewSize() }
        } else {
            LogWrapper.info("EntShowLiveCameraFocusFragment", "updateViewSize: ignore, root view width == 0")
        }
        // Posted, so the size is read after the pending layout pass; the next global layout whose
        // size differs from this cache triggers another update.
        view?.findViewById<FrameLayout?>(R.id.ent_camera_focus_layout)?.post { cacheRootSize() }
    }

    /**
     * Re-reads the focus root at run time because it runs from a posted Runnable, after which the
     * view may already be gone.
     */
    private fun refreshViewSize() {
        val root = view?.findViewById<FrameLayout?>(
            R.id.ent_camera_focus_layout
        )
        if (root != null) {
            LogWrapper.info(
                "EntShowLiveCameraFocusFragment",
                "updateViewSize: root.width=${root.width}, height=${root.height}"
            )
            applyLayoutForSize(root.width, root.height)
        }
    }

    /**
     * 记录根布局尺寸，用于判断布局尺寸是否变化
     */
    private fun cacheRootSize() {
        // Missing views record 0, so any later real size counts as a change in
        // onGlobalLayoutChanged.
        lastRootWidth = view?.findViewById<FrameLayout?>(R.id.ent_camera_focus_layout)?.width ?: 0
        lastRootHeight = view?.findViewById<FrameLayout?>(R.id.ent_camera_focus_layout)?.height ?: 0
    }

    /**
     * 根据界面尺寸动态生成位置与宽高等参数
     */
    private fun applyLayoutForSize(rootWidth: Int, rootHeight: Int) {
        // scaleRatio below only feeds the log line; sizing is decided by isSmallPreview.
        val widthPixels = getDisplayMetrics().widthPixels
        val heightPixels = getDisplayMetrics().heightPixels
        val scaleRatio = dpToPx(70).toFloat() / widthPixels
        // 预览区域小于屏幕时按小窗预览处理，使用较小的对焦框与调节条
        val isSmallPreview = rootWidth < widthPixels && rootHeight < heightPixels - 150
        if (isSmallPreview) {
            view?.findViewById<ImageView>(R.id.ent_camera_focus_frame)?.updateLayoutParams<ViewGroup.LayoutParams> {
                width = dpToPx(45)
                height = dpToPx(45)
            }
            view?.findViewById<VerticalSeekBar>(R.id.ent_camera_exposure_seekbar)?.updateLayoutParams<ConstraintLayout.LayoutParams> {
                height = dpToPx(120)
                // Small previews get a shorter, thinner bar closer to the edge and a fixed 30 dp
                // tip margin; the full-size branch uses 140 dp, 2 dp stroke, 12 dp margin and the
                // drag-area margin.
                setMarginStartCompat(dpToPx(16))
                this@EntShowLiveCameraFocusFragment.view?.findViewById<VerticalSeekBar>(R.id.ent_camera_exposure_seekbar)
                    ?.setStrokeWidth(dpToPx(1).toFloat())
            }
            view?.findViewById<TextView>(R.id.ent_camera_focus_fixed_tip)?.updateLayoutParams<FrameLayout.LayoutParams> {
                bottomMargin = dpToPx(30)
            }
        } else {
            view?.findViewById<ImageView>(R.id.ent_camera_focus_frame)?.updateLayoutParams<ViewGroup.LayoutParams> {
                width = dpToPx(70)
                height = dpToPx(70)
            }
            view?.findViewById<VerticalSeekBar>(R.id.ent_camera_exposure_seekbar)?.updateLayoutParams<ConstraintLayout.LayoutParams> {
                height = dpToPx(140)
                setMarginStartCompat(dpToPx(12))
                this@EntShowLiveCameraFocusFragment.view?.findViewById<VerticalSeekBar>(R.id.ent_camera_exposure_seekbar)
                    ?.setStrokeWidth(dpToPx(2).toFloat())
            }
            view?.findViewById<TextView>(R.id.ent_camera_focus_fixed_tip)?.updateLayoutParams<FrameLayout.LayoutParams> {
                val marginBottom = focusTipMarginBottom
                LogWrapper.info(
                    "EntShowLiveCameraFocusFragment",
                    "updateLayoutParams: getFocusTipViewMarginBottomWhenFullScreen=$marginBottom"
                )
                bottomMargin = marginBottom
            }
        }
        val root = view?.findViewById<FrameLayout>(R.id.ent_camera_focus_layout)
        if (root != null) {
            // The preview rect comes from the root's measured size, while the focus rect comes
            // from the frame's layout params just assigned above, which may not be laid out yet.
            val previewRect = Rect(0, 0, root.width, root.height)
            val focus = view?.findViewById<ImageView>(R.id.ent_camera_focus_frame)!!
            val focusViewRect = Rect(0, 0, focus.layoutParams.width, focus.layoutParams.width)
            LogWrapper.info(
                "EntShowLiveCameraFocusFragment",
                "updateViewSize: rootWidth=$rootWidth, rootHeight=$rootHeight, previewRect=$previewRect, " +
                    "focusViewRect=$focusViewRect, scaleRatio=$scaleRatio, seekBarScaleRatio=2.5, " +
                    "lastFocusPositionInPreview=${cameraViewModel?.lastFocusPositionFlow?.value}, " +
                    "isSmallPreview=$isSmallPreview, this=${hashCode()}"
            )
            val previewInfo = CameraFocusResumeHelper.PreviewInfo(previewRect, focusViewRect)
            // The new preview geometry goes to the view model first; then any stored last focus
            // point that carries its own preview info is mapped into this geometry.
            cameraViewModel?.updatePreviewInfo(previewInfo)
            cameraViewModel?.lastFocusPositionFlow?.value?.let { lastPosition ->
                lastPosition.third?.let { lastPreviewInfo ->
                    restoreFocusPoint(lastPosition.first, lastPosition.second, lastPreviewInfo, previewInfo)
                }
            }
        }
    }

    /**
     * Returns null when calculatePreviewScale does not call back, and then no restore happens.
     * Example: a last point of 200,400 with scales 0.5 and 0.5 gives 100,200.
     */
    private fun getCameraFocusPositionIfNeedCorrect(
        lastPosX: Float,
        lastPosY: Float,
        lastPreviewInfo: CameraFocusResumeHelper.PreviewInfo,
        curPreviewInfo: CameraFocusResumeHelper.PreviewInfo
    ): Pair<Float, Float>? {
        var position: Pair<Float, Float>? = null
        calculatePreviewScale(lastPreviewInfo, curPreviewInfo) { scaleX, scaleY ->
            position = Pair(lastPosX * scaleX, lastPosY * scaleY)
        }
        return position
    }

    /**
     * 隐藏相机对焦视图
     */
    private fun hideFocusViews() {
        // Also used as the auto-hide action; the exposure bar itself is not touched here.
        hideFocusAnimator()
        view?.findViewById<ConstraintLayout>(R.id.ent_camera_focus_container)?.setViewGone()
        view?.findViewById<TextView>(R.id.ent_camera_focus_fixed_tip)?.setViewGone()
    }

    /**
     * 对焦框与亮度调节条是否都在显示
     */
    private fun isFocusAndSeekBarVisible(): Boolean {
        // A swipe adjusts exposure and a finger lift reschedules hiding only while both the frame
        // container and the bar are shown.
        return view?.findViewById<ConstraintLayout>(R.id.ent_camera_focus_container)?.isViewVisible() == true &&
            view?.findViewById<VerticalSeekBar>(R.id.ent_camera_exposure_seekbar)?.isViewVisible() == true
    }

    /**
     * The container turns invisible rather than gone, so it keeps its measured size; positioning
     * is posted so that size is settled before the offsets are taken.
     */
    private fun positionFocusAtEvent(e: MotionEvent) {
        val container = view?.findViewById<ConstraintLayout>(R.id.ent_camera_focus_container) ?: return
        container.setViewInvisible()
        container.post { placeFocusAndHide(container, e) }
    }

    /**
     * Leaves the container GONE after moving it, so the stored point is applied without showing
     * the frame.
     */
    private fun placeFocusAndHide(container: ConstraintLayout, e: MotionEvent) {
        // 调整相机对焦码的位置
        val diffW: Int = halfWidthOf(container)
        val diffH: Int = halfHeightOf(container)
        LogWrapper.info(
            "EntShowLiveCameraFocusFragment",
            "trans2MotionEvent: diffW=$diffW, diffH=$diffH, focusSize=${view?.findViewById<ImageView>(R.id.ent_camera_focus_frame)?.width}"
        )
        translateFocusView(container, e, diffW, diffH)
        container.setViewGone()
    }

    /**
     * 调整相机对焦视图的位置并显示
     */
    private fun positionAndHideFocus(container: ConstraintLayout, e: MotionEvent) {
        val diffW: Int = halfWidthOf(container)
        val diffH: Int = halfHeightOf(container)
        LogWrapper.info(
            "EntShowLiveCameraFocusFragment",
            "trans2MotionEvent: diffW=$diffW, diffH=$diffH, focusSize=${view?.findViewById<ImageView>(R.id.ent_camera_focus_frame)?.width}"
        )
        translateFocusView(container, e, diffW, diffH)
        container.setViewVisible()
    }

    /**
     * Replays a stored focus point in a resized preview as a synthetic ACTION_DOWN at the scaled
     * coordinates; the frame is placed but stays hidden.
     */
    private fun restoreFocusPoint(
        lastPosX: Float,
        lastPosY: Float,
        lastPreviewInfo: CameraFocusResumeHelper.PreviewInfo,
        toNew: CameraFocusResumeHelper.PreviewInfo
    ) {
        LogWrapper.info(
            "EntShowLiveCameraFocusFragment",
            "resetDefaultFocusPoint: last=$lastPreviewInfo, toNew=$toNew"
        )
        getCameraFocusPositionIfNeedCorrect(
            lastPosX,
            lastPosY,
            lastPreviewInfo,
            toNew
        )?.let { (x, y) ->
            val event = MotionEvent.obtain(0, 0, 0, x, y, 0)
            positionFocusAtEvent(event)
        }
    }

    /**
     * Integer halves via shift: a 141 px width gives 70.
     */
    private fun halfWidthOf(view: View): Int = view.getWidth() shr 1

    private fun halfHeightOf(view: View): Int = view.getHeight() shr 1

    /**
     * Subtracts the focus layout offset and half the container size, so the container's center
     * lands on the touch point when the container sits at the root's origin. Example: a tap at
     * 300,500 with a 140 x 200 container and 0 offsets gives translation 230,400.
     */
    private fun translateFocusView(view: View, e: MotionEvent, diffW: Int, diffH: Int) {
        val targetX = e.x - focusLayoutLocation[0] - diffW
        val targetY = e.y - focusLayoutLocation[1] - diffH
        view.translationX = targetX
        view.translationY = targetY
    }

    /**
     * 展示对角光圈及醒目提示
     */
    private fun showFocusRectTip(
        e: MotionEvent,
        tip: String?,
        drawableLeft: Int = 0
    ) {
        // A running touch-screen effect takes priority, so no focus UI is shown at all.
        if (isTouchScreenEffectActive()) {
            return
        }
        hideFocusAnimator()
        // Shows the frame at the tap with an optional hint and hides the exposure bar. The
        // drawable is applied even when the tip is hidden.
        view?.findViewById<TextView>(R.id.ent_camera_focus_fixed_tip)?.setViewGone()
        view?.findViewById<ConstraintLayout>(R.id.ent_camera_focus_container)?.let { container ->
            container.setViewVisible()
            val diffW: Int = halfWidthOf(container)
            val diffH: Int = halfHeightOf(container)
            LogWrapper.info(
                "EntShowLiveCameraFocusFragment",
                "trans2MotionEvent: diffW=$diffW, diffH=$diffH, focusSize=${view?.findViewById<ImageView>(R.id.ent_camera_focus_frame)?.width}"
            )
            translateFocusView(container, e, diffW, diffH)
        }
        view?.findViewById<TextView>(R.id.ent_camera_focus_tip)?.let { tipView ->
            if (!tip.isNullOrEmpty()) {
                tipView.setViewVisible()
                tipView.text = tip
            } else {
                tipView.setViewGone()
            }
            tipView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableLeft, 0, 0, 0)
        }
        view?.findViewById<VerticalSeekBar>(R.id.ent_camera_exposure_seekbar)?.setViewGone()
    }

    /**
     * 展示亮度调节条与醒目提示
     */
    private fun showFocusRectTipWithSeekBar(
        e: MotionEvent,
        curPercent: Float,
        tip: String?,
        drawableLeft: Int = 0,
        followTouch: Boolean = true,
        showSeekBar: Boolean = true,
        isFocusLockResume: Boolean = false
    ) {
        // Returns early under the same touch-screen-effect rule as showFocusRectTip.
        if (isTouchScreenEffectActive()) {
            return
        }
        LogWrapper.info(
            "EntShowLiveCameraFocusFragment",
            "showFocusRectTipWithSeekBar: curFragment=${hashCode()}"
        )
        hideFocusAnimator()
        view?.findViewById<TextView>(R.id.ent_camera_focus_fixed_tip)?.setViewGone()

        view?.findViewById<ConstraintLayout>(R.id.ent_camera_focus_container)?.let { container ->
            if (followTouch) {
                // The posted path waits for layout before reading the container size; every caller
                // here passes false, so positioning happens at once.
                if (isFocusLockResume) {
                    container.setViewInvisible()
                    container.post { positionAndHideFocus(container, e) }
                } else {
                    // 调整相机对焦码的位置
                    positionAndHideFocus(container, e)
                }
            } else {
                container.setViewVisible()
            }
        }

        view?.findViewById<ImageView>(R.id.ent_camera_focus_frame)?.let { animateScaleZoom(it) }

        view?.findViewById<TextView>(R.id.ent_camera_focus_tip)?.let { tipView ->
            if (!tip.isNullOrEmpty()) {
                tipView.setViewVisible()
                tipView.text = tip
                tipView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableLeft, 0, 0, 0)
            } else {
                tipView.setViewGone()
            }
        }

        // The bar is loaded with the current exposure before being shown. INVISIBLE rather than
        // GONE keeps its space in the layout when showSeekBar is false.
        view?.findViewById<VerticalSeekBar>(R.id.ent_camera_exposure_seekbar)?.let { exposureSeekBar ->
            val progress = curPercent.valueToProgress(
                exposureRange.second, exposureRange.first
            )
            LogWrapper.info(
                "EntShowLiveCameraFocusFragment",
                "set progress=$progress, showSeekBar=$showSeekBar"
            )
            exposureSeekBar.setProgress(progress)
            if (showSeekBar) {
                exposureSeekBar.setViewVisible()
            } else {
                exposureSeekBar.setVisibility(View.INVISIBLE)
            }
        }
    }

    /**
     * Cancel stops the scale animation at its current values; callers that show new focus UI run
     * this first so no stale animation keeps playing.
     */
    private fun hideFocusAnimator() {
        focusAnimator?.cancel()
        focusAnimator = null
    }

    /**
     * Pops the frame from 1.15x back to 1x over 300 ms. A view's property animator is shared, so
     * the empty listener replaces any listener set earlier on it.
     */
    private fun animateScaleZoom(view: View) {
        view.setViewVisible()
        view.scaleX = 1.15f
        view.scaleY = 1.15f
        focusAnimator?.cancel()
        focusAnimator = view.animate()
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {})
        focusAnimator?.start()
    }

    /**
     * 显示醒目提示文案，但为固定位置
     */
    private fun showTipTextOnly() {
        // Hides the tap frame and shows the unlocked hint at its fixed position instead.
        hideFocusAnimator()
        view?.findViewById<ConstraintLayout>(R.id.ent_camera_focus_container)?.setViewGone()
        view?.findViewById<TextView>(R.id.ent_camera_focus_fixed_tip)?.let {
            it.setViewVisible()
            it.text = getString(R.string.ent_camera_focus_unlocked_tip)
        }
    }

    /**
     * 手动触发对焦点时，魔法效果优先展示
     */
    private fun isTouchScreenEffectActive(): Boolean = innerEffectApi?.isCurTouchScreenEffect() ?: false

    /**
     * Forwards the lock state to the view model; the visible result comes back later through
     * isPreview.
     */
    private fun setFocusAndExposureLocked(isLock: Boolean) {
        LogWrapper.info(
            "EntShowLiveCameraFocusFragment",
            "setLockedFocusAndExposure isLock=$isLock"
        )
        cameraViewModel?.setFocusLock(isLock)
    }

    /**
     * 处理预览区域的触摸事件，上下滑动调节亮度
     */
    private fun onTouchEventFocus(event: MotionEvent) {
        // DOWN records the anchor, UP and CANCEL restart the auto-hide if the frame and bar are
        // shown, and MOVE turns vertical drags into exposure steps.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.x
                lastTouchY = event.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (view?.findViewById<ConstraintLayout>(R.id.ent_camera_focus_container)?.isViewVisible() == true) {
                    if (view?.findViewById<VerticalSeekBar>(R.id.ent_camera_exposure_seekbar)?.isViewVisible() == true) {
                        scheduleHideFocusTip()
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val dY = event.y - lastTouchY
                val dX = event.x - lastTouchX
                // The anchor moves only once the vertical distance exceeds touchSlop, so each step
                // needs another slop-sized drag. Example: slop 24 and a 30 px upward drag give one
                // step up.
                if (abs(dY) > touchSlop) {
                    lastTouchX = event.x
                    lastTouchY = event.y
                    // Mostly vertical drags only, and only while the bar is showing; the pending
                    // auto-hide is cancelled so the bar stays up while dragging.
                    if (isFocusAndSeekBarVisible() &&
                        abs(dY) > abs(dX)
                    ) {
                        hideTipJob?.cancel()
                        hideTipJob = null
                        adjustSeekBarProgress(dY.toInt())
                    }
                }
            }
        }
    }

    /**
     * Each call restarts the two-second countdown. launchWhenResumed holds the delay while the
     * view is not resumed, and nothing is scheduled once the view is gone.
     */
    private fun scheduleHideFocusTip() {
        hideTipJob?.cancel()
        if (view != null) {
            hideTipJob = viewLifecycleScope()
                .launchWhenResumed {
                    delay(2000L)
                    hideFocusViews()
                }
        }
    }

    /**
     * Compares against the size cached by cacheRootSize. Example: a cached 1080 x 2340 root that
     * lays out as 540 x 960 re-runs updateFocusLayoutState, which caches the new size.
     */
    private fun onGlobalLayoutChanged() {
        val root = view?.findViewById<FrameLayout>(R.id.ent_camera_focus_layout)
        if (root != null) {
            val rootHeight = root.height
            if (lastRootHeight != rootHeight || lastRootWidth != root.width) {
                val needCameraFocus = cameraViewModel?.needCameraFocusFlow?.value == true
                LogWrapper.info(
                    "EntShowLiveCameraFocusFragment",
                    "[EntShowLiveCameraFocusFragment] [mGlobalLayoutListener] needCameraFocus = $needCameraFocus, $root"
                )
                updateFocusLayoutState(needCameraFocus)
            }
        }
    }

    /**
     * Weak reference: once the fragment is collected, layout callbacks do nothing.
     */
    class MyFocusGlobalLayoutListener(fragment: EntShowLiveCameraFocusFragment) :
        ViewTreeObserver.OnGlobalLayoutListener {
        @JvmField
        val fragmentRef = WeakReference(fragment)

        override fun onGlobalLayout() {
            fragmentRef.get()?.onGlobalLayoutChanged()
        }
    }

    /**
     * If locked, it shows the locked hint with the bar where the frame last was; otherwise it
     * shows the frame at the tap with the double-tap hint and no bar, without changing camera
     * focus. Either way, hiding is scheduled.
     */
    private fun onSingleTapFocus(e: MotionEvent) {
        val vm = cameraViewModel ?: return
        if (vm.isPreview == true) {
            statistics?.reportManualExposure(FocusAdjType.CancelStartType)
            showFocusRectTipWithSeekBar(
                e = e,
                curPercent = vm.zoomRatio,
                tip = getString(R.string.ent_camera_focus_locked_tip),
                drawableLeft = R.drawable.ent_camera_focus_lock,
                followTouch = false,
                showSeekBar = true,
                isFocusLockResume = false
            )
        } else {
            statistics?.reportSingleClickExposureDefault()
            showFocusRectTip(e, getString(R.string.ent_camera_focus_double_tap_guide))
        }
        scheduleHideFocusTip()
    }

    /**
     * Toggles the lock. It focuses at the press in both cases, then either locks and shows the
     * locked hint at the press with the bar hidden, or resets focus and reports the cancel without
     * showing anything.
     */
    private fun onLongPressFocus(e: MotionEvent) {
        val vm = cameraViewModel ?: return
        val isLocked = vm.isPreview == true
        val rootPreviewInfo = CameraFocusResumeHelper.PreviewInfo(
            Rect(
                0,
                0,
                view?.findViewById<FrameLayout>(R.id.ent_camera_focus_layout)!!.width,
                view?.findViewById<FrameLayout>(R.id.ent_camera_focus_layout)!!.height
            ),
            Rect(
                0,
                0,
                view?.findViewById<ImageView>(R.id.ent_camera_focus_frame)!!.width,
                view?.findViewById<ImageView>(R.id.ent_camera_focus_frame)!!.height
            )
        )
        vm.focusAt(e.x, e.y, rootPreviewInfo)
        setFocusAndExposureLocked(!isLocked)

        if (!isLocked) {
            statistics?.reportManualExposure(FocusAdjType.CancelStartType)
            showFocusRectTipWithSeekBar(
                e = e,
                curPercent = vm.zoomRatio,
                tip = getString(R.string.ent_camera_focus_locked_tip),
                drawableLeft = R.drawable.ent_camera_focus_lock,
                followTouch = true,
                showSeekBar = false,
                isFocusLockResume = false
            )
            scheduleHideFocusTip()
        } else {
            vm.resetFocus("longClick")
            statistics?.reportManualExposure(FocusAdjType.CancelType)
        }
    }

    /**
     * Double tap. If locked, it shows the locked hint with the bar in place. Otherwise it focuses
     * at the tap, resets exposure to the default and shows the frame and bar there, with the lock
     * guide only when the view model allows it. The view model is told about the double tap in
     * both cases.
     */
    private fun onFocusTap(e: MotionEvent) {
        val vm = cameraViewModel ?: return
        if (vm.isPreview == true) {
            statistics?.reportManualExposure(FocusAdjType.CancelStartType)
            showFocusRectTipWithSeekBar(
                e = e,
                curPercent = vm.zoomRatio,
                tip = getString(R.string.ent_camera_focus_locked_tip),
                drawableLeft = R.drawable.ent_camera_focus_lock,
                followTouch = false,
                showSeekBar = true,
                isFocusLockResume = false
            )
        } else {
            val rootPreviewInfo = CameraFocusResumeHelper.PreviewInfo(
                Rect(
                    0,
                    0,
                    view?.findViewById<FrameLayout>(R.id.ent_camera_focus_layout)!!.width,
                    view?.findViewById<FrameLayout>(R.id.ent_camera_focus_layout)!!.height
                ),
                Rect(
                    0,
                    0,
                    view?.findViewById<ImageView>(R.id.ent_camera_focus_frame)!!.width,
                    view?.findViewById<ImageView>(R.id.ent_camera_focus_frame)!!.height
                )
            )
            vm.focusAt(e.x, e.y, rootPreviewInfo)
            val tip = if (vm.isShowTip) getString(R.string.ent_camera_focus_lock_guide) else ""
            if (vm.isShowTip) {
                statistics?.reportManualExposure(FocusAdjType.LockType)
            } else {
                statistics?.reportManualExposure(FocusAdjType.FocusType)
            }
            // The default is written into the view model before the bar is loaded with the same
            // value, so the bar and the view model start out matching.
            vm.zoomRatio = CameraFocusResumeHelper.defaultExposure
            showFocusRectTipWithSeekBar(
                e = e,
                curPercent = CameraFocusResumeHelper.defaultExposure,
                tip = tip,
                drawableLeft = 0,
                followTouch = true,
                showSeekBar = true,
                isFocusLockResume = false
            )
        }
        vm.markDoubleClick()
        scheduleHideFocusTip()
    }
}
