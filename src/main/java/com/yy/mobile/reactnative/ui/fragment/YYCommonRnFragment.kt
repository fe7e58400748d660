/*
 * Builds a frame holding a YYReactRootView and starts loading once the view exists. A failed load
 * shows an error page whose retry button loads again. When the instance manager arrives, it is
 * kept and gets the fragment's start, resume, pause, stop and activity results. Destroying the
 * view cancels the load and drops the manager and root view, so later callbacks forward nothing.
 */
package com.yy.mobile.reactnative.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.yy.mobile.reactnative.extends_.hostStart
import com.yy.mobile.reactnative.extends_.hostStop
import com.yy.mobile.reactnative.manager.trace.YYRnRenderTrace
import com.yy.mobile.reactnative.ui.IReactNativeView
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher.YYReactNativeLoadInfo
import com.yy.mobile.reactnative.ui.removeStateFromFragment
import com.yy.mobile.reactnative.ui.showDefaultProgressInFragment
import com.yy.mobile.reactnative.ui.showErrorInFragment
import com.yy.mobile.reactnative.ui.view.YYReactRootView
import com.yy.mobile.reactnative.utils.RLog
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * RN页面 Fragment（YYReactNativeLauncher.createFragment）：arguments 带 loadInfo，
 * 视图创建后加载，生命周期转给 RN，出错时显示错误页，点重试重新加载。
 */
open class YYCommonRnFragment : Fragment(), IReactNativeView, DefaultHardwareBackBtnHandler {
    private val logTag = "YYRn-CommonRnFragment"
    override val renderTrace = YYRnRenderTrace()
    override var loadCallback: YYReactNativeLauncher.OnReactLoadCallback? = null

    /**
     * This is set only in createInstanceManager, so lifecycle calls that come before it reach no
     * manager.
     */
    private var reactInstanceManager: ReactInstanceManager? = null
    private var rootView: YYReactRootView? = null
    /**
     * Holds the running load so that a retry or view destruction can cancel it.
     */
    private var loadJob: Job? = null

    /**
     * The arguments are read once, on first access, and that result is reused.
     */
    override val loadInfo: YYReactNativeLoadInfo? by lazy { YYReactNativeLoadInfo.fromBundle(arguments) }

    override fun getYYReactRootView(): YYReactRootView? = rootView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val frame = FrameLayout(inflater.context)
        rootView = YYReactRootView(inflater.context).also { frame.addView(it) }
        return frame
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        load()
    }

    private fun load() {
        // Cancelling first keeps a retry from running two loads at once.
        loadJob?.cancel()
        // The view lifecycle's scope is cancelled when the view is destroyed, so a load never
        // outlives its view.
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            // Falls back to the fragment's context when there is no activity. A false result takes
            // the same path as an error: onError(null).
            val result = isReadyToLoad(activity ?: context)
            RLog.info(logTag, "load result:$result")
            if (!result) {
                onError(null)
            }
        }
    }

    override suspend fun createInstanceManager(context: Context?): ReactInstanceManager? {
        val instanceManager = super.createInstanceManager(context)
        if (instanceManager != null) {
            reactInstanceManager = instanceManager
            // The manager can arrive after onResume has already run with no manager to forward to.
            // If the fragment is resumed by then, onHostResume is called here so RN does not stay
            // paused.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                instanceManager.onHostResume(activity, this)
            }
        }
        return instanceManager
    }

    override fun setModuleLoaded(moduleHasLoaded: Boolean) {
        // The progress view is shown only while the module is not loaded yet.
        if (!moduleHasLoaded) {
            showDefaultProgressInFragment(themeColor = loadInfo?.getThemeColor(context))
        }
    }

    override fun onReactContextReady(reactContext: ReactContext?) {
        // Clears the progress or error state once RN has a context.
        removeStateFromFragment()
    }

    override fun onError(e: Exception?) {
        // The base handling runs before the error page appears. The page's retry button routes to
        // onErrorViewClick.
        super.onError(e)
        showErrorInFragment(
            callback = View.OnClickListener { onErrorViewClick(this, it) },
            themeColor = loadInfo?.getThemeColor(context)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        reactInstanceManager?.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onStart() {
        super.onStart()
        reactInstanceManager?.hostStart()
    }

    override fun onResume() {
        super.onResume()
        reactInstanceManager?.onHostResume(activity, this)
    }

    override fun onPause() {
        super.onPause()
        reactInstanceManager?.onHostPause(activity)
    }

    override fun onStop() {
        super.onStop()
        reactInstanceManager?.hostStop()
    }

    override fun onDestroyView() {
        // The job is cancelled before release. Nulling the manager then turns later
        // onActivityResult and lifecycle forwarding into no-ops.
        loadJob?.cancel()
        release()
        reactInstanceManager = null
        rootView = null
        super.onDestroyView()
    }

    /** RN 处理完返回键后交回宿主 Activity。 */
    override fun invokeDefaultOnBackPressed() {
        // Back goes through the activity's dispatcher, so other back callbacks registered there
        // get it before the activity's own handling.
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    companion object {
        /** 错误页的重试按钮：重新加载。 */
        @JvmStatic
        fun onErrorViewClick(fragment: YYCommonRnFragment, view: View) {
            // A retry reuses load, which cancels any load still running before starting a new one.
            fragment.load()
        }
    }
}
