/*
 * Reports the app's notification permission state to JS as a single-quoted JSON ResultData,
 * through both the callback and the return value. The data field is "1" when notifications are
 * enabled. It is "2" on API 33 and later when POST_NOTIFICATIONS is marked always denied, and "0"
 * otherwise. The denial check takes YYActivityManager's current activity, or its main activity
 * when the current one is a finishing splash activity.
 */
package com.duowan.companion.webview.method.data

import android.Manifest
import android.app.Activity
import android.os.Build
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

class GetNotificationPermission {

    companion object {
        const val TAG = "GetNotificationPermission"
        /**
         * 0 not permission  1 has permission
         */
        private  const val DESCRIPTION = "获取通知权限"
    }

	@JsMethod(description = "获取通知权限", methodName="getNotificationPermission", module= "data")
	fun getNotificationPermission(@Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?): String {
		val data = ResultData()
		try {
			val isAppNotificationsEnabled = NotificationsUtils.isAppNotificationsEnabled()
			data.code  = 0
			if (isAppNotificationsEnabled) {
				data.data = "1"
			} else {
				var topActivity: Activity? = YYActivityManager.INSTANCE.currentActivity
				if (topActivity != null && "com.yy.dorlania.splash.SplashActivity" == topActivity.javaClass.name && topActivity.isFinishing){
					// 当前页面是正在结束的 SplashActivity 时，改用主页面
					topActivity = YYActivityManager.INSTANCE.mainActivity
				}

				// The value defaults to "0", and only the API 33+ branch can change it to "2". The
				// POST_NOTIFICATIONS runtime permission exists only from TIRAMISU on.
				data.data = "0"

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					// Any exception thrown by this check is caught below and reported as code 1
					// with the exception message.
					val hasDenied: Boolean = AndPermission.hasAlwaysDeniedPermission(topActivity, Manifest.permission.POST_NOTIFICATIONS)
					if (hasDenied) {
						data.data = "2"
					}
					MLog.logDebugMessage(TAG, "hasReject:$hasDenied")
				}
			}
			MLog.logInfo(com.duowan.companion.webview.method.data.GetNotificationPermission.TAG, "resultData:" + "$" + data.code + " " + data.data)
			val resultData = JsonParser.toJson(data)
			callback?.invokeCallback("'$resultData'")
		} catch (e: Throwable) {
			data.code = 1
			data.msg = e.message
			val resultData = JsonParser.toJson(data)
			callback?.invokeCallback("'$resultData'")
		}
		val resultDataString = JsonParser.toJson(data)
		return "'$resultDataString'"
	}
}
