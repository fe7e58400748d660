/*
 * Hosts RN content in a DialogFragment and forwards the fragment's start, stop, pause, resume,
 * activity results and configuration changes to the ReactInstanceManager it holds. The manager
 * comes from the setter or from createInstanceManager. Back presses go from BackPressDialog to
 * handleBackPress(false) and then to RN. When RN leaves a press unhandled, it calls
 * invokeDefaultOnBackPressed, which dismisses the dialog. Data given to dismissWithData is kept
 * until onDestroyView, where the result callback receives it once.
 */
package com.yy.mobile.reactnative.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.yy.mobile.reactnative.extends_.hostStart
import com.yy.mobile.reactnative.extends_.hostStop
import com.yy.mobile.reactnative.manager.trace.YYRnRenderTrace
import com.yy.mobile.reactnative.ui.IReactNativeView
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher
import com.yy.mobile.reactnative.utils.RLog
import com.yy.react_native.R

/**
 * RN弹窗
 */
abstract class BaseRnDialogFragment : DialogFragment(), IReactNativeView, DefaultHardwareBackBtnHandler {
    private val logTag = "YYRN-BaseRnDialogFragment"
    override val renderTrace = YYRnRenderTrace()

    private var reactInstanceManager: ReactInstanceManager? = null
    override var loadCallback: YYReactNativeLauncher.OnReactLoadCallback? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null
    private var resultCallback: ((ReadableMap?) -> Unit)? = null
    /**
     * Set only by dismissWithData and consumed in onDestroyView. It stays null when the dialog
     * closes any other way.
     */
    private var pendingData: ReadableMap? = null

    fun getReactInstanceManager(): ReactInstanceManager? = reactInstanceManager
    fun setReactInstanceManager(mgr: ReactInstanceManager?) {
        this.reactInstanceManager = mgr
    }

    fun getDismissListener(): DialogInterface.OnDismissListener? = dismissListener
    fun setDismissListener(listener: DialogInterface.OnDismissListener?) {
        this.dismissListener = listener
    }

    fun getResultCallback(): ((ReadableMap?) -> Unit)? = resultCallback
    fun setResultCallback(callback: ((ReadableMap?) -> Unit)?) {
        this.resultCallback = callback
    }

    /**
     * If the fragment is already RESUMED, onResume ran while the manager was still null and
     * skipped onHostResume, so resume is sent here instead. Otherwise onResume handles it later.
     */
    override suspend fun createInstanceManager(context: Context?): ReactInstanceManager? {
        val instanceManager = super.createInstanceManager(context)
        if (instanceManager != null) {
            reactInstanceManager = instanceManager
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                instanceManager.onHostResume(activity, this)
            }
        }
        return instanceManager
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        reactInstanceManager?.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Falls back to the fragment's context when the fragment is not attached to an activity.
        reactInstanceManager?.onConfigurationChanged(activity ?: context, newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onCreateDialog, which reads the resulting `theme` when building
        // BackPressDialog.
        setStyle(STYLE_NORMAL, R.style.RnDialogFragmentTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BackPressDialog(requireContext(), theme).apply {
            setKeyBackListener(object : BackPressDialog.IKeyBackListener {
                override fun consumeBackPress(): Boolean {
                    // Passes false so RN receives the event; a true result stops the dialog's own
                    // back handling.
                    return handleBackPress(false)
                }
            })
        }
    }

    override fun onDestroyView() {
        (dialog as? BackPressDialog)?.setKeyBackListener(null)
        super.onDestroyView()
        release()
        // Cleared so lifecycle callbacks after this point skip the manager.
        reactInstanceManager = null

        // Receives null unless dismissWithData supplied data. Clearing the callback right after
        // makes it fire at most once.
        resultCallback?.invoke(pendingData)
        resultCallback = null
        pendingData = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    override fun onPause() {
        super.onPause()
        reactInstanceManager?.onHostPause(activity)
    }

    override fun onResume() {
        super.onResume()
        reactInstanceManager?.onHostResume(activity, this)
    }

    override fun onStart() {
        super.onStart()
        reactInstanceManager?.hostStart()
    }

    override fun onStop() {
        super.onStop()
        reactInstanceManager?.hostStop()
    }

    /**
     * With intercept true, the press is swallowed without telling RN; with false, it is forwarded
     * to RN. It returns false only when there is no active React instance, which lets the dialog's
     * default back handling run.
     */
    open fun handleBackPress(intercept: Boolean): Boolean {
        RLog.info(logTag, "onBackPress")
        if (reactInstanceManager?.getCurrentReactContext()?.hasActiveReactInstance() == true) {
            if (intercept) {
                RLog.info(logTag, "intercept backPress")
                // RN消费了这个事件，就不用自己再处理了
                return true
            } else {
                RLog.info(logTag, "invoke rn backPress")
                reactInstanceManager?.onBackPressed()
                // RN消费了这个事件，就不用自己再处理了
                return true
            }
        }
        // RN没有消费，需要自己处理
        return false
    }

    /**
     * Called by RN when it leaves a back press unhandled; closes the dialog with no result data.
     */
    override fun invokeDefaultOnBackPressed() = dismissWithData(null)

    open fun dismissWithData(data: ReadableMap?) {
        RLog.info(logTag, "invoke default backPress")
        pendingData = data
        // The state-loss variant still dismisses after the host has saved its instance state.
        dismissAllowingStateLoss()
    }
}
