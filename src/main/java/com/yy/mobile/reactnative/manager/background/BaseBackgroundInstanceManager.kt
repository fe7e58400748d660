/*
 * Base for background React Native instances: it starts the React context and, once it is ready,
 * ties the instance to the main activity supplied by IActivityProxy. Subclasses supply the
 * ReactInstanceManager, and startReactInstance must run after it exists; the ready listener then
 * drives bindMainActivity. Binding resumes the host and attaches a process lifecycle observer that
 * pauses and resumes the host as the app goes to background and foreground. It also registers
 * activity callbacks that rebind when the main activity is recreated. Back press removes the
 * instance from BackgroundLoadManager and drops those callbacks, and exceptions reach the base
 * handler at most once.
 */
package com.yy.mobile.reactnative.manager.background

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.yy.mobile.reactnative.extends_.bindActivity
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.manager.config.IActivityProxy
import com.yy.mobile.reactnative.manager.exception.BaseNativeExceptionHandler
import com.yy.mobile.reactnative.rnbridge.modules.RnJsBridgeModule
import com.yy.mobile.reactnative.utils.RLog
import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseBackgroundInstanceManager : BaseNativeExceptionHandler(),
    DefaultHardwareBackBtnHandler {
    private val logTag = "YYRn-BackgroundInstanceManager"

    /**
     * Held so a later registration can remove the previous observer, keeping at most one observer
     * per instance.
     */
    private var lifecycleObserver: LifecycleObserver? = null
    /**
     * Set when the proxy's current activity is destroyed; the next resume of a current activity
     * clears it and triggers one rebind.
     */
    private val _mainActivityDestroyed = AtomicBoolean(false)
    private var activityLifecycleCallbacks: IActivityProxy.EmptyActivityLifecycleCallbacks? = null
    /**
     * Flips to true on the first handled exception, so later ones in this instance are only
     * logged.
     */
    private val _crashHandled = AtomicBoolean(false)

    abstract fun getReactInstanceManager(): ReactInstanceManager
    abstract fun isBundleRunning(bundleId: Int): Boolean

    override fun getExtraInfo(): MutableMap<String, String> {
        return mutableMapOf()
    }

    /**
     * register lifecycle
     */
    private fun registerLifecycleObserver(activity: Activity) {
        // Drops any observer from an earlier bind, since each bind captures a possibly different
        // activity.
        lifecycleObserver?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
        lifecycleObserver = object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onBackground() {
                RLog.debug(getTag(), "onBackground invoke...")
                val reactInstanceManager = getReactInstanceManager()
                val reactContext = reactInstanceManager?.getCurrentReactContext()
                // Once the context is gone or no longer active, the observer unregisters itself
                // instead of driving a host that no longer runs.
                if(reactContext==null||!reactContext.hasActiveReactInstance()){
                    ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
                    return
                }
                reactInstanceManager.onHostPause(activity)
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            fun onForeground() {
                RLog.debug(getTag(), "onForeground invoke...")
                val reactInstanceManager = getReactInstanceManager()
                val reactContext = reactInstanceManager?.getCurrentReactContext()
                if(reactContext==null||!reactContext.hasActiveReactInstance()){
                    ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
                    return
                }
                reactInstanceManager.onHostResume(activity, this@BaseBackgroundInstanceManager)
            }
        }
        lifecycleObserver?.let { ProcessLifecycleOwner.get().lifecycle.addObserver(it) }
    }

    /**
     * Start ReactInstance, called after ReactInstanceManager init
     */
    fun startReactInstance() {
        // The listener is added before creation starts so the ready event cannot be missed.
        getReactInstanceManager().addReactInstanceEventListener(this::onReactInstanceReady)
        getReactInstanceManager().createReactContextInBackground()
    }

    private fun onReactInstanceReady(reactContext: ReactContext?) {
        RLog.info(getTag(), "react instance initialized")
        onReactContextCreated(reactContext)
    }

    open fun onReactContextCreated(reactContext: ReactContext?) {
        bindMainActivity()
    }

    override fun handleException(e: java.lang.Exception?) {
        RLog.logThrowable(getTag(),"handleException",e)
        // Example: with two exceptions in a row, the first passes compareAndSet(false, true) and
        // reaches super.handleException; the second fails it and is only logged.
        if (_crashHandled.compareAndSet(false, true)) {
            super.handleException(e)
        } else {
            RLog.error(getTag(), "Duplicate crash in the same react instance!")
        }
    }

    private fun bindMainActivity() {
        val activityProxy = IActivityProxy.activityProxy
        if (activityProxy == null) {
            RLog.info(getTag(), "bindMainActivity not found ActivityProxy")
            return
        }
        val bindMainActivityAction = fun(mainActivity: Activity) {
            val reactInstanceManager = getReactInstanceManager()
            val reactContext = reactInstanceManager?.getCurrentReactContext()
            val catalystInstance = reactContext?.catalystInstance
            // Without a catalyst instance nothing is bound and no observer is registered. The
            // action can still run again from the resume callback after the main activity is
            // destroyed and recreated.
            if (catalystInstance == null) {
                RLog.info(getTag(), "bindMainActivity but catalystInstance null")
                return
            } else {
                RLog.info(getTag(), "bindMainActivity $mainActivity")
                reactInstanceManager.onHostResume(mainActivity, this)
                registerLifecycleObserver(mainActivity)
                getReactInstanceManager().bindActivity(mainActivity)

                // Enables activity registration on the bridge module, if that module is present in
                // this instance.
                val nativeModule = catalystInstance.getNativeModule(RnJsBridgeModule::class.java)
                //set activityRegisterd true
                nativeModule?.setEnableRegisterActivity(true)
            }
        }
        val mainActivity: Activity? = activityProxy.activity
        mainActivity?.let { bindMainActivityAction.invoke(it) }

        val application = YYReactInstanceManager.application
        // Unregisters callbacks from an earlier bind so repeated binds do not stack listeners on
        // the application.
        activityLifecycleCallbacks?.let { application?.unregisterActivityLifecycleCallbacks(it) }
        val callbacks = object :
                IActivityProxy.EmptyActivityLifecycleCallbacks {
                override fun onActivityResumed(activity: Activity) {
                    // compareAndSet(true, false) makes each destruction cause at most one rebind:
                    // the first resume of the recreated current activity rebinds, and later
                    // resumes do nothing until it is destroyed again.
                    if (activityProxy.isCurrentActivity(activity) && _mainActivityDestroyed.compareAndSet(
                            true,
                            false
                        )
                    ) {
                        bindMainActivityAction.invoke(activity)
                    }
                }

                override fun onActivityDestroyed(activity: Activity) {
                    super.onActivityDestroyed(activity)
                    if (activityProxy.isCurrentActivity(activity)) {
                        _mainActivityDestroyed.set(true)
                        RLog.warn(getTag(), "MainActivity destroy...!")
                    }
                }
            }
        activityLifecycleCallbacks = callbacks
        application?.registerActivityLifecycleCallbacks(callbacks)
    }

    override fun invokeDefaultOnBackPressed() = invokeDefaultOnBackPressed(null)

    open fun invokeDefaultOnBackPressed(data: ReadableMap?) {
        RLog.info(getTag(), "invokeDefaultOnBackPressed")
        // Removes this instance from BackgroundLoadManager and stops watching activities. The
        // process lifecycle observer stays registered until it finds the context inactive.
        BackgroundLoadManager.removeInstance(this)
        activityLifecycleCallbacks?.let { YYReactInstanceManager.application?.unregisterActivityLifecycleCallbacks(it) }
        activityLifecycleCallbacks = null
    }

    /**
     * Open so subclasses can log under their own tag; every log call in this class goes through
     * it.
     */
    open fun getTag(): String {
        return logTag
    }
}
