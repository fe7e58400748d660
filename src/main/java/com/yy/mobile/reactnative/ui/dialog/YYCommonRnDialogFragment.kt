/*
 * Hosts a React Native screen inside a dialog fragment, and sizes, places and decorates its window
 * from style params and load info parsed lazily from the fragment arguments. onCreateDialog
 * applies cancelability, system bar styling, window layout and the dim background. onCreateView
 * then picks one of two layouts; in the full-window case (interceptClose or a softInputMode is
 * set) it sizes the content view inside a full-screen window and sends taps around it to
 * onOutsideClick. computeDialogSize is the single size source for both paths and branches on
 * orientation. onViewCreated colors and rounds the content view and starts loadContent, whose
 * failure shows an error view whose retry click loads again.
 */
package com.yy.mobile.reactnative.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.lifecycle.lifecycleScope
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.yy.mobile.reactnative.extends_.getNavigationBarHeight
import com.yy.mobile.reactnative.extends_.hasNavigationBar
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher.YYReactNativeLoadInfo
import com.yy.mobile.reactnative.ui.dialog.YYRnDialogStyleParams.YYRnPopupPosParam
import com.yy.mobile.reactnative.ui.dialog.YYRnDialogStyleParams.YYRnPopupPosParam.SizeType
import com.yy.mobile.reactnative.ui.removeStateFromFragment
import com.yy.mobile.reactnative.ui.showDefaultProgressInFragment
import com.yy.mobile.reactnative.ui.showErrorInFragment
import com.yy.mobile.reactnative.ui.view.YYReactRootView
import com.yy.mobile.reactnative.utils.RLog
import com.yy.react_native.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

open class YYCommonRnDialogFragment : BaseRnDialogFragment() {
    private val logTag = "YYCommonRnDialogFragment"

    /**
     * Parsed once from the arguments on first access, so later changes to the arguments are not
     * seen.
     */
    private val styleParamsLazy: Lazy<YYRnDialogStyleParams?> = lazy {
        YYRnDialogStyleParams.fromBundle(arguments)
    }

    override val loadInfo: YYReactNativeLoadInfo?
        get() = loadInfoLazy.value

    /**
     * The backing lazy reads the fragment view, so it must first be touched after onCreateView has
     * returned; a null from an earlier access would stay cached.
     */
    override fun getYYReactRootView(): YYReactRootView? = rootViewLazy.value

    private val loadInfoLazy: Lazy<YYReactNativeLoadInfo?> = lazy {
        YYReactNativeLoadInfo.fromBundle(arguments)
    }

    private val rootViewLazy: Lazy<YYReactRootView?> = lazy {
        view?.findViewById<YYReactRootView>(R.id.g)
    }

    val dialogStyleParams: YYRnDialogStyleParams?
        get() = styleParamsLazy.value

    /**
     * Maps a requested size to pixels or a layout constant: -1 becomes MATCH_PARENT, a positive
     * value is converted with the given size type (PX when absent), and null, 0 or any other
     * negative value takes the fallback.
     */
    private fun Int?.resolveSize(
        sizeType: SizeType?,
        fallback: Int
    ): Int {
        return when {
            this == -1 -> ViewGroup.LayoutParams.MATCH_PARENT
            this != null && this > 0 -> YYRnPopupPosParam.toPixels(this, sizeType ?: SizeType.PX)
            else -> fallback
        }
    }

    /**
     * With no requested height, portrait falls back to half the system display height (2400 px
     * gives 1200) and landscape falls back to MATCH_PARENT.
     */
    open fun resolveHeight(param: Int?, sizeType: SizeType?, isLandscape: Boolean): Int {
        return param.resolveSize(sizeType, defaultPopupHeight(isLandscape))
    }

    /**
     * With no requested width, portrait falls back to MATCH_PARENT and landscape falls back to the
     * full system display height in pixels.
     */
    open fun resolveWidth(param: Int?, sizeType: SizeType?, isLandscape: Boolean): Int {
        return param.resolveSize(sizeType, defaultLandscapeHeight(isLandscape))
    }

    /**
     * Landscape rounds the two left corners and portrait rounds the two top corners. These are the
     * edges that face the screen when the defaults place the dialog on the right or at the bottom.
     * At density 3, the 12 dp radius becomes 36 px.
     */
    open fun createDefaultCorner(): YYRnDialogStyleParams.Corner {
        return if (isLandscape()) {
            YYRnDialogStyleParams.Corner().apply {
                val radius = 12
                leftTop = radius.dp.toInt()
                leftBottom = radius.dp.toInt()
            }
        } else {
            YYRnDialogStyleParams.Corner().apply {
                val radius = 12
                leftTop = radius.dp.toInt()
                rightTop = radius.dp.toInt()
            }
        }
    }

    /**
     * Uses the system display density rather than the fragment context's resources.
     */
    private val Int.dp: Float
        get() {
            val metrics = Resources.getSystem().displayMetrics
            return this.toFloat() * metrics.density
        }


    private fun applyCorner(contentView: View) {

        val style = dialogStyleParams
        // A corner object from the style params replaces the default as a whole; the corners are
        // only applied when the content view is a CornerRectFrameLayout.
        val corner = style?.corner ?: createDefaultCorner()
        (contentView as? CornerRectFrameLayout)?.setCorners(
            leftTop = corner.leftTop,
            rightTop = corner.rightTop,
            leftBottom = corner.leftBottom,
            rightBottom = corner.rightBottom
        )
    }

    /**
     * A missing cancelable value counts as true. The same value drives the fragment flag, back-key
     * cancel and touch-outside cancel, so all three stay consistent.
     */
    private fun applyCancelable(dialog: Dialog) {
        val style = dialogStyleParams
        val cancelable = style?.cancelable ?: true
        RLog.info(logTag, "setCancelable cancel = $cancelable")
        isCancelable = cancelable
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelable)
    }

    private fun applyWindowLayout(window: Window) {
        val style = dialogStyleParams
        // In the full-window case the window covers the screen, and applyContentLayout sizes the
        // inner content view instead of the window.
        if (style?.interceptClose == true || style?.softInputMode != null ) {
            dialogStyleParams?.softInputMode?.mode?.let { window.setSoftInputMode(it) }
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            val size = computeDialogSize()
            // The navigation bar height is added only for a bottom-anchored window with a positive
            // pixel height when hasNavigationBar reports false; MATCH_PARENT is -1, so it never
            // matches. For example, a height of 1200 with a 130 px bar gives 1330.
            if (size.height > 0 && size.verticalGravity == Gravity.BOTTOM && !context.hasNavigationBar()) {
                RLog.info(logTag, "getNavigationBarHeight ${context.getNavigationBarHeight()}")
                window.setLayout(size.width, size.height + context.getNavigationBarHeight())
            } else {
                window.setLayout(size.width, size.height)
            }
            // Vertical and horizontal gravity flags occupy separate bits, so OR-ing them yields a
            // single combined gravity.
            val gravity = size.verticalGravity or size.horizontalGravity
            window.setGravity(gravity)
            size.animation?.let { animationRes ->
                window.setWindowAnimations(animationRes)
            }
        }
    }

    /**
     * Width and height are pixels or MATCH_PARENT; the two gravity parts are OR-ed together where
     * used, and animation is an optional window animation resource.
     */
    data class RnDialogSize(
        val width: Int,
        val height: Int,
        val verticalGravity: Int,
        val horizontalGravity: Int,
        val animation: Int? = null
    )

    private fun applyWindowBackground(window: Window) {
        val dimAlpha = dialogStyleParams?.dimAlpha
        RLog.info(logTag, "setBackgroundAndColor dimAlpha:$dimAlpha")
        val alpha = dimAlpha?.toFloat()
        /**
         * A null or out-of-range dim value falls back to 0.3, so 1.5 and -0.2 both dim at 0.3. A
         * value of exactly 0 removes the dim flag instead of dimming at zero.
         */
        val actualDimAlpha = if (alpha != null && alpha in 0f..1f) alpha else 0.3f
        /**
         * A transparent window background lets only the content view's own background and corners
         * show.
         */
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (actualDimAlpha == 0f) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(actualDimAlpha)
        }
    }

    /**
     * 根据横竖屏返回合适的弹窗尺寸
     */
    private fun computeDialogSize(): RnDialogSize {
        printDisplayMetrics()
        // Landscape defaults to a vertically centered, right-aligned panel, while portrait
        // defaults to a bottom, horizontally centered sheet. Each orientation reads its own style
        // block, and a missing block yields those defaults.
        return if (isLandscape()) {
            val landscapeStyle = dialogStyleParams?.landscape
            return RnDialogSize(
                resolveWidth(
                    landscapeStyle?.width,
                    landscapeStyle?.sizeType,
                    true
                ),
                resolveHeight(
                    landscapeStyle?.height,
                    landscapeStyle?.sizeType,
                    true
                ),
                landscapeStyle?.verticalGravity?.gravity ?: Gravity.CENTER_VERTICAL,
                landscapeStyle?.horizontalGravity?.gravity ?: Gravity.RIGHT,
                landscapeStyle?.animation,
            )
        } else {
            val portraitStyle = dialogStyleParams?.portrait
            var height =
                resolveHeight(
                    portraitStyle?.height,
                    portraitStyle?.sizeType,
                    false
                )
            // minHeightPx is raw pixels and applies only in portrait. A match-parent height is
            // kept as it is.
            portraitStyle?.minHeightPx?.let {
                // For example, a resolved height of 300 with minHeightPx 500 becomes 500.
                if (height != ViewGroup.LayoutParams.MATCH_PARENT && height < it) height = it
            }
            return RnDialogSize(
                resolveWidth(
                    portraitStyle?.width,
                    portraitStyle?.sizeType,
                    false
                ),
                height,
                portraitStyle?.verticalGravity?.gravity ?: Gravity.BOTTOM,
                portraitStyle?.horizontalGravity?.gravity ?: Gravity.CENTER_HORIZONTAL,
                portraitStyle?.animation
            )
        }
    }

    /**
     * Color precedence runs from the style params' background color, to the load info theme color,
     * to a resource color.
     */
    private fun applyFullscreenBackgroundColor(contentView: View) {
        val color = dialogStyleParams?.getBackgroundColor(context)
        if (color != null) {
            contentView.setBackgroundColor(color)
            return
        }
        val theme = loadInfo?.getThemeColor(context)
        if (theme != null) {
            contentView.setBackgroundColor(theme.toInt())
            return
        }
        val colorRes = R.color.a
        contentView.setBackgroundColor(resources.getColor(colorRes))
    }

    /**
     * Sets the immersive-sticky, fullscreen and hide-navigation flags on the dialog's decor view;
     * it does nothing when the dialog or window is absent.
     */
    private fun hideSystemUi() {
        dialog?.window?.decorView?.run {
            systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    )
        }
    }

    // The keyboard counts as shown when the visible frame is at most 80% of the display height.
    private fun isKeyboardShown(): Boolean {
        if (isLandscape()) {
            return false
        }
        val frame = Rect()
        val decorView = dialog?.window?.decorView ?: return false
        val windowManager = dialog?.window?.windowManager ?: return false
        decorView.getWindowVisibleDisplayFrame(frame)
        val screenHeight = windowManager.defaultDisplay.height
        // For example, on a 2400 px display a 1800 px frame gives 0.75 and counts as shown, while
        // a 2300 px frame gives about 0.96 and does not.
        return if (frame.height() == screenHeight) {
            false
        } else {
            val heightDiff: Float = frame.height().toFloat() / screenHeight
            return heightDiff <= 0.8
        }
    }

    open fun findContentView(): View? {
        return view?.findViewById<View>(R.id.f)
    }

    open fun defaultPopupHeight(isLandscape: Boolean): Int {
        return if (isLandscape) {
            ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            (Resources.getSystem().displayMetrics.heightPixels * 0.5).toInt()
        }
    }

    open fun defaultLandscapeHeight(isLandscape: Boolean): Int {
        return if (isLandscape) {
            Resources.getSystem().displayMetrics.heightPixels
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Reads the fragment's current configuration, so results follow rotation at each call.
     */
    private fun isLandscape(): Boolean {
        val isLandscape = resources.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
        RLog.info(logTag, "isLandscape $isLandscape")
        return isLandscape
    }

    // True when neither a status bar nor a navigation bar style is set for landscape.
    private fun hasNoSystemBars(): Boolean {
        return dialogStyleParams?.landscape?.statusBarStyle == null &&
                dialogStyleParams?.landscape?.navigationBarStyle == null
    }

    /**
     * Elvis binds tighter than ||, so a null back-key setting counts as intercepting. When
     * interceptClose is true, JS is notified first and the base class receives true; otherwise it
     * receives false. With the back key explicitly not intercepted and no interceptClose, the
     * method returns false.
     */
    override fun handleBackPress(interceptBackPress: Boolean): Boolean {
        val style = dialogStyleParams
        if (style?.isInterceptBackKey ?: true || style?.interceptClose == true) {
            if (style?.interceptClose == true) {
                RLog.info(logTag, "interceptBackPress")
                emitInterceptClose()
            }
            return super.handleBackPress(style?.interceptClose == true)
        } else {
            return false
        }
    }

    /**
     * Returns true only when a React context and its event emitter were obtained and emit ran. A
     * missing context, or a failure while fetching the module, yields false, and callers use this
     * to fall back to dismissing.
     */
    private fun emitInterceptClose(): Boolean {
        return runCatching {
            getReactInstanceManager()?.currentReactContext
                ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        }.getOrNull()?.emit(
            "onBridgeEvent",
            JSONObject().put("type", "HalfWindowInterceptClose").toString()
        ) != null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Cancelability is applied before the window is touched so that it holds even when the
        // dialog has no window.
        applyCancelable(dialog)

        dialog.window?.let { window ->
            val enabled = dialogStyleParams?.syncContextWindowStyle ?: true
            // syncContextWindowStyle defaults to true, and portrait always delegates bar styling
            // to its style block.
            if (!isLandscape()) {
                dialogStyleParams?.portrait?.fixSystemBar(
                    context,
                    dialog,
                    loadInfo?.getThemeColor(context),
                    enabled
                )
            } else {
                // When landscape has no bar styles, the dialog window copies the host activity's
                // window flags, or keeps its own when there is no activity.
                if (hasNoSystemBars()) {
                    val flag = activity?.window?.attributes?.flags
                        ?: window.attributes.flags
                    window.attributes.flags = flag
                } else {
                    dialogStyleParams?.landscape?.fixSystemBar(
                        context,
                        dialog,
                        loadInfo?.getThemeColor(context),
                        enabled
                    )
                }
            }
            // Layout runs before the background, and both run after the bar styling above.
            applyWindowLayout(window)
            applyWindowBackground(window)
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The plain layout is used when the window itself is sized; the other layout fills the
        // full-screen window and has its content view sized by applyContentLayout.
        return if (dialogStyleParams?.softInputMode == null &&
            dialogStyleParams?.interceptClose != true
        ) {
            val layoutRes = R.layout.e
            inflater.inflate(layoutRes, container, false)
        } else {
            val layoutRes = R.layout.f
            inflater.inflate(layoutRes, container, false).also { view ->
                applyContentLayout(view)
                // With ADJUST_RESIZE the container fits system windows, so its content is inset
                // when the window shrinks for the keyboard.
                if (dialogStyleParams?.softInputMode == YYRnDialogStyleParams.SoftInputMode.ADJUST_RESIZE) {
                    view.fitsSystemWindows = true
                }
            }
        }
    }

    /**
     * 设置子布局内容
     */
    fun applyContentLayout(container: View, @IdRes contentId: Int = R.id.f) {
        // Does nothing unless the container is a FrameLayout holding the content id.
        if (container !is FrameLayout) {
            return
        }
        val contentView: View = container.findViewById(contentId) ?: return
        container.setOnClickListener { onOutsideClick(this, it) }
        // An empty listener on the content makes it consume its own taps, so only taps outside it
        // reach the container's outside-click handling.
        contentView.setOnClickListener { }

        val size = computeDialogSize()
        // Existing FrameLayout params are reused and resized; any other params type is replaced by
        // new ones.
        val layoutParams = (contentView.layoutParams as? FrameLayout.LayoutParams)?.apply {
            width = size.width
            height = size.height
        } ?: FrameLayout.LayoutParams(size.width, size.height)
        layoutParams.gravity = size.verticalGravity or size.horizontalGravity

        contentView.layoutParams = layoutParams
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both values are written into the saved state next to the base class's entries.
        loadInfoLazy.value?.writeToBundle(outState)
        dialogStyleParams?.writeToBundle(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Background and corners are applied to the content view before loading begins, so the
        // loading and error overlays appear on the styled view.
        findContentView()?.let { container ->
            applyFullscreenBackgroundColor(container)
            applyCorner(container)
        }

        loadContent()
    }

    private fun printDisplayMetrics() {
        // Logs only when the instance manager's config has debug enabled.
        if (!YYReactInstanceManager.requireConfig().isDebugEnabled) return
        val resourceSize = YYReactInstanceManager.application?.resources?.displayMetrics
        val contextResourceSize = context?.resources?.displayMetrics
        RLog.logFormat(
            logTag,
            "printDisplayMetrics-> isLandscape: %b, application resourceSize: {width: %d, height: %d}, " +
                    "system resourceSize: {width: %d, height: %d}, " +
                    "context resourceSize: {width: %d, height: %d}",
            isLandscape(),
            resourceSize?.widthPixels,
            resourceSize?.heightPixels,
            Resources.getSystem().displayMetrics.widthPixels,
            Resources.getSystem().displayMetrics.heightPixels,
            contextResourceSize?.widthPixels,
            contextResourceSize?.heightPixels
        )
    }

    private fun loadContent() {
        // Cancelling the earlier job ensures that a retry click never leaves two readiness checks
        // running at once. The job runs in the fragment's lifecycle scope.
        loadJob?.cancel()
        loadJob = lifecycleScope.launch {
            val result = isReadyToLoad(activity ?: context)
            RLog.info(logTag, "load result:$result")
            // A false readiness result is reported as an error with no exception, which shows the
            // retry view.
            if (!result) {
                onError(null)
            }
        }
    }

    private fun postHideNavigationBar(window: Window, visibility: Int) {
        // Posting defers the re-hide until after the current visibility change has been
        // dispatched.
        window.decorView.post {
            hideNavigationBar(visibility)
        }
    }

    private fun onOutsideClick(fragment: YYCommonRnDialogFragment, view: View) {
        val runWhenEnter = fragment.context?.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as? InputMethodManager
        // Priority order: an open keyboard is only hidden; otherwise, with interceptClose, a
        // delivered JS event ends handling; otherwise the dialog is dismissed unless cancelable is
        // explicitly false. A null cancelable counts as dismissible.
        if (runWhenEnter?.isAcceptingText == true && fragment.isKeyboardShown()) {
            RLog.info(fragment.logTag, "adjustKeyboardView hideSoftInput->isAcceptingText: ${runWhenEnter.isAcceptingText}")
            runWhenEnter.hideSoftInputFromWindow(fragment.view?.windowToken, 0)
        } else if (fragment.dialogStyleParams?.interceptClose == true && fragment.emitInterceptClose()) {
            RLog.info(fragment.logTag, "adjustKeyboardView interceptClose")
        } else if (fragment.dialogStyleParams?.cancelable != false) {
            RLog.info(fragment.logTag, "adjustKeyboardView dismissAllowingStateLoss")
            fragment.dismissAllowingStateLoss()
        }
    }

    private fun hideNavigationBar(visibility: Int) {
        RLog.info(logTag, "hideNavigationBar: $visibility")
        hideSystemUi()
    }

    override fun onReactContextReady(reactContext: ReactContext?) {
        super.onReactContextReady(reactContext)
        RLog.info(logTag, "onLoaded")
        // Removes the loading or error overlay once the React context is ready.
        removeStateFromFragment()
    }

    private var loadJob: Job? = null

    override fun setModuleLoaded(moduleHasLoaded: Boolean) {
        super.setModuleLoaded(moduleHasLoaded)
        // Only an unloaded module shows the loading overlay; a loaded one leaves the current view
        // in place.
        if (!moduleHasLoaded) {
            showLoadingState()
        }
    }

    /**
     * Retry listener handed to the error view; it restarts the load.
     */
    private val loadContentClick = View.OnClickListener {
        loadContent()
    }

    /**
     * Open so subclasses can replace the loading overlay shown on the content view.
     */
    open fun showLoadingState() {
        showDefaultProgressInFragment(
            decorView = findContentView(),
            themeColor = loadInfo?.getThemeColor(context)
        )
    }

    /**
     * Besides the base class handling and logging, shows an error view tinted with the theme color
     * whose click runs loadContent again.
     */
    override fun onError(e: Exception?) {
        super.onError(e)
        RLog.error(logTag, "onError", e)

        showErrorInFragment(
            callback = loadContentClick,
            decorView = findContentView(),
            themeColor = loadInfo?.getThemeColor(context)
        )
    }

    open fun clearWindowNotFocusable(window: Window?) {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    open fun setWindowNotFocusable(window: Window?) {
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
    }

    override fun onStart() {
        // Immersive handling applies only in landscape with no bar styles set, which is the same
        // case that copies the activity flags in onCreateDialog.
        val isFullscreen = isLandscape() && hasNoSystemBars()
        if (isFullscreen) {
            // The window is made not focusable before super.onStart shows the dialog.
            setWindowNotFocusable(dialog?.window)
        }
        super.onStart()
        if (isFullscreen) {
            hideSystemUi()
            // Focusability is restored only after the immersive flags have been applied.
            clearWindowNotFocusable(dialog?.window)

            // Any later system UI visibility change posts another hide, which keeps the bars
            // hidden while the dialog is showing.
            dialog?.window?.let { window ->
                window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
                    postHideNavigationBar(window, visibility)
                }
            }
        }
    }

}
