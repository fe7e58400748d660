/*
 * Serves the JS method requestLocationPermission. It reports data "1" when location is available;
 * otherwise it tries to obtain location permission and sends the user to app settings with data
 * "0" when that fails. If LocationCore is already started it answers at once. Otherwise it picks
 * the activity to ask from and either opens app settings for an always-denied permission or starts
 * an AndPermission runtime request. That request's granted and denied handlers later fill the
 * shared ResultData and invoke the callback. ResumeObserver runs a block once on the next resume
 * and then removes itself.
 */
package com.duowan.companion.webview.method.ui

import android.app.Activity
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.duowan.companion.webview.jsInterface.UiJsParam
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import com.yy.mobile.location.LocationCore
import com.yy.mobile.util.MiscUtils
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import kotlin.jvm.internal.Ref

/**
 * Declared at file level so that ResumeObserver and the companion handlers, which have no
 * instance, log under the same tag.
 */
private val tag = "RequestLocationPermission"

/**
 *
 * 申请地理位置权限
 */
class RequestLocationPermission {

    @JsMethod(methodName = "requestLocationPermission", description = "申请定位权限", module = "ui")
    fun requestPermission(
        @Param(type = ParamType.JSON_PARAM) jsonParam: String?,
        @Param(type = ParamType.CONTEXT) context: Context?,
        @Param(type = ParamType.JS_PARAM) jsParam: UiJsParam?,
        @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?,
    ): String? {
        val resultData = ResultData()

        val enable = LocationCore.isStarted()
        MLog.logPrintFormat(tag, "requestLocationPermission jsonParam:%s enable=%s", jsonParam, enable)

        // An already started LocationCore leaves nothing to request, so the callback fires and the
        // same JSON is returned without touching permissions.
        if (enable) {
            resultData.data = "1"
            callback?.invokeCallback("'${JsonParser.toJson(resultData)}'")
            return JsonParser.toJson(resultData)
        }

        // A mutable box, so the chosen activity can be handed to handleDenied. If the current
        // activity is that splash class and is finishing, the main activity is used instead;
        // otherwise the current activity is kept, even when null.
        val mainActivity = Ref.ObjectRef<Activity?>().apply {
            element = YYActivityManager.INSTANCE.currentActivity
            if (element?.javaClass?.name == "com.yy.dorlania.splash.SplashActivity") {
                if (element?.isFinishing == true) {
                    element = YYActivityManager.INSTANCE.mainActivity
                }
            }
        }

        var lastHasReject = false
        // Once a permission is always denied, a runtime request shows no system dialog, so the
        // user goes straight to app settings. No permission callback fires on that path.
        if (AndPermission.hasAlwaysDeniedPermission(mainActivity.element, Permission.Group.LOCATION.toList())) {
            lastHasReject = true
        }
        // Computed only for the log line; it does not change which branch runs. A null activity
        // counts as false.
        val rejectNeedTip = Permission.Group.LOCATION.any { mainActivity.element?.shouldShowRequestPermissionRationale(it) == true }
        MLog.logInfo(tag, "requestLocationPermission lastHasReject:$lastHasReject isShowRationalePermission:$rejectNeedTip")
        if (lastHasReject) {
            // Reported as "0" immediately, before the user comes back from settings.
            MiscUtils.openAppSettingsForResult(mainActivity.element, -1)
            resultData.data = "0"
            callback?.invokeCallback("'${JsonParser.toJson(resultData)}'")
        } else {
            // The request completes later. Its handlers write into this same resultData and invoke
            // the callback, so the string returned below is built before either handler runs and
            // lacks their data value.
            AndPermission.with(mainActivity.element)
                .runtime()
                .permission(Permission.Group.LOCATION)
                .onGranted { granted ->
                    //申请位置权限成功（允许和始终允许后）
                    handleGranted(resultData, callback, granted)
                }
                .onDenied { denied ->
                    //申请位置权限被拒绝，则跳转系统权限设置页面手动设置
                    handleDenied(resultData, mainActivity, callback, denied)
                }
                .start()
        }

        return JsonParser.toJson(resultData)
    }

    /**
     * Runs the block on the first ON_RESUME and then removes itself. ON_DESTROY removes it without
     * running the block, so it does not outlive its owner.
     */
    class ResumeObserver(

                         val callback: () -> Unit,
                         val lifecycleOwner: LifecycleOwner,
    ) : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            callback.invoke()
            lifecycleOwner.lifecycle.removeObserver(this)
            MLog.logInfo(tag, "ResumeObserver onResume")
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            lifecycleOwner.lifecycle.removeObserver(this)
            MLog.logInfo(tag, "ResumeObserver onResume")
        }
    }

    companion object {

        private fun postResumeObserver(
            lifecycleOwner: LifecycleOwner,
            an: () -> kotlin.Unit,
        ) {
            YYTaskExecutor.postToMainThread {
                addResumeObserver(lifecycleOwner, an)
            }
        }

        private fun addResumeObserver(
            lifecycleOwner: LifecycleOwner,
            an: () -> kotlin.Unit,
        ) {
            val observer = ResumeObserver(an, lifecycleOwner)
            lifecycleOwner.lifecycle.addObserver(observer)
        }

        /**
         * Called from onGranted; it writes into the resultData that requestPermission created,
         * after that method has already returned its string.
         */
        private fun handleGranted(
            resultData: ResultData,
            callback: IApiModule.IJSCallback?,
            granted: List<String>,
        ) {
            MLog.logInfo(tag, "requestLocationPermission onGranted $granted")
            resultData.data = "1"
            callback?.invokeCallback("'${JsonParser.toJson(resultData)}'")
        }

        private fun handleDenied(
            resultData: ResultData,
            mainActivity: Ref.ObjectRef<Activity?>,
            callback: IApiModule.IJSCallback?,
            denied: List<String>,
        ) {
            // Checked again because location may already be running even though part of the group
            // was denied. In that case the page gets "1" and no settings screen opens.
            val enable = LocationCore.isStarted()
            MLog.logInfo(tag, "requestLocationPermission onDenied $denied isAllow:$enable")

            if (enable)  {
                resultData.data = "1"
            } else {
                // When permission is denied and location is still off, the user is sent to app
                // settings and "0" is reported at once, before any change is made there.
                MiscUtils.openAppSettingsForResult(mainActivity.element, -1)
                resultData.data = "0"
            }

            callback?.invokeCallback("'${JsonParser.toJson(resultData)}'")
        }
    }
}
