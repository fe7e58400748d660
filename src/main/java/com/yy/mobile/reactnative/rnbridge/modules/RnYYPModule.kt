/*
 * Exposes a React Native module that lets JavaScript send base64-encoded binary payloads, keyed by
 * a maxType/minType pair, through a bridge obtained from NativeModuleBridgeCreator, and that
 * pushes incoming payloads back to JavaScript as device events. Each send call checks the destroy
 * flag, then launches a coroutine on the default dispatcher that gets the bridge, checks protocol
 * support, decodes the payload, calls the bridge and resolves the promise with the base64
 * response. Subscriptions are recorded in registerProtocols, which onReceiveEntData consults
 * before emitting, and are forwarded to the bridge through onOpen and onClose. Catalyst teardown
 * flips isDestroy once, cancels the coroutine scope and disposes the bridge creator, after which
 * every JS entry point returns early.
 */
package com.yy.mobile.reactnative.rnbridge.modules

import android.util.Base64
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.yy.mobile.reactnative.rnbridge.bridges.BaseRnYYPBridge
import com.yy.mobile.reactnative.rnbridge.bridges.NativeModuleBridgeCreator
import com.yy.mobile.reactnative.utils.RLog
import com.yy.mobile.reactnative.utils.RLogLevel
import com.yy.mobile.rn.newarch_reactNativeSdk.NativeYYPApiSpec
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * One class serves two registrations, NAME through moduleInfo and NAME_TURBO through
 * turboModuleInfo, and getName reports only NAME.
 */
@ReactModule(name = RnYYPModule.NAME)
class RnYYPModule(context: ReactApplicationContext) : NativeYYPApiSpec(context) {

    companion object {

        private val TAG = "RnYYPModule"

        const val NAME = "YYPApi"

        const val NAME_TURBO = "TurboYYPApi"

        /**
         * The lazy delegate builds this info once on first access, and the last constructor flag
         * marks the module as a TurboModule.
         */
        val moduleInfo: ReactModuleInfo by lazy {
            ReactModuleInfo(
                NAME,
                RnYYPModule::class.java.name,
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
                RnYYPModule::class.java.name,
                false,
                false,
                false,
                false,
                true
            )
        }
    }

    /**
     * Set only by onCatalystInstanceDestroy, and never reset, so a destroyed module stays
     * destroyed.
     */
    private val isDestroy = AtomicBoolean(false)

    /**
     * Stays null until the first send or subscription calls getScope, and is nulled again on
     * destroy.
     */
    private var innerScope: CoroutineScope? = null

    private val bridgeCreator = NativeModuleBridgeCreator<BaseRnYYPBridge, RnYYPModule>(this)

    /**
     * The returned bridge is discarded, and later calls fetch it again through getBridge or
     * awaitBridge. Property initializers run in declaration order, so registerProtocols below is
     * not yet initialized here and this block must not touch it.
     */
    init {
        // Touch the bridge once while the module is being constructed
        bridgeCreator.getBridge()
    }

    // key-maxType。value-minTypes
    private val registerProtocols = mutableMapOf<Int, MutableSet<Int>>()

    override fun getName(): String = NAME

    /**
     * MainScope carries a SupervisorJob, so one failed launch does not cancel the others. Every
     * caller launches on Dispatchers.Default, so this scope supplies only the parent job for
     * cancellation, not the thread.
     */
    private fun getScope(): CoroutineScope {
        var scope = innerScope
        if (scope == null) {
            scope = MainScope()
            innerScope = scope
        }
        return scope
    }

    /**
     * Keeps no listener count, so onReceiveEntData emits whether or not JS has added listeners.
     */
    @ReactMethod
    override fun addListener(eventName: String?) {
    }

    @ReactMethod
    override fun removeListeners(number: Double) {
    }

    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
        // compareAndSet lets teardown run once even if destroy is reported again. Cancelling the
        // scope stops coroutines that have not finished, and the null lets getScope build a fresh
        // scope if asked.
        if (isDestroy.compareAndSet(false, true)) {
            RLog.info(TAG, "onCatalystInstanceDestroy")
            innerScope?.let {
                it.cancel()
                innerScope = null
            }
            bridgeCreator.dispose()
        }
    }

    /**
     * Forwards only pairs that JS subscribed to. After subscribeServerApi(5, 3), data for (5, 3)
     * reaches JS, while data for (5, 4) or (6, 3) is dropped without any log.
     */
    fun onReceiveEntData(maxType: Int, minType: Int, data: ByteArray) {
        registerProtocols[maxType]?.let {
            if (it.contains(minType)) {
                // Nothing is emitted if the React context or its event emitter is unavailable.
                val eventEmitter =
                    this.reactApplicationContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                eventEmitter?.let {
                    // NO_WRAP keeps the JS string on one line, free of the newlines that DEFAULT
                    // would insert every 76 characters.
                    val base64Data = Base64.encodeToString(data, Base64.NO_WRAP)
                    // The full byte dump is built only when verbose logging is on, while the
                    // base64 form is always logged at info.
                    if (RLogLevel.isEnabled()) {
                        RLog.verbose(
                            TAG,
                            "onReceiveEntData->%d,%d,data:%s",
                            maxType,
                            minType,
                            data.contentToString()
                        )
                    }
                    RLog.info(
                        TAG,
                        "onReceiveEntData->%d,%d,encodeToString:%s",
                        maxType,
                        minType,
                        base64Data
                    )
                    // JS receives an object with maxType, minType and data fields under the event
                    // name onReceiveRnEntData.
                    val writableMap = Arguments.createMap()
                    writableMap.putInt("maxType", maxType)
                    writableMap.putInt("minType", minType)
                    writableMap.putString("data", base64Data)
                    it.emit("onReceiveRnEntData", writableMap)
                }
            }
        }
    }

    /**
     * Resolves with the base64 of the bridge's sendMessage response. Rejects when the module is
     * destroyed, when the pair is unsupported, or when any step inside the coroutine throws.
     */
    @ReactMethod
    override fun sendDataApi(
        doubleMaxType: Double,
        doubleMinType: Double,
        base64Data: String,
        callBack: Promise
    ) {
        // Checked on the calling thread before anything is launched, so no new scope is created
        // after teardown.
        if (isDestroy.get()) {
            RLog.info(
                TAG,
                "sendDataApi fail, module has destroy max-min:" + doubleMaxType + "-" + doubleMinType
            )
            callBack.reject(Throwable("sendDataApi fail, module has destroy!"))
            return
        }
        // JS numbers arrive as Double and toInt truncates, so 3.9 is sent as protocol 3.
        val maxType = doubleMaxType.toInt()
        val minType = doubleMinType.toInt()
        getScope().launch(Dispatchers.Default) {
            try {
                // Uses the bridge if it already exists; otherwise it waits for it through
                // awaitBridge inside the coroutine.
                val bridge = bridgeCreator.getBridge() ?: bridgeCreator.awaitBridge()
                // Support is checked before decoding, so an unsupported pair is rejected even when
                // its payload is malformed.
                if (!bridge.isSupported(maxType, minType)) {
                    RLog.info(TAG, "sendDataApi->%d,%d", maxType, minType)
                    callBack.reject("不支持的协议，如果需要使用当前协议，请通过统一配置中心配置")
                    return@launch
                }
                // Base64.decode throws IllegalArgumentException on bad input, and the catch below
                // turns that into a rejection.
                val data = Base64.decode(base64Data, Base64.DEFAULT)
                if (RLogLevel.isEnabled()) {
                    RLog.verbose(TAG, "sendDataApi ->%d,%d,data:%s", maxType, minType, data?.contentToString())
                }
                RLog.info(TAG, "sendDataApi ->%d,%d,base64Data:%s", maxType, minType, base64Data)
                var result: String? = null
                if (data == null) {
                    callBack.reject("请求失败")
                    return@launch
                }
                val response = bridge.sendMessage(maxType, minType, data)
                result = Base64.encodeToString(response, Base64.NO_WRAP)
                if (RLogLevel.isEnabled()) {
                    RLog.verbose(TAG, "sendDataApi back->%d,%d,response:%s", maxType, minType, response.contentToString())
                }
                RLog.info(TAG, "sendDataApi back->%d,%d,encodeToString:%s,", maxType, minType, result)
                callBack.resolve(result)
            } catch (e: Throwable) {
                // Any Throwable, bridge failures included, becomes a rejection carrying the
                // original exception.
                RLog.error(TAG, "sendDataApi error", e)
                callBack.reject(e)
            }
        }
    }

    /**
     * Follows the same steps as sendDataApi but hands the decoded bytes to bridge.sendData.
     */
    @ReactMethod
    override fun sendPbDataApi(
        doubleMaxType: Double,
        doubleMinType: Double,
        base64Data: String,
        callBack: Promise
    ) {
        if (isDestroy.get()) {
            RLog.info(
                TAG,
                "sendPbDataApi fail, module has destroy max-min:" + doubleMaxType + "-" + doubleMinType
            )
            callBack.reject(Throwable("sendPbDataApi fail, module has destroy!"))
            return
        }
        val maxType = doubleMaxType.toInt()
        val minType = doubleMinType.toInt()
        getScope().launch(Dispatchers.Default) {
            try {
                val bridge = bridgeCreator.getBridge() ?: bridgeCreator.awaitBridge()
                if (!bridge.isSupported(maxType, minType)) {
                    RLog.info(TAG, "sendPbDataApi unSupportProtocol->%d,%d", maxType, minType)
                    callBack.reject("不支持的协议，如果需要使用当前协议，请通过统一配置中心配置")
                    return@launch
                }
                val data = Base64.decode(base64Data, Base64.DEFAULT)
                if (RLogLevel.isEnabled()) {
                    RLog.verbose(TAG, "sendPbDataApi ->%d,%d,data:%s", maxType, minType, data?.contentToString())
                }
                RLog.info(TAG, "sendPbDataApi ->%d,%d,base64Data:%s", maxType, minType, base64Data)
                if (data == null) {
                    callBack.reject("请求失败")
                    return@launch
                }
                val response = bridge.sendData(maxType, minType, data)
                val result = Base64.encodeToString(response, Base64.NO_WRAP)
                if (RLogLevel.isEnabled()) {
                    RLog.verbose(TAG, "sendPbDataApi back->%d,%d,response:%s", maxType, minType, response.contentToString())
                }
                RLog.info(TAG, "sendPbDataApi back->%d,%d,encodeToString:%s,", maxType, minType, result)
                callBack.resolve(result)
            } catch (e: Throwable) {
                RLog.error(TAG, "sendPbDataApi error", e)
                callBack.reject(e)
            }
        }
    }

    /**
     * Follows the same steps as sendPbDataApi but calls bridge.sendRequest with retry and timeout
     * truncated to Int, so 2.0 and 3000.7 become 2 and 3000. Its log lines reuse the sendPbDataApi
     * tags.
     */
    override fun sendPbDataApiV2(
        doubleMaxType: Double,
        doubleMinType: Double,
        retry: Double,
        timeout: Double,
        base64Data: String,
        callBack: Promise
    ) {
        if (isDestroy.get()) {
            RLog.info(
                TAG,
                "sendPbDataApiV2 fail, module has destroy max-min:" + doubleMaxType + "-" + doubleMinType
            )
            callBack.reject(Throwable("sendPbDataApiV2 fail, module has destroy!"))
            return
        }
        val maxType = doubleMaxType.toInt()
        val minType = doubleMinType.toInt()
        getScope().launch(Dispatchers.Default) {
            try {
                val bridge = bridgeCreator.getBridge() ?: bridgeCreator.awaitBridge()
                if (!bridge.isSupported(maxType, minType)) {
                    RLog.info(TAG, "sendPbDataApi unSupportProtocol->%d,%d", maxType, minType)
                    callBack.reject("不支持的协议，如果需要使用当前协议，请通过统一配置中心配置")
                    return@launch
                }
                val data = Base64.decode(base64Data, Base64.DEFAULT)
                if (RLogLevel.isEnabled()) {
                    RLog.verbose(TAG, "sendPbDataApi ->%d,%d,data:%s", maxType, minType, data?.contentToString())
                }
                RLog.info(TAG, "sendPbDataApi ->%d,%d,base64Data:%s", maxType, minType, base64Data)
                if (data == null) {
                    callBack.reject("请求失败")
                    return@launch
                }
                val response = bridge.sendRequest(maxType, minType, retry.toInt(), timeout.toInt(), data)
                val result = Base64.encodeToString(response, Base64.NO_WRAP)
                if (RLogLevel.isEnabled()) {
                    RLog.verbose(TAG, "sendPbDataApi back->%d,%d,response:%s", maxType, minType, response.contentToString())
                }
                RLog.info(TAG, "sendPbDataApi back->%d,%d,encodeToString:%s,", maxType, minType, result)
                callBack.resolve(result)
            } catch (e: Throwable) {
                RLog.error(TAG, "sendPbDataApi error", e)
                callBack.reject(e)
            }
        }
    }

    /**
     * Records the pair and asks the bridge to open it. No promise is involved, so neither failure
     * nor success is reported back to JS.
     */
    @ReactMethod
    override fun subscribeServerApi(doubleMaxType: Double, doubleMinType: Double) {
        if (isDestroy.get()) {
            RLog.info(
                TAG,
                "subscribeServerApi fail, module has destroy max-min:" + doubleMaxType + "-" + doubleMinType
            )
            return
        }
        val maxType = doubleMaxType.toInt()
        val minType = doubleMinType.toInt()
        RLog.info(TAG, "subscribeServerApi->%d,%d", maxType, minType)
        // Creates the minType set the first time a maxType is subscribed.
        var value = registerProtocols[maxType]
        if (value == null) {
            value = mutableSetOf<Int>()
            registerProtocols[maxType] = value
        }
        // A repeated subscription returns here, so onOpen runs once per pair until it is
        // unsubscribed.
        if (value.contains(minType)) {
            return
        }
        // The pair is recorded before onOpen is launched, so onReceiveEntData can forward matching
        // data as soon as it arrives.
        value.add(minType)
        getScope().launch(Dispatchers.Default) {
            val bridge = bridgeCreator.getBridge() ?: bridgeCreator.awaitBridge()
            bridge.onOpen(maxType, minType)
        }
    }

    /**
     * Calls onClose even for a pair that was never subscribed. The maxType entry is kept, possibly
     * as an empty set, and an empty set still makes onReceiveEntData drop every minType under it.
     */
    @ReactMethod
    override fun unSubscribeServerApi(doubleMaxType: Double, doubleMinType: Double) {
        if (isDestroy.get()) {
            RLog.info(
                TAG,
                "unSubscribeServerApi fail, module has destroy max-min:" + doubleMaxType + "-" + doubleMinType
            )
            return
        }
        val maxType = doubleMaxType.toInt()
        val minType = doubleMinType.toInt()
        RLog.info(TAG, "unSubscribeServerApi->%d,%d", maxType, minType)
        registerProtocols[maxType]?.remove(minType)
        getScope().launch(Dispatchers.Default) {
            val bridge = bridgeCreator.getBridge() ?: bridgeCreator.awaitBridge()
            bridge.onClose(maxType, minType)
        }
    }

}
