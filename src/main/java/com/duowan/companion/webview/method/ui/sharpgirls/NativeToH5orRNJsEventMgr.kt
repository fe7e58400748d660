/*
 * Turns native bus events (login, logout, kick-off, screenshot, RN bundle load, beauty video start
 * and the dual-login dialog result) into bridge events for H5 or RN pages. Each @BusEvent handler
 * builds a JSON object whose type field names the event. It wraps that JSON string in a
 * NativeToH5orRNJsEvent whose extra is onBridgeEvent and posts it on the default RxBus.
 * Subscription starts at construction: init calls onEventBind, which creates
 * NativeToH5orRNJsEventMgrEventBinder on first use and binds this instance, and onEventUnBind
 * releases it.
 */
package com.duowan.companion.webview.method.ui.sharpgirls

import com.duowan.companion.webview.event.NativeToH5orRNJsEvent
import com.yy.android.sniper.annotation.inject.BusEvent
import com.yy.android.sniper.api.event.EmptyEventCompat
import com.yy.android.sniper.api.event.EventBinder
import com.yy.dorlania.event.DualLoginTypeDialogResultEvent
import com.yy.dorlania.event.StartBeautyVideoEvent
import com.yy.mobile.plugin.main.events.IAuthClient_onKickOff_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onLoginSucceed_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onLogout_EventArgs
import com.yy.mobile.plugin.main.events.RnBundleLoadResultEvent
import com.yy.mobile.plugin.main.events.TakeScreenShotEventArgs
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.log.MLog
import org.json.JSONObject

class NativeToH5orRNJsEventMgr : EmptyEventCompat() {

    /**
     * Created on the first bind and then reused, so binding again after an unbind keeps the same
     * binder object.
     */
    private var eventBinder: EventBinder<NativeToH5orRNJsEventMgr>? = null

    companion object {
        const val TAG = "NativeToH5orRNJsEventMgr"
        /**
         * Every handler here passes this as functionName, so all posted events share one extra
         * value and differ only by their JSON type field.
         */
        const val BRIDGE_EVENT = "onBridgeEvent"
    }

    /**
     * Sets the event's source to from_default; onLoginSucceed is the one handler that uses a
     * different source.
     */
    private fun buildDefaultEvent(functionName: String, jsonParams: String) =
            buildEvent(from = "from_default", functionName = functionName, jsonParams = jsonParams)

    /**
     * Copies from into from, functionName into extra and the JSON string into payload. Example:
     * onKickOff yields from=from_default, extra=onBridgeEvent, payload={"type":"KickOffEvent"}.
     */
    private fun buildEvent(from: String, functionName: String,
                           jsonParams: String): NativeToH5orRNJsEvent {
        val event = NativeToH5orRNJsEvent()
        event.from = from
        event.extra = functionName
        event.payload = jsonParams
        return event
    }

    @BusEvent
    fun onDualLoginTypeDialogResult(event: DualLoginTypeDialogResultEvent) {
        MLog.logInfo(TAG, "#onDualLoginTypeDialogResult, launchPackage: ${event.launchPackage}")
        // A null or empty launchPackage posts nothing; only the log line above is written.
        if (!event.launchPackage.isNullOrEmpty()) {
            // JSONObject.put can throw JSONException; any failure in this block is logged, and no
            // event is posted for it.
            try {
                val eventObj = JSONObject()
                eventObj.put("type", "onDualLoginTypeDialogResult")
                eventObj.put("launchPackage", event.launchPackage)
                RxBus.getDefault().post(buildDefaultEvent(BRIDGE_EVENT, eventObj.toString()))
            } catch (e: Exception) {
                MLog.logErrorWithThrowable(TAG, "#onDualLoginTypeDialogResult ex:", e)
            }
        }
    }

    @BusEvent
    fun onKickOff(busEventArgs: IAuthClient_onKickOff_EventArgs?) {
        MLog.logInfo(TAG, "#onKickOff")
        try {
            val eventObj = JSONObject()
            eventObj.put("type", "KickOffEvent")
            RxBus.getDefault().post(buildDefaultEvent(BRIDGE_EVENT, eventObj.toString()))
        } catch (e: Exception) {
            MLog.logErrorWithThrowable(TAG, "#onKickOff ex:", e)
        }
    }

    @BusEvent
    fun onLoginSucceed(busEventArgs: IAuthClient_onLoginSucceed_EventArgs?) {
        MLog.logInfo(TAG, "#onLoginSucceed:" + busEventArgs)
        try {
            // A null busEventArgs makes !! throw here; the catch below logs the exception and
            // nothing is posted.
            var uid = busEventArgs!!.uid
            val eventObj = JSONObject()
            eventObj.put("type", "LoginEvent")
            eventObj.put("isSuccess", true)
            eventObj.put("isNewUser", busEventArgs!!.isNewUser)
            eventObj.put("uid", uid)
            // Uses the source from_onLoginSucceed instead of from_default; isSuccess is always
            // true, and uid and isNewUser come from the args.
            RxBus.getDefault().post(
                    buildEvent(from = "from_onLoginSucceed", functionName = BRIDGE_EVENT,
                            jsonParams = eventObj.toString()))
        } catch (e: Exception) {
            MLog.logErrorWithThrowable(TAG, "#onLoginSucceed e:", e)
        }
    }

    @BusEvent
    fun onLogout(busEventArgs: IAuthClient_onLogout_EventArgs?) {
        MLog.logInfo(TAG, "#onLogout")
        try {
            val eventObj = JSONObject()
            eventObj.put("type", "LogoutEvent")
            RxBus.getDefault().post(buildDefaultEvent(BRIDGE_EVENT, eventObj.toString()))
        } catch (e: Exception) {
            MLog.logErrorWithThrowable(TAG, "#onLogout ex:", e)
        }
    }

    @BusEvent
    fun onRnBundleLoadResult(event: RnBundleLoadResultEvent) {
        MLog.logInfo(TAG, "onRnBundleLoadResult event: $event")
        try {
            val eventObj = JSONObject()
            eventObj.put("type", "BundleDidLoad")
            eventObj.put("bundleId", event.bundleId)
            eventObj.put("moduleName", event.moduleName)
            // The bundle path is sent under the key bundleUrl.
            eventObj.put("bundleUrl", event.bundlePath)
            RxBus.getDefault().post(buildDefaultEvent(BRIDGE_EVENT, eventObj.toString()))
        } catch (e: Exception) {
            MLog.logErrorWithThrowable(TAG, "onRnBundleLoadResult ex:", e)
        }
    }

    @BusEvent
    fun onStartBeautyVideo(event: StartBeautyVideoEvent) {
        MLog.logInfo(TAG, "#onStartBeautyVideo")
        try {
            val eventObj = JSONObject()
            eventObj.put("type", "startBeautyVideo")
            RxBus.getDefault().post(buildDefaultEvent(BRIDGE_EVENT, eventObj.toString()))
        } catch (e: Exception) {
            MLog.logErrorWithThrowable(TAG, "#onStartBeautyVideo ex:", e)
        }
    }

    /**
     * Binding happens as soon as an instance is built, so creating the manager is enough to start
     * forwarding events. eventBinder is already null here because its initializer runs before this
     * block.
     */
    init {
        MLog.logInfo(TAG, "#init")
        onEventBind()
    }

    override fun onEventBind() {
        super.onEventBind()
        if (eventBinder == null) {
            eventBinder = NativeToH5orRNJsEventMgrEventBinder()
        }
        // Repeated calls reach bindEvent again; the binder's compareAndSet guard stops it from
        // subscribing a second time.
        eventBinder!!.bindEvent(this)
    }

    override fun onEventUnBind() {
        super.onEventUnBind()

        // Skipped when the manager was never bound, since only onEventBind creates the binder.
        if (eventBinder != null) {
            eventBinder!!.unBindEvent()
        }
    }

    @BusEvent
    fun onTakeScreenShot(args: TakeScreenShotEventArgs?) {
        MLog.logInfo(TAG, "#onTakeScreenShot")
        try {
            val eventObj = JSONObject()
            // The payload carries only the type; no screenshot data is sent.
            eventObj.put("type", "TakeScreenShotEvent")
            RxBus.getDefault().post(buildDefaultEvent(BRIDGE_EVENT, eventObj.toString()))
        } catch (e: Exception) {
            MLog.logErrorWithThrowable(TAG, "#onTakeScreenShot ex:", e)
        }
    }

}
