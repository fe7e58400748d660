/*
 * Exposes a JS bridge method in the data module that reports whether LocationCore has been
 * started. The result is a JSON ResultData wrapped in single quotes, and it goes both to the
 * optional callback and to the return value, whether the call succeeds or throws.
 */
package com.duowan.companion.webview.method.data

import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.location.LocationCore
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog

class GetLocationPermission {

    companion object {
        const val TAG = "GetLocationPermission"
    }

	@JsMethod(description = "是否已获取定位权限", methodName="getLocationPermission", module= "data")
	fun getLocationPermission(@Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?): String {
		val data = ResultData()
		try {
			// The answer is the string "1" when LocationCore.isStarted() is true and "0"
			// otherwise, and code 0 marks success.
			val value = if (LocationCore.isStarted()) { "1" } else { "0" }
			data.code  = 0
			data.data  = value
			MLog.logInfo(com.duowan.companion.webview.method.data.GetLocationPermission.TAG, "resultData code:" + data.code + " data:" + data.data)
			val resultData = JsonParser.toJson(data)
			callback?.invokeCallback("'$resultData'")
		} catch (e: Throwable) {
			data.code = 1
			data.msg = e.message
			MLog.logErrorWithThrowable(com.duowan.companion.webview.method.data.GetLocationPermission.TAG, "getLocationPermission error", e)
			val resultData = JsonParser.toJson(data)
            callback?.invokeCallback("'$resultData'")
		}
		// The result is serialized again here, so the return value carries the same content the
		// callback got, whichever branch ran.
		val resultDataString = JsonParser.toJson(data)
		return "'$resultDataString'"
	}
}
