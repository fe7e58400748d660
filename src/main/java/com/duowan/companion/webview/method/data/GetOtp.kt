/*
 * Returns the login OTP from LoginUtil to JS and ignores params. The callback receives the OTP
 * JSON-encoded in single quotes, while the return value is the raw OTP string with no quoting or
 * JSON encoding.
 */
package com.duowan.companion.webview.method.data

import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser

class GetOtp {

	val tag = "GetOtp"


	@JsMethod(description = "获取一次性验证otp", methodName="getOtp", module= "data")
  fun getOtp(@Param(type = ParamType.JSON_PARAM) params: String?,
                      @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?):String {

		val otp = LoginUtil.getOtp()
		callback?.invokeCallback("'${JsonParser.toJson(otp)}'")
		return otp
	}
	}
