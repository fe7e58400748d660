/*
 * Hosts a React Native root view that can also show a progress or error overlay, and starts
 * loading its bundle when it is attached to a window. The load settings come either from XML
 * attributes read in init or from a later loadBundleAfterAttach call. Attaching calls loadBundle,
 * which runs isReadyToLoad in a main-thread coroutine; a false result or a failure goes through
 * onError, which shows a retry view. The flags bundleLoadPending and detachedFlag, together with
 * loadJob and loadScope, are shared by the attach, detach, load and release paths. A Lifecycle or
 * IFragment attached before createInstanceManager is passed into the new ReactNativeViewLifecycle,
 * and one attached afterwards is forwarded to it.
 */
package com.yy.mobile.reactnative.ui.view

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.UiThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReactContext
import com.yy.mobile.reactnative.extends_.getActivity
import com.yy.mobile.reactnative.extends_.getLoadedBundleInfo
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.manager.trace.BundleLoadTrace
import com.yy.mobile.reactnative.manager.trace.YYRnRenderTrace
import com.yy.mobile.reactnative.ui.IReactNativeView
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher.OnReactLoadCallback
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher.YYReactNativeLoadInfo
import com.yy.mobile.reactnative.ui.removeStateView
import com.yy.mobile.reactnative.ui.showErrorInContainer
import com.yy.mobile.reactnative.ui.showProgressInContainer
import com.yy.mobile.reactnative.utils.RLog
import com.yy.react_native.R
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 这是带加载状态的[YYReactRootView]
 */
class YYReactNativeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1,
    showState: Boolean = false,
) : YYReactRootView(ContextThemeWrapper(context, R.style.YYReactNativeViewTheme), attrs, defStyleAttr), IReactNativeView, LifecycleObserver {

    private val logTag = "YYReactNativeView"
    override val renderTrace = YYRnRenderTrace()
    /**
     * Non-null only when showState or the createStateView attribute is set. It is passed to the
     * progress, error and remove-state helpers either way.
     */
    private val stateLayout: FrameLayout?
    override var loadCallback: OnReactLoadCallback? = null
    private var reactNativeLifecycle: ReactNativeViewLifecycle? = null
    /**
     * When true, detaching from the window does not release the view. Release is instead passed as
     * the destroyCallback of the next ReactNativeViewLifecycle created.
     */
    private var ignoreViewAttachDetach: Boolean = false
    /**
     * Set on detach and cleared when an attach starts a load. It is only read in
     * createInstanceManager, to log a warning.
     */
    private var detachedFlag = AtomicBoolean(false)
    private var loadListener: OnLoadListener? = null
    override var loadInfo: YYReactNativeLoadInfo? = null
    /**
     * Keeps onAttachedToWindow from starting a second load. It is set there and cleared by release
     * and onError, so a later attach can load again.
     */
    private var bundleLoadPending: Boolean = false
    /**
     * Delayed boot report posted by rnBizBootReport. It is removed from the handler when
     * loadBundle replaces a still-active job.
     */
    private var pendingReportRunnable: Runnable? = null

    /**
     * Created lazily by getLoadScope. It is cancelled and set to null in release, so the next load
     * gets a fresh MainScope.
     */
    private var loadScope: CoroutineScope? = null
    private var loadJob: Job? = null
    private var lifecycle: Lifecycle? = null
    private var fragment: IFragment? = null

    private val mainHandler = Handler(Looper.getMainLooper())



    /**
     * The launcher is chosen in this order: a bundleId above 0 first, then commonBundle (with
     * bizBundle if it is non-empty), else none. For example, bundleId -1 with an empty
     * commonBundle leaves loadInfo null, so attaching does not load until loadBundleAfterAttach is
     * called.
     */
    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.YYReactNativeView)
        val moduleName = typedArray.getString(R.styleable.YYReactNativeView_moduleName)
        val createStateView = typedArray.getBoolean(R.styleable.YYReactNativeView_createStateView, false)
        stateLayout = if (showState || createStateView) createStateLayout(context) else null
        if (!TextUtils.isEmpty(moduleName)) {
            val bundleId = typedArray.getInteger(R.styleable.YYReactNativeView_bundleId, -1)
            val bizBundle = typedArray.getString(R.styleable.YYReactNativeView_bizBundle)
            val commonBundle = typedArray.getString(R.styleable.YYReactNativeView_commonBundle)
            val enableEagerAttachRoot = typedArray.getBoolean(R.styleable.YYReactNativeView_enableEagerAttachRoot, false)
            val ignoreVerticalMoving = typedArray.getBoolean(R.styleable.YYReactNativeView_ignoreVerticalMoving, false)
            val ignoreHorizontalMoving = typedArray.getBoolean(R.styleable.YYReactNativeView_ignoreHorizontalMoving, false)
            val launcher = if (bundleId > 0) {
                // moduleName is known to be non-empty here, because of the TextUtils.isEmpty check
                // above.
                YYReactNativeLauncher.fromBundleId(bundleId, moduleName!!)
            } else if (!TextUtils.isEmpty(commonBundle)) {
                if (TextUtils.isEmpty(bizBundle)) {
                    YYReactNativeLauncher.fromBundlePath(commonBundle!!, moduleName!!)
                } else {
                    YYReactNativeLauncher.fromCommonAndBizBundles(commonBundle!!, bizBundle!!, moduleName!!)
                }
            } else {
                null
            }
            loadInfo = launcher
                ?.setEnableEagerAttachRoot(enableEagerAttachRoot)
                ?.setIgnoreHorizontalMoving(ignoreHorizontalMoving)
                ?.setIgnoreVerticalMoving(ignoreVerticalMoving)
                ?.loadInfo
        } else {
            loadInfo = null
        }
        // The TypedArray must be recycled after every read.
        typedArray.recycle()

    }

    private fun createStateLayout(context: Context): FrameLayout {
        return FrameLayout(context).also {
            // The overlay is inserted at index 0 and uses -1 (MATCH_PARENT) for both width and
            // height.
            addChildView(it, 0, LayoutParams(-1, -1))
        }
    }


    /**
     * 框架是否已经初始化完成
     */
    private fun isCatalystReady() = reactInstanceManager?.getCurrentReactContext()?.hasCatalystInstance() == true

    /**
     * bundle 是否正在加载中
     */
    private fun isBundleLoading(): Boolean {
        // Counts as loading if this view's own job is running, or if the instance manager has
        // already begun creating its initial context.
        if (loadJob?.isActive == true) {
            return true
        }
        if (reactInstanceManager?.hasStartedCreatingInitialContext() == true) {
            return true
        }
        return false
    }

    private fun loadBundle() {
        loadInfo?.getThemeColor(context)?.let {
            setBackgroundColor(it)
        }
        // A replaced active job also drops its pending boot report, so the report is not sent for
        // the abandoned load.
        if (loadJob?.isActive == true) {
            RLog.info(logTag, "user cancel currentActiveLoadJob, lastReport: $pendingReportRunnable")
            pendingReportRunnable?.let { mainHandler.removeCallbacks(it) }
        }
        loadJob?.cancel()
        // UNDISPATCHED runs the body at once on the calling thread until its first suspension, so
        // isReadyToLoad starts inside this call. A false result is treated as an error with no
        // exception.
        loadJob = getLoadScope().launch(context = Dispatchers.Main, start = CoroutineStart.UNDISPATCHED) {
            val success = isReadyToLoad(context)
            RLog.info(logTag, "loadBundle result->${success}")
            if (!success) {
                onError(null)
            }
        }
    }

    //这里处理当加载出错的时候点击retry之后的逻辑
    private fun onRetryClick(view: View?) {
        // Retry reruns the whole load, which cancels any previous job first.
        loadBundle()
    }

    /**
     * The listener is told even when the view had no parent to be removed from.
     */
    fun removeSelf() {
        RLog.info(logTag, "removeSelf")
        val group = parent
        if (group is ViewGroup) group.removeView(this)
        loadListener?.onViewRemoved()
    }

    private fun getLoadScope(): CoroutineScope {
        return loadScope ?: MainScope().also { loadScope = it }
    }

    override fun getYYReactRootView() = this

    fun rnBizBootReport(loadInfo: YYReactNativeLoadInfo?) {
        // Runs 800 ms later on the main thread. It clears its own field when it runs, and with a
        // null loadInfo it only clears the field.
        pendingReportRunnable = Runnable {
            loadInfo?.let {
                RLog.info(logTag, "after delay, rnBizBootReport")
                BundleLoadTrace.reportBootStatus(it.bundleId ?: -1, it.moduleName, it.context)
            }
            pendingReportRunnable = null
        }
        mainHandler.postDelayed(pendingReportRunnable!!, 800L)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        reactInstanceManager?.onConfigurationChanged(context, newConfig)
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Skipped when a load is pending, loadInfo is null, a load is in progress, or the catalyst
        // instance is ready. For example, re-attaching a kept view whose context is already ready
        // does nothing.
        if (!bundleLoadPending && loadInfo != null && !isBundleLoading() && !isCatalystReady()) {
            RLog.info(logTag, "onAttachedToWindow to loadBundle")
            bundleLoadPending = true
            detachedFlag.set(false)
            loadBundle()
            return
        }
        RLog.info(logTag, "onAttachedToWindow do nothing")
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        reactInstanceManager?.onWindowFocusChange(hasWindowFocus)
    }

    override fun onDetachedFromWindow() {
        // The flag is set before release so that a createInstanceManager finishing later can log
        // that the view was detached.
        if (!ignoreViewAttachDetach) {
            detachedFlag.set(true)
            release()
        }
        RLog.info(logTag,"rnView detach $ignoreViewAttachDetach"+", id: ${loadInfo?.bundleId}")
        super.onDetachedFromWindow()
    }

    override suspend fun createInstanceManager(context: Context?): ReactInstanceManager? {
        val manager = super.createInstanceManager(context)
        if (detachedFlag.get()) {
            RLog.warn(logTag, "createInstanceManager on detach view! id: ${loadInfo?.bundleId}")
        }
        // Any earlier wrapper is released before a new one replaces it. The lifecycle and fragment
        // stored at this point are captured by the new wrapper.
        reactNativeLifecycle?.release()
        if (manager != null) {
            reactNativeLifecycle = ReactNativeViewLifecycle(
                activity = context.getActivity(),
                reactInstanceManager = manager,
                lifecycle = lifecycle,
                fragment = fragment,
                destroyCallback = if (ignoreViewAttachDetach) { { release() } } else null
            )
        }
        return manager
    }

    override fun release() {
        reactNativeLifecycle?.release()
        reactNativeLifecycle = null
        // Cancelling the scope also cancels loadJob, which was launched in it. bundleLoadPending
        // is then cleared so a later attach can reload.
        loadScope?.cancel()
        loadScope = null
        bundleLoadPending = false
        lifecycle?.removeObserver(this)
        lifecycle = null
        if (loadJob?.isActive == true) {
            loadJob?.cancel()
        }
        super.release()
    }

    override fun setModuleLoaded(moduleHasLoaded: Boolean) {
        super.setModuleLoaded(moduleHasLoaded)
        // The progress overlay appears only while the module is not yet loaded.
        if (!moduleHasLoaded) {
            showProgressInContainer(stateLayout, themeColor = loadInfo?.getThemeColor(context) )
        }
    }

    override fun onReactContextReady(reactContext: ReactContext?) {
        // The listener is notified before the overlay is removed.
        loadListener?.onReactReady()
        removeStateView(stateLayout)
    }



    override fun onError(e: Exception?) {
        super.onError(e)
        // Clearing the pending flag lets a later attach retry. The retry button calls loadBundle
        // directly.
        bundleLoadPending = false
        reactNativeLifecycle?.release()
        showErrorInContainer(
            container = stateLayout,
            callback = View.OnClickListener { onRetryClick(it) },
            themeColor = loadInfo?.getThemeColor(context),
            isHiddenError = !YYReactInstanceManager.config.isDebugMode(),
        )
        loadListener?.onLoadFailed(e)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        reactInstanceManager?.onActivityResult(context?.getActivity(), requestCode, resultCode, data)
    }


    fun setIgnoreViewAttachDetach(_ignore: Boolean) {
        RLog.info(logTag, "setIgnoreViewAttachDetach $_ignore")
        // This affects only later detaches and ReactNativeViewLifecycle objects created
        // afterwards.
        ignoreViewAttachDetach = _ignore
    }

    fun setLoadListener(listener: OnLoadListener?) {
        loadListener = listener
    }

    /**
     * 这个函数不能在其它线程调用
     */
    @UiThread
    fun attachLifecycle(lifecycle: Lifecycle, ignoreViewAttachDetach: Boolean = false) {
        // If a wrapper already exists, it gets the lifecycle directly; otherwise the lifecycle is
        // stored for createInstanceManager.
        this.lifecycle = lifecycle
        reactNativeLifecycle?.setLifecycle(lifecycle)
        this.ignoreViewAttachDetach = ignoreViewAttachDetach
    }


    fun attachFragment(fragment: IFragment, ignoreViewAttachDetach: Boolean = false) {
        // Same handling as attachLifecycle: forwarded to an existing wrapper, or stored for the
        // next one.
        this.fragment = fragment
        reactNativeLifecycle?.setFragment(fragment)
        this.ignoreViewAttachDetach = ignoreViewAttachDetach
    }


    fun loadBundleAfterAttach(info: YYReactNativeLoadInfo) {
        this.loadInfo = info
        val id = loadInfo?.bundleId
        RLog.info(logTag, "loadBundleAfterAttach, id: $id, isAttachedToWindow: ${isAttachedToWindow}")
        // When the view is attached, loading starts at once without the bundleLoadPending check.
        // Otherwise onAttachedToWindow starts the load later.
        if (isAttachedToWindow) {
            loadBundle()
        }
    }


    fun loadBundle(loadInfo: YYReactNativeLoadInfo) {
        loadBundleAfterAttach(loadInfo)
    }

    fun hasLoadedBundle(): Boolean {
        return reactInstanceManager?.getLoadedBundleInfo()?.loaded == true
    }


    /**
     * On the main thread the view removes itself synchronously; from other threads the removal is
     * queued with View.post.
     */
    fun runOnMainThread() {
        val task = Runnable { removeSelf() }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // 如果当前线程为主线程, 直接运行在当前线程, 这样同步执行.
            task.run()
        } else {
            // 如果不是在主线程, 则运行在主线程..
            post(task)
        }
    }


    /**
     * Every method has an empty default body, so an implementer overrides only the callbacks it
     * needs.
     */
    interface OnLoadListener {

        fun onViewRemoved() {

        }

        /**
         * RN反应完毕，即[ReactContext] ready
         */
        fun onReactReady() {

        }


        /**
         * 加载失败的时候
         */
        fun onLoadFailed(e: Exception?) {

        }


    }

}
