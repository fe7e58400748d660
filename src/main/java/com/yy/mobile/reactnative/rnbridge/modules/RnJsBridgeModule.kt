/*
 * React Native module that forwards JS calls from jsInvoke and getUriSetting to a BaseRnJsBridge
 * held by a NativeModuleBridgeCreator. JsBridgeBridgeCreator keeps one main creator and, when
 * activity registration is on, one JsBridgeCreator per Activity, using lifecycle callbacks to
 * track the resumed activity. getBridgeCreator chooses which creator serves a call. callBridge
 * runs the callback at once when a bridge exists; otherwise it throws in debug mode or waits in a
 * main-thread coroutine. initializeBridge initializes the main bridge once, with an activity, and
 * onCatalystInstanceDestroy releases the bridges and cancels the scope.
 */
package com.yy.mobile.reactnative.rnbridge.modules

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.manager.config.IActivityProxy
import com.yy.mobile.reactnative.rnbridge.bridges.BaseRnJsBridge
import com.yy.mobile.reactnative.rnbridge.bridges.NativeModuleBridgeCreator
import com.yy.mobile.reactnative.utils.RLog
import com.yy.mobile.rn.newarch_reactNativeSdk.NativeBridgeJsModuleSpec
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

@ReactModule(name = RnJsBridgeModule.NAME)
class RnJsBridgeModule(context: ReactApplicationContext) :
    NativeBridgeJsModuleSpec(context), LifecycleEventListener {
    /**
     * Ensures initializeBridge calls bridge.initialize only once; it is reset to false whenever
     * the main creator has no bridge, so the next bridge gets initialized too.
     */
    private var bridgeHasInit = false
    /**
     * Set only in onCatalystInstanceDestroy; jsInvoke checks it before touching any bridge.
     */
    private val jsModuleDestroy = AtomicBoolean(false)
    val context: ReactApplicationContext = context
    /**
     * The hashCode suffix tells module instances apart in the logs.
     */
    internal val HASHTAG = "RnJsBridgeModule-${hashCode()}"
    /**
     * Together with errTips, this is changed only through enableDebugFeature(), which refuses when
     * the config has debugging off.
     */
    private var enableDebugFeature = false
    private var errTips = ""

    private fun callBridge(forceUseMainCreator: Boolean, caller: String, callBack: (BaseRnJsBridge) -> Unit) {
        val bridge = synchronized(bridgeCreator) {
            getBridgeCreator(forceUseMainCreator).getBridge()
        }
        if (bridge != null) {
            callBack(bridge)
        } else {
            // A missing bridge becomes an exception only when both this module's flag and the
            // global debug config are on.
            if (enableDebugFeature && YYReactInstanceManager.requireConfig().isDebugEnabled) {
                RLog.error(TAG, "rn js bride was not ready cause by: $errTips, ($caller)")
                throw IllegalArgumentException("rn js bride was not ready cause by: $errTips, ($caller)")
            } else {
                // The waiting path awaits the creator selected by forceUseMainCreator and resumes
                // callBack on the main thread.
                getScope().launch {
                    RLog.info(HASHTAG, "bridge not setting, waitting")
                    // The creator is looked up again inside the coroutine, so it can differ from
                    // the one checked above if the current activity changed in between.
                    val bridgeCreator = getBridgeCreator(forceUseMainCreator)
                    callBack(bridgeCreator.awaitBridge())
                }
            }
        }
    }

    /**
     * Example: with registration enabled and current activity A, if A is in activityCreators, A's
     * creator is returned. If A has no entry (for instance the proxy's current activity, which
     * onActivityCreated skips), or if forceUseMainCreator is true, mainCreator is returned.
     */
    private fun getBridgeCreator(forceUseMainCreator: Boolean): NativeModuleBridgeCreator<BaseRnJsBridge, RnJsBridgeModule> {
        if (!forceUseMainCreator && bridgeCreator.enableRegisterActivity) {
            bridgeCreator.currentActivity?.let { activity ->
                bridgeCreator.activityCreators[activity]?.let { return it }
            }
        }
        return bridgeCreator.mainCreator
    }

    class JsBridgeBridgeCreator(
        val nativeModule: RnJsBridgeModule,
        onNewBridgeCallback: (() -> Unit)? = null
    ) : IActivityProxy.EmptyActivityLifecycleCallbacks {
        val mainCreator = NativeModuleBridgeCreator<BaseRnJsBridge, RnJsBridgeModule>(nativeModule, onNewBridgeCallback)
        /**
         * Keyed by Activity instance; entries are added in onActivityCreated and removed and
         * disposed in onActivityDestroyed or unregisterActivityChange.
         */
        val activityCreators = ConcurrentHashMap<Activity, JsBridgeCreator>()
        var enableRegisterActivity = false
        public var currentActivity: Activity? = null

        fun unregisterActivityChange() {
            RLog.info(TAG, "unRegisterActivityChange")
            // Cleared first, so that getBridgeCreator falls back to mainCreator while the
            // per-activity creators are being disposed.
            currentActivity = null
            YYReactInstanceManager.application?.unregisterActivityLifecycleCallbacks(this)
            activityCreators.forEach { it.value.dispose() }
            activityCreators.clear()
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            super.onActivityCreated(activity, savedInstanceState)
            // Skips activities already present, so the seeding call from setEnableRegisterActivity
            // cannot replace a live creator.
            if (activityCreators.containsKey(activity)) {
                return
            }
            val proxy = IActivityProxy.activityProxy
            // No per-activity creator is made when there is no proxy or when the activity is the
            // proxy's current one; those calls go to mainCreator.
            if (proxy == null || proxy.isCurrentActivity(activity)) {
                return
            }
            RLog.info(TAG, "createBridgeCreator->activity:$activity")
            activityCreators[activity] =
                JsBridgeCreator(nativeModule, object : (() -> Unit) {
                    override fun invoke() {
                        RLog.info(TAG, "onNewBridgeCreated->activity: $activity")
                        // The map is read when the callback runs, so an activity destroyed in the
                        // meantime is simply skipped.
                        val bridge = activityCreators[activity]?.getBridge()
                        bridge?.initialize(activity, false)
                    }
                })
        }

        override fun onActivityDestroyed(activity: Activity) {
            super.onActivityDestroyed(activity)
            // The removed creator is disposed; currentActivity is cleared only when it is this
            // same instance.
            activityCreators.remove(activity)?.dispose()
            RLog.info(TAG, "onActivityDestroyed activity: $activity")
            if (currentActivity === activity) {
                currentActivity = null
            }
        }

        override fun onActivityPaused(activity: Activity) {
            super.onActivityPaused(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            super.onActivityResumed(activity)
            // The most recently resumed activity decides which per-activity creator
            // getBridgeCreator returns.
            currentActivity = activity
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            super.onActivitySaveInstanceState(activity, outState)
        }

        override fun onActivityStarted(activity: Activity) {
            super.onActivityStarted(activity)
        }

        override fun onActivityStopped(activity: Activity) {
            super.onActivityStopped(activity)
        }
    }

    class JsBridgeCreator(
        nativeModule: RnJsBridgeModule,
        onNewBridgeCallback: (() -> Unit)? = null
    ) :
        NativeModuleBridgeCreator<BaseRnJsBridge, RnJsBridgeModule>(nativeModule, onNewBridgeCallback) {
        /**
         * Makes onBridgeReady run once per bridge. getBridge fires it lazily if a bridge is handed
         * out before readiness was reported, and releaseBridge resets it for the next bridge.
         */
        var bridgeReady = false
        override fun onBridgeReady(bridge: BaseRnJsBridge) {
            bridgeReady = true
            super.onBridgeReady(bridge)
        }

        override fun releaseBridge() {
            super.releaseBridge()
            bridgeReady = false
        }

        override fun getBridge(): BaseRnJsBridge? {
            return super.getBridge()?.also {
                if (!bridgeReady) {
                    bridgeReady = true
                    super.onBridgeReady(it)
                }
            }
        }
    }

    /**
     * Its callback runs initializeBridge; this property is initialized before the init block
     * below, which relies on it.
     */
    private val bridgeCreator = JsBridgeBridgeCreator(this) {
        initializeBridge()
    }

    private var innerScope: CoroutineScope? = null

    /**
     * Created lazily and set back to null on destroy, so a later call gets a fresh MainScope.
     */
    private fun getScope(): CoroutineScope {
        if (innerScope == null) {
            innerScope = MainScope()
        }
        return innerScope!!
    }

    private fun getActivity(): Activity? {
        // Falls back to RnContainerModule's activity when the module itself has no current
        // activity.
        return (currentActivity ?: reactApplicationContext?.getNativeModule(RnContainerModule::class.java)
            ?.activity)
    }

    private fun initializeBridge() {
        var currentActivity = getActivity()
        RLog.info(HASHTAG, "#initializeBridge bridgeHasInit:$bridgeHasInit, currentActivity:$currentActivity")
        // Without an activity nothing is initialized and bridgeHasInit is left as it was.
        currentActivity ?: return
        val bridge = synchronized(bridgeCreator) {
            bridgeCreator.mainCreator.getBridge()
        } ?: run {
            bridgeHasInit = false
            return
        }
        if (!bridgeHasInit) {
            bridgeHasInit = true
            bridge.initialize(currentActivity)
        }
    }

    init {
        RLog.info(HASHTAG, "RnJsBridgeModule create simpleActivity: ${context.currentActivity?.javaClass?.simpleName}")
        initializeBridge()
        // initializeBridge is tried now and again on every host resume, because the bridge or
        // activity may not exist yet.
        reactApplicationContext.addLifecycleEventListener(this)
    }

    @ReactMethod
    override fun getUriSetting(promise: Promise) {
        // Always served by mainCreator, whatever activity is current.
        callBridge(true, "getUriSetting") { bridge ->
            val result = bridge.resolvePromise(promise)
            RLog.info(HASHTAG, "getUriSetting " + result)
            promise.resolve(result)
        }
    }

    override fun enableDebugFeature(value: Boolean, msg: String?): Boolean {
        val debugEnable = YYReactInstanceManager.requireConfig().isDebugEnabled
        RLog.info(HASHTAG, "enableDebugFeature: $value, $msg")
        if (!debugEnable) {
            return false
        }
        // A null msg is stored as an empty string; nothing changes when the method returns false.
        errTips = msg ?: ""
        enableDebugFeature = value
        return true
    }

    @ReactMethod
    override fun jsInvoke(module: String, name: String, parameters: String?, promise: Promise) {
        if (jsModuleDestroy.get()) {
            // After destroy, the promise is resolved with a message rather than rejected.
            promise.resolve("callbackInvoke fail mode destroy!")
            return
        }
        // Only the "ui" module may use a per-activity creator. For example, jsInvoke("ui", ...)
        // passes false, while any other module passes true and uses mainCreator.
        callBridge(module != "ui", "$module.$name, $parameters") { bridge ->
            RLog.info(HASHTAG, "#rnJsInvoke module:%s, name:%s, parameters:%s" + "promise:%s", module, name, parameters, promise)
            val scope = getScope()
            scope.launch {
                // The native call runs in the main-thread scope, and the promise is settled on the
                // JS queue thread. A null or empty result resolves to "".
                val resultContent = bridge.callNativeMethod(module, name, parameters)
                reactApplicationContext.runOnJSQueueThread {
                    if (!TextUtils.isEmpty(resultContent)) {
                        RLog.info(TAG, "#callbackInvoke promise resolve callback %s", resultContent)
                        promise.resolve(resultContent)
                    } else {
                        RLog.warn(TAG, "#callbackInvoke fail")
                        promise.resolve("")
                    }
                }
            }
        }
    }

    override fun getName(): String {
        return NAME
    }

    @ReactMethod
    override fun addListener(eventName: String?) {
        // no implementation required.
    }

    @ReactMethod
    override fun removeListeners(count: Double) {
        // no implementation required.
    }

    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
        RLog.info(HASHTAG, "onCatalystInstanceDestroy this:%s", this)
        jsModuleDestroy.set(true)
        RLog.info(TAG, "releaseBridge")
        // Always releases the main bridge. The branch below also releases every per-activity
        // bridge and then disposes them through unregisterActivityChange.
        bridgeCreator.mainCreator.releaseBridge()
        if (bridgeCreator.enableRegisterActivity) {
            bridgeCreator.mainCreator.releaseBridge()
            bridgeCreator.activityCreators.forEach { it.value.releaseBridge() }
            bridgeCreator.unregisterActivityChange()
        }
        // Cancels pending waits from callBridge and jsInvoke coroutines so they do not run after
        // teardown.
        innerScope?.cancel()
        innerScope = null
        reactApplicationContext.removeLifecycleEventListener(this)
    }

    fun sendEventToRn(eventName: String, jsonContent: String?, logTag: String? = "sendEventToRn") {
        val catalystInstance = reactApplicationContext
        catalystInstance?.also {
            // Events are dropped silently when there is no active React instance.
            if (it.hasActiveReactInstance()) {
                RLog.info(TAG, "#$logTag eventName:%s, jsonContent:%s", eventName, jsonContent)
                it.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                    ?.emit(eventName, jsonContent)
            }
        }
    }

    override fun onHostPause() {
    }

    override fun onHostResume() {
        initializeBridge()
    }

    override fun onHostDestroy() {
        RLog.info(HASHTAG, "#onHostDestroy this:%s", this)
    }

    /**
     * Enabling seeds the activity tracking with the proxy's last activity and makes it current.
     * The callbacks are unregistered before registering so repeated enabling never registers them
     * twice. Disabling disposes every per-activity creator.
     */
    internal fun setEnableRegisterActivity(enable: Boolean) {
        bridgeCreator.enableRegisterActivity = enable
        RLog.info(TAG, "setEnableRegisterActivity: %b", enable)
        if (bridgeCreator.enableRegisterActivity) {
            RLog.info(TAG, "registerActivityChange")
            val activity = IActivityProxy.activityProxy?.activities?.lastOrNull()
            activity?.let {
                bridgeCreator.onActivityCreated(it, null)
            }
            bridgeCreator.currentActivity = activity
            YYReactInstanceManager.application?.run {
                unregisterActivityLifecycleCallbacks(bridgeCreator)
                registerActivityLifecycleCallbacks(bridgeCreator)
            }
        } else {
            bridgeCreator.unregisterActivityChange()
        }
    }

    companion object {
        const val NAME = "BridgeJsModule"
        const val NAME_TURBO = "TurboBridgeJsModule"
        private const val TAG = "RnJsBridgeModule"

        /**
         * Both infos pass the same flags and class name and differ only in the module name.
         */
        val moduleInfo: ReactModuleInfo by lazy {
            ReactModuleInfo(
                NAME,
                RnJsBridgeModule::class.java.name,
                false,
                false,
                false,
                false,
                true
            )
        }

        val turboModuleInfo: ReactModuleInfo by lazy {
            ReactModuleInfo(
                NAME_TURBO,
                RnJsBridgeModule::class.java.name,
                false,
                false,
                false,
                false,
                true
            )
        }
    }
}
