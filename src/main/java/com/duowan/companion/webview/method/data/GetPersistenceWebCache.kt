/*
 * Reads a string that web code stored earlier in CommonPref under the
 * UpdatePersistenceWebCache.WEB_CACHE prefix plus the caller's "key". The value goes single-quoted
 * to the callback and unquoted as the return value.
 */
package com.duowan.companion.webview.method.data

import com.duowan.companion.webview.util.JsUtil
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref
import org.json.JSONObject

class GetPersistenceWebCache {

    private companion object {
        private const val TAG = "GetPersistenceWebCache"
        private  const val DESCRIPTION = "获取web端持久化缓存"
    }


	@JsMethod(description = "获取web端持久化缓存", methodName="getPersistenceWebCache", module= "data")
	fun getPersistenceWebCache(@Param(type = ParamType.JSON_PARAM) jsonParam: String,
	                    @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?): String {
		var data = ""
		try {
			val key = JSONObject(jsonParam).optString("key")
			// The prefix is the one UpdatePersistenceWebCache defines, so reads and writes share
			// one key space. A missing entry yields the empty default.
			data = CommonPref.getInstance().getString(UpdatePersistenceWebCache.WEB_CACHE + key, "")
		} catch (e: Throwable) {
			MLog.logErrorWithThrowable(TAG, "getPersistenceWebCache:", e)
		}
		callback?.invokeCallback(JsUtil.singleQuoted(data))
		return data

	}
}
