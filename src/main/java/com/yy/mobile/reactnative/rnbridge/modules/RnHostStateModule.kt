/*
 * Reports two kinds of host state to JavaScript: whether the whole app process is in the
 * foreground, taken from ProcessLifecycleOwner, and the last lifecycle step of the React host,
 * taken from the context's resume and pause callbacks plus the start and stop methods. Each kind
 * has its own last-seen field and its own event, so JS gets hostStateDidChange or
 * androidLifecycleDidChange only on a change. getHostState returns both as a snapshot. The module
 * also offers three ways out: the default back press, a back press carrying a result, and ending
 * the process. The process observer is added on construction and removed when the instance is
 * destroyed.
 */
package com.yy.mobile.reactnative.rnbridge.modules

import android.app.Activity
import android.os.Process
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.common.LifecycleState
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.yy.mobile.reactnative.extends_.getYYRnGlobalScope
import com.yy.mobile.reactnative.utils.RLog
import com.yy.mobile.rn.newarch_reactNativeSdk.NativeHostStateSpec
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

/**
 * App主引擎切返前后台传给manage
 */
@ReactModule(name = RnHostStateModule.NAME)
class RnHostStateModule(context: ReactApplicationContext) :
    NativeHostStateSpec(context),
    LifecycleObserver,
    LifecycleEventListener {

    companion object {
        /**
         * 模块注册信息，首次访问时创建
         */
        val moduleInfo: ReactModuleInfo by lazy {
            ReactModuleInfo(NAME, RnHostStateModule::class.java.name, false, false, false, false, true)
        }

        val turboModuleInfo: ReactModuleInfo by lazy {
            ReactModuleInfo(NAME_TURBO, RnHostStateModule::class.java.name, false, false, false, false, true)
        }

        const val NAME = "HostState"
        const val NAME_TURBO = "Turbo$NAME"

        private const val KEY_HOST_STATE = "host_state"
        private const val EVENT_HOST_STATE_CHANGE = "hostStateDidChange"
        private const val HOST_STATE_BACKGROUND = "background"

        private const val KEY_ANDROID_LIFECYCLE = "android_lifecycle_state"
        private const val EVENT_ANDROID_LIFECYCLE_CHANGE = "androidLifecycleDidChange"
        private const val HOST_STATE_FOREGROUND = "active"
        private const val TAG = "RnHostStateModule"

        enum class AndroidLifecycle(val value: String) {
            ON_START("onStart"),
            ON_RESUME("onResume"),
            ON_PAUSE("onPause"),
            ON_STOP("onStop"),
        }
    }

    /**
     * Prefers the context's current activity and falls back to the one held by RnContainerModule;
     * when neither exists the exit methods skip their activity step.
     */
    private val activity: Activity?
        get() = currentActivity
            ?: reactApplicationContext?.getNativeModule(RnContainerModule::class.java)?.activity

    override fun getName(): String {
        return NAME
    }
    /**
     * Last process state for which hostStateDidChange was sent, or the state at construction;
     * compared with the live state so repeated or replayed lifecycle events emit nothing.
     */
    private var currentHostState: Lifecycle.State

    /**
     * Last step sent as androidLifecycleDidChange; null until the first update, so getHostState
     * leaves android_lifecycle_state out until then.
     */
    private var currentLifecycle: AndroidLifecycle? = null

    init {
        // Seeding with the live state matters because adding an observer replays events up to the
        // current state: if the process is already STARTED, the replayed ON_START finds no change
        // and sends no event.
        currentHostState = currentState
        // APP切前后，通知RN主引擎实例
        getYYRnGlobalScope().launch {
            // The observer is added inside the global scope's coroutine, so registration is not
            // guaranteed to be done when construction returns.
            ProcessLifecycleOwner.get().lifecycle.addObserver(this@RnHostStateModule)
        }

        // Records ON_RESUME at once when the context is already resumed; updateLifecycle drops any
        // later repeat of the same step.
        if (reactApplicationContext.lifecycleState == LifecycleState.RESUMED) {
            onHostResume()
        }
        reactApplicationContext.addLifecycleEventListener(this)
    }

    @ReactMethod
    override fun addListener(eventName: String?) = Unit

    @ReactMethod
    override fun removeListeners(number: Double) = Unit

    @ReactMethod
    override fun exitApp() {
        RLog.info(TAG, "exitApp")
        // Delegates to the context's default back-press handler; nothing happens if that module is
        // absent.
        reactApplicationContext?.getNativeModule(DeviceEventManagerModule::class.java)?.invokeDefaultBackPressHandler()
    }

    override fun exitAppWithResult(result: ReadableMap?) {
        RLog.info(TAG, "exitAppWithResult")
        // Runs on the UI thread and acts only when the activity is a BaseRNActivity, which
        // receives the result map; any other activity, or none, makes this a no-op.
        com.facebook.react.bridge.UiThreadUtil.runOnUiThread { (activity as? com.yy.mobile.reactnative.ui.activity.BaseRNActivity)?.invokeDefaultOnBackPressed(result) }
    }

    @ReactMethod
    override fun exitHost() {
        RLog.info(TAG, "exitHost")
        // Finishes this activity and those beneath it with the same affinity first, then ends the
        // process; with no activity only the process is ended.
        activity?.let {
            ActivityCompat.finishAffinity(it)
        }
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }

    /**
     * 通过 Promise 返回宿主当前的前后台状态
     */
    @ReactMethod
    fun getHostState(promise: Promise) {
        // Promise form of the synchronous getHostState below; both yield the same map.
        promise.resolve(getHostState())
    }

    @ReactMethod
    override fun getHostState(): WritableMap = Arguments.createMap().apply {
        // Foreground here means STARTED, matching hostStateDidChange, which fires on ON_START.
        val isForeground = ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        RLog.info("HostState", "getHostState -> $isForeground")
        if (isForeground) {
            putString(KEY_HOST_STATE, HOST_STATE_FOREGROUND)
        } else {
            putString(KEY_HOST_STATE, HOST_STATE_BACKGROUND)
        }
        // Present only once updateLifecycle has recorded a step.
        currentLifecycle?.also { putString(KEY_ANDROID_LIFECYCLE, it.value) }
    }

    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
        getYYRnGlobalScope().launch {
            // Stops process foreground and background callbacks for this destroyed instance.
            ProcessLifecycleOwner.get().lifecycle.removeObserver(this@RnHostStateModule)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        val currentState = currentState
        // Example: after a background switch the recorded state is CREATED; ON_START arrives with
        // the live state STARTED, so "active" is sent and STARTED recorded.
        if (currentHostState != currentState) {
            RLog.info("HostState", "onForeground")
            val params = Arguments.createMap().apply {
                putString(KEY_HOST_STATE, HOST_STATE_FOREGROUND)
            }
            sendEvent(EVENT_HOST_STATE_CHANGE, params)
            currentHostState = currentState
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        val currentState = currentState
        // During ON_STOP the live state has already dropped to CREATED, so a recorded STARTED
        // differs and "background" is sent.
        if (currentHostState != currentState) {
            RLog.info("HostState", "onBackground")
            val params = Arguments.createMap().apply {
                putString(KEY_HOST_STATE, HOST_STATE_BACKGROUND)
            }
            sendEvent(EVENT_HOST_STATE_CHANGE, params)
            currentHostState = currentState
        }
    }

    override fun onHostResume() {
        updateLifecycle(AndroidLifecycle.ON_RESUME)
    }

    override fun onHostPause() {
        updateLifecycle(AndroidLifecycle.ON_PAUSE)
    }

    override fun onHostDestroy() {
    }

    /**
     * These are not LifecycleEventListener callbacks, so the start and stop steps are reported
     * only when these methods are called directly.
     */
    fun onHostStart() {
        updateLifecycle(AndroidLifecycle.ON_START)
    }

    fun onHostStop() {
        updateLifecycle(AndroidLifecycle.ON_STOP)
    }

    private fun updateLifecycle(lifecycle: AndroidLifecycle) {
        // Repeats are dropped: a second onHostPause in a row sends nothing and leaves the field
        // unchanged.
        if (lifecycle == currentLifecycle) return
        currentLifecycle = lifecycle

        val payload = Arguments.createMap().apply {
            putString(KEY_ANDROID_LIFECYCLE, lifecycle.value)
        }

        sendEvent(EVENT_ANDROID_LIFECYCLE_CHANGE, payload)
    }

    private fun sendEvent(eventName: String, data: Any?) {
        // Events are dropped, not queued, when no React instance is active; the last-seen fields
        // are still updated by the callers.
        reactApplicationContext?.takeIf { it.hasActiveReactInstance() }
            ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit(eventName, data)
    }

    /**
     * Read live on every access; the foreground and background handlers copy it into a local so
     * the comparison and the recorded value come from one read.
     */
    private val currentState: Lifecycle.State
        get() = ProcessLifecycleOwner.get().lifecycle.currentState
}
