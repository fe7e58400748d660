/*
 * Exposes a JS-callable method that reports whether the app may post notifications and, if not,
 * tries to get that permission, answering "1" for enabled and "0" otherwise. When notifications
 * are already on, it answers at once. Otherwise it picks a host activity. On Android 13 and later
 * it either asks for the runtime POST_NOTIFICATIONS permission or, if that was permanently denied,
 * opens system settings. The settings path checks again on the next resume through ResumeObserver,
 * which runWhenResumed registers. One ResultData instance is shared by the synchronous return and
 * all later callbacks.
 */
package com.duowan.companion.webview.method.ui

import android.content.Context
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.duowan.companion.webview.jsInterface.UiJsParam
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yanzhenjie.permission.AndPermission
import com.yy.mobile.util.NotificationsUtils
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.taskexecutor.YYTaskExecutor

class RequestNotifyPermission {
    private val tag = "RequestNotifyPermission"

    @JsMethod(
        methodName = "requestNotificationPermission",
        module = "ui",
        description = "申请通知栏权限"
    )
    fun requestPermission(
        @Param(type = ParamType.JSON_PARAM) jsonParam: String?,
        @Param(type = ParamType.CONTEXT) context: Context?,
        @Param(type = ParamType.JS_PARAM) uiJsParam: UiJsParam?,
        @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?
    ): String? {
        val resultData = ResultData()
        val enable = NotificationsUtils.isAppNotificationsEnabled()
        MLog.logPrintFormat(tag, "requestNotificationPermission jsonParam:%s enable=%s", jsonParam, enable)
        // When notifications are already enabled, the answer goes out at once, through both the
        // callback and the return value.
        if (enable) {
            resultData.data = "1"
            callback?.invokeCallback("'" + JsonParser.toJson(resultData) + "'")
        } else {
            // If the current activity is the named splash class and is already finishing, the main
            // activity is used instead; otherwise the current activity is used as is, even when
            // null.
            var curActivity = YYActivityManager.INSTANCE.currentActivity
            if (
                curActivity != null &&
                curActivity.javaClass.name == "com.yy.dorlania.splash.SplashActivity" &&
                curActivity.isFinishing
            ) {
                curActivity = YYActivityManager.INSTANCE.mainActivity
            }
            // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so older
            // versions take the settings-only branch below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // True when the user has chosen not to be asked again, so a runtime request would
                // not show a prompt and the settings screen is opened instead.
                val hasRejected = AndPermission.hasAlwaysDeniedPermission(curActivity, "android.permission.POST_NOTIFICATIONS")
                MLog.logInfo(tag, "requestNotificationPermission hasReject= $hasRejected")
                if (hasRejected) {
                    NotificationsUtils.openNotificationSettings(curActivity)
                    (curActivity as? LifecycleOwner)?.let {
                        // The state is read again only after the user comes back from settings; if
                        // the activity is not a LifecycleOwner, this path sends no callback.
                        runWhenResumed(it) {
                            val enableGo = NotificationsUtils.isAppNotificationsEnabled()
                            resultData.data = if(enableGo) {
                                "1"
                            } else {
                                "0"
                            }
                            callback?.invokeCallback("'" + JsonParser.toJson(resultData) + "'")
                        }
                    }
                } else {
                    // Runtime request: onGranted answers "1" and onDenied answers "0", each
                    // logging the permissions it receives.
                    AndPermission.with(curActivity)
                        .runtime()
                        .permission("android.permission.POST_NOTIFICATIONS")
                        .onGranted {
                            MLog.logInfo(tag, "requestNotificationPermission onGranted $it")
                            resultData.data = "1"
                            callback?.invokeCallback("'" + JsonParser.toJson(resultData) + "'")
                        }
                        .onDenied {
                            MLog.logInfo(tag, "requestNotificationPermission onDenied $it")
                            resultData.data = "0"
                            callback?.invokeCallback("'" + JsonParser.toJson(resultData) + "'")
                        }
                        .start()
                }
            } else {
                // Below Android 13 there is no runtime prompt, so opening settings and checking
                // again on resume is the only route.
                NotificationsUtils.openNotificationSettings(curActivity)
                (curActivity as? LifecycleOwner)?.let {
                    runWhenResumed(it) {
                        val enableGo = NotificationsUtils.isAppNotificationsEnabled()
                        resultData.data = if(enableGo) {
                            "1"
                        } else {
                            "0"
                        }
                        callback?.invokeCallback("'" + JsonParser.toJson(resultData) + "'")
                    }
                }

            }

        }
        // Returns the JSON as it stands now: data is "1" only on the already-enabled path, while
        // the other paths fill it in inside callbacks that may run after this returns.
        return JsonParser.toJson(resultData)
    }

    /**
     * Single-shot observer: on the first ON_RESUME it runs the callback and unregisters itself,
     * and on ON_DESTROY it unregisters without running, so a destroyed owner does not keep it.
     */
    class ResumeObserver(val callback: () -> Unit, val lifecycle: LifecycleOwner) : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            callback.invoke()
            lifecycle.lifecycle.removeObserver(this)
            MLog.logInfo("RequestNotifyPermission", "ResumeObserver onResume")
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestory() {
            lifecycle.lifecycle.removeObserver(this)
            MLog.logInfo("RequestNotifyPermission", "ResumeObserver onResume")
        }
    }

    /**
     * Binds the observer to the same owner it later removes itself from.
     */
    private fun addResumeObserver(lifecycle: LifecycleOwner, callback: () -> Unit) {
        val observer = ResumeObserver(callback, lifecycle)
        lifecycle.lifecycle.addObserver(observer)
    }

    // Registers the observer in a posted task; the callback runs once on the next resume.
    private fun runWhenResumed(lifecycle: LifecycleOwner, callback: () -> Unit) {
        // A newly added observer is brought up to the current state at once. Adding it while
        // already resumed would fire before settings opened; posting gives the activity a chance
        // to pause first. Lifecycle observers are added on the main thread.
        YYTaskExecutor.postToMainThread { addResumeObserver(lifecycle, callback) }
    }
}
