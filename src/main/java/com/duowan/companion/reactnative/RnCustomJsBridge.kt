/*
 * Lets React Native call native cross-interface modules and forwards native bus events to React
 * Native. Each callNativeMethod call suspends under a fresh UUID and parks its continuation in the
 * callbacks map. It then invokes the YYCrossInterface. When the interface fires the JS callback
 * for that id, resolveCallback strips the quoting, removes the entry and resumes the caller with
 * the string. Native events from the bus are normalized into an onBridgeEvent payload and sent
 * through the module. release tears down the interface and the event binding, and a later
 * initialize rebuilds both.
 */
package com.duowan.companion.reactnative

import android.app.Activity
import android.text.TextUtils
import com.duowan.companion.webview.event.NativeToH5orRNJsEvent
import com.duowan.companion.webview.jsInterface.UiJsParam
import com.facebook.react.bridge.Promise
import com.google.gson.JsonParser
import com.yy.android.sniper.annotation.inject.BusEvent
import com.yy.android.sniper.api.event.EventBinder
import com.yy.android.sniper.api.event.EventCompat
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.env.EnvUriSetting
import com.yy.mobile.js.YYCrossInterface
import com.yy.mobile.reactnative.rnbridge.bridges.BaseRnJsBridge
import com.yy.mobile.reactnative.rnbridge.modules.RnJsBridgeModule
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.log.MLog
import java.lang.ref.WeakReference
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

class RnCustomJsBridge(module: RnJsBridgeModule) : BaseRnJsBridge(module), EventCompat {

    /**
     * Suspended native calls keyed by callback id. Every read and write goes through
     * synchronized(callbacks) in addCallBack and removeCallBack.
     */
    private val callbacks = hashMapOf<String, Continuation<String?>>()

    private val logTag: String
    private var rnYYCrossInterface: YYCrossInterface?

    private var uiJsParam: UiJsParam? = UiJsParam()

    init {
        // The hash code is in the tag so that log lines from separate bridge instances can be told
        // apart.
        logTag = hashCode().let { "RnCustomJsBridge-$it" }
        rnYYCrossInterface = createYYCrossInterface()
        rnYYCrossInterface?.initialize { uiJsParam!! }
        // Subscribes to bus events at construction, before initialize has supplied any activity.
        onEventBind()
    }

    private fun addCallBack(callbackId: String, continuation: Continuation<String?>) {
        MLog.logInfo(logTag, "#addCallBack callbackId:" + callbackId);
        synchronized(callbacks) {
            callbacks[callbackId] = continuation
        }
    }

    private fun createYYCrossInterface(): YYCrossInterface {
        return object : YYCrossInterface() {
            /**
             * Builds the JS callback the interface fires for a given id, which resumes the
             * matching suspended call. A null id yields no callback.
             */
            override fun genJsCallBackByName(callbackId: String?): IApiModule.IJSCallback? {
                if (callbackId == null) {
                    return null
                }
                return IApiModule.IJSCallback { callBackString -> resolveCallback(callbackId, callBackString) }
            }
        }
    }

    private fun removeCallBack(callbackId: String): Continuation<String?>? {
        MLog.logInfo(logTag, "#removeCallBack callbackId:" + callbackId);
        synchronized(callbacks) {
            return callbacks.remove(callbackId)
        }
    }

    /**
     * Turns a JSON-string-encoded value back into raw text. Null becomes an empty string, and text
     * wrapped in double quotes loses them. If the inner text holds escaped quotes, they are
     * unescaped and the result is reparsed with Gson so arrays and objects are re-serialized; for
     * example "{\"a\":1}" becomes {"a":1}. Text without the outer quotes is returned unchanged,
     * and so is text that fails to parse.
     */
    private fun unquote(input: String?): String {
        if (input == null) {
            return ""
        }
        if (input.startsWith("\"") && input.endsWith("\"")) {
            try {
                var ret = input.substring(1, input.length - 1)
                if (ret.contains("\\\"")) {
                    ret = ret.replace("\\\"", "\"")
                    if (ret.isNotEmpty()) {
                        val parsed = JsonParser().parse(ret)
                        if (parsed.isJsonArray) {
                            ret = parsed.asJsonArray.toString()
                        } else if (parsed.isJsonObject) {
                            ret = parsed.asJsonObject.toString()
                        }
                    }
                }
                return ret
            } catch (t: Throwable) {
                MLog.logErrorWithThrowable(logTag, "unquote: $input", t)
            }
        }
        return input
    }

    private fun resolveCallback(callbackId: String, callBackString: String?) {
        var removeCallBack = false;
        var successString: String? = callBackString
        try {
            MLog.logInfo(logTag, "genJsCallBackByName callbackId: $callbackId，callBackString：$callBackString")
            // Strips a single-quote wrapper first, so '"x"' becomes "x" before unquote removes the
            // double quotes.
            successString = if (callBackString?.startsWith("'") == true && callBackString.endsWith("'")) {
                callBackString.substring(1, callBackString.length - 1)
            } else {
                callBackString
            }
            successString = unquote(successString)
        } catch (t: Throwable) {
            MLog.logErrorWithThrowable(logTag, "callBack: $callBackString", t)
        }

        // The entry is removed before resuming, so a second callback with the same id finds
        // nothing and the continuation is resumed at most once.
        val continuation = removeCallBack(callbackId);
        removeCallBack = continuation != null;
        MLog.logInfo(
            logTag,
            "genJsCallBackByName callbackId: $callbackId, callBackString：$successString，removeCallBack：$removeCallBack"
        );
        // A null continuation means no call is waiting on this id (already resolved, cancelled or
        // never registered), and the string is dropped.
        continuation?.resume(successString);
    }

    /**
     * Resolves false only on a debuggable build whose environment setting is the test environment.
     * Every non-debuggable build, and any debuggable build outside the test environment, resolves
     * true.
     */
    override fun resolvePromise(promise: Promise) {
        if (!BasicConfig.getInstance().isDebuggable) {
            promise.resolve(true)
            return
        }

        val uriSetting = EnvUriSetting.getUriSetting()
        if (uriSetting.isTestEnv) {
            promise.resolve(false)
        } else {
            promise.resolve(true)
        }
    }

    override fun initialize(activity: Activity, enableSendEventToJs: Boolean) {
        MLog.logInfo(logTag, "#initialize->enableSendEventToJs: $enableSendEventToJs")

        // Reached after release: re-bind events and build a fresh interface. uiJsParam is assigned
        // here, and the provider reads the field, so later activity swaps are seen.
        if (rnYYCrossInterface == null) {
            onEventBind()
            uiJsParam = UiJsParam().apply {
                contextHolder = WeakReference(activity)
            }
            rnYYCrossInterface = createYYCrossInterface().also {
                it.initialize { uiJsParam!! }
            }
            return
        }

        // Usual path: keeps the existing interface and only points the shared UiJsParam at the new
        // activity. The activity is held weakly, so the bridge does not keep it alive, and
        // enableSendEventToJs is only logged.
        uiJsParam?.contextHolder = WeakReference(activity)
    }

    /**
     * Returns null at once when the interface has been released. Otherwise it suspends until the
     * interface calls back with this call's id and returns the unquoted callback string.
     */
    override suspend fun callNativeMethod(module: String, name: String, parameters: String?): String? {
        var result: String? = null
        // A random UUID per call keeps concurrent calls from sharing a map entry.
        val callbackId = UUID.randomUUID().toString()
        MLog.logInfo(logTag, "#invoke module:$module, name:$name, parameters:$parameters, callBackId:$callbackId")
        // 请注意模块实例化时机
        val crossInterface = rnYYCrossInterface ?: return result
        result = suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation {
                removeCallBack(callbackId)
            }
            // Registered before invoke, so a callback fired synchronously inside invoke still
            // finds its continuation.
            addCallBack(callbackId, continuation)

            MLog.logInfo(
                logTag,
                "#invoke start module:$module, name:$name, parameters:$parameters, callBackId:$callbackId"
            )
            // Null parameters are sent as an empty string.
            crossInterface.invoke(module, name, parameters ?: "", callbackId)
        }
        return result
    }

    /**
     * Normalizes the payload the same way as callback strings. For any event name other than
     * onBridgeEvent, the payload is parsed as a JSON object, its type field is set to the event
     * name, and the result is emitted as onBridgeEvent; for example extra "login" with payload
     * {"uid":1} is sent with "uid":1 and "type":"login". A payload that is not a JSON object is
     * wrapped instead as type plus data. Events already named onBridgeEvent pass through as they
     * are.
     */
    @BusEvent
    fun onNativeToH5JsEvent(event: NativeToH5orRNJsEvent) {
        val eventName = event.extra
        var jsonContent = event.payload

        try {
            jsonContent = if (jsonContent?.startsWith("'") == true && jsonContent.endsWith("'")) {
                jsonContent.substring(1, jsonContent.length - 1)
            } else {
                jsonContent
            }
            jsonContent = unquote(jsonContent)
        } catch (t: Throwable) {
            MLog.logErrorWithThrowable(logTag, "onNativeToH5JsEvent: $jsonContent", t)
        }

        MLog.logInfo(logTag, "#onNativeToH5JsEvent start eventName: $eventName, jsonContent:$jsonContent");
        if (eventName != "onBridgeEvent") {
            try {
                val json = if (!TextUtils.isEmpty(jsonContent)) {
                    JSONObject(jsonContent)
                } else {
                    JSONObject()
                }
                json.put("type", eventName)

                val result = json.toString()
                jsonContent = result
                module.sendEventToRn("onBridgeEvent", result)
            } catch (e: Exception) {
                val result = JSONObject().also {
                    it.put("type", eventName)
                    it.put("data", jsonContent)
                }.toString()
                module.sendEventToRn("onBridgeEvent", result)

                MLog.logErrorWithThrowable(logTag, "onNativeToH5JsEvent: ", e);
            }
        } else {
            module.sendEventToRn(eventName, jsonContent)
        }
    }

    // region OpenBind

    private var eventBinder: EventBinder<RnCustomJsBridge>? = null

    /**
     * Creates the binder on first use and reuses the same instance across bind and unbind cycles.
     */
    override fun onEventBind() {
        if (eventBinder == null) {
            eventBinder = RnCustomJsBridgeEventBinder()
        }
        eventBinder?.bindEvent(this)
    }

    override fun onEventUnBind() {
        eventBinder?.unBindEvent()
    }

    // endregion

    override fun release() {
        // After release, callNativeMethod returns null immediately until initialize builds a new
        // interface.
        MLog.logInfo(logTag, "#release")
        rnYYCrossInterface?.release()
        rnYYCrossInterface = null
        uiJsParam = null

        onEventUnBind()
    }
}
