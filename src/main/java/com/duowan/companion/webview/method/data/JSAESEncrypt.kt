/*
 * Lets JS encrypt or decrypt a string with a caller-supplied key through EncryptUtils. The JSON
 * parameter carries "data", "key" and "type". "encode" encrypts, "decode" decrypts, and any other
 * type echoes the data unchanged. The outcome is a ResultData that respond serializes once, sends
 * single-quoted to the callback and returns unquoted.
 */
package com.duowan.companion.webview.method.data

import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.util.EncryptUtils
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import org.json.JSONException
import org.json.JSONObject

 class JSAESEncrypt {

    companion object {
        private const val TAG = "JSAESEncrypt"
        private const val DESCRIPTION = "JS加密方法"
    }

    /**
     * The callback gets the JSON wrapped in single quotes, but the return value is the plain JSON
     * without them.
     */
    private fun respond(callback: IApiModule.IJSCallback?, result: Any?): String {
        val res: String = JsonParser.toJson(result)
        callback?.invokeCallback("'$res'")
        return res
    }

    /**
     * Gives the one error shape used here: code -1, empty data and the given message.
     */
    private fun setError(resultData: ResultData, msg: String) {
        resultData.code = -1
        resultData.data = ""
        resultData.msg = msg
    }

    @JsMethod(description = DESCRIPTION, methodName = "aesEncrypt", module = "data")
    fun aesEncrypt(@Param(type = ParamType.JSON_PARAM) jsonParam: String?,
                   @Param(type = ParamType.JS_CALLBACK) jsCallback: IApiModule.IJSCallback?): String {
        MLog.logInfo(TAG, "aesEncrypt..")
        val data = ResultData()
        try {
            // A null or empty parameter is reported as code -1 with "param is empty", and nothing
            // is parsed.
            if (!jsonParam.isNullOrEmpty()) {
                val param = JSONObject(jsonParam).optString("data")
                val key = JSONObject(jsonParam).optString("key")
                val type = JSONObject(jsonParam).optString("type")
                // For example, type "encode" gives EncryptUtils.encryptWithKey(data, key). A
                // missing "type" field falls through to the echo branch.
                val transformed: String? = if(type == "encode"){
                    EncryptUtils.encryptWithKey(param, key)
                } else if(type == "decode"){
                    EncryptUtils.decryptWithKey(param, key)
                } else {
                    param
                }

                data.code = 0
                data.data = transformed
                data.msg = ""
            } else {
                MLog.logError(TAG, "param is empty")
                setError(data, "param is empty")
            }

        } catch (e: JSONException) {
            MLog.logExceptionError(TAG, e)
            setError(data, "json exception error")
        }
        return respond(jsCallback, data)

    }
}
