/*
 * Registers itself with a WebView under the name AndroidJSInterfaceV2 so that page scripts can
 * call invoke, which passes straight to YYCrossInterface, and it turns callback names into
 * callback objects that send results back into the page. A result goes from a callback object to
 * invokeJSCallback or invokeJSCallbackWithOutJsonParse. Each runs its work through
 * mMainThreadTool, skips delivery when preCheckloadUrl reports the page is gone, builds a
 * javascript: snippet with genInvokeStr and runs it on the WebView. initialize and release toggle
 * the shared isRelease flag that this check reads, so callbacks arriving after release are
 * dropped.
 */
package com.yy.mobile.js

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.google.gson.Gson
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.DefaultJsCallback
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.javascript.apiModule.INewJSCallback

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

import tv.athena.klog.api.KLog

/**
 * YY的JS调用入口，以AndroidJSInterfaceV2的名字注入WebView。
 */
class YYJSInterface(wv: WebView) : YYCrossInterface() {
    companion object {
        private const val TAG = "YYJSInterface"
    }

    /**
     * Null or empty names give DefaultJsCallback, so a non-null callback is always returned.
     */
    override fun genJsCallBackByName(callbackId: String?): IApiModule.IJSCallback? {
        return genJSCallback(callbackId)
    }

    val mMainThreadTool = ToMainThread()

    //强引用导致内存泄漏，使用弱引用
    private val mWebViewRef: WeakReference<WebView> = WeakReference<WebView>(wv)

    /**
     * Null once the WebView has been garbage collected, so every use below must cope with null.
     */
    val webView: WebView?
        get() {
            return mWebViewRef.get()
        }

    /**
     * Set true by release and false by initialize; preCheckloadUrl treats true as a reason to stop
     * calling back into the page.
     */
    private val isRelease = AtomicBoolean(false)

    /**
     * 暴露给WebView的接口方法.
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    override fun invoke(module: String, name: String, parameters: String, callback: String?): String {
        return super.invoke(module, name, parameters, callback)
    }

    override fun release() {
        super.release()
        webView?.removeJavascriptInterface("AndroidJSInterfaceV2")
        KLog.info(TAG, "removeJavascriptInterface: AndroidJSInterfaceV2")
        isRelease.set(true)
    }

    @SuppressLint("AddJavascriptInterface")
    override fun initialize(param: (() -> JsApiParam)?) {
        super.initialize(param)
        KLog.info(TAG, "addJavascriptInterface: AndroidJSInterfaceV2")
        webView?.addJavascriptInterface(this, "AndroidJSInterfaceV2")
        isRelease.set(false)
    }

    /**
     * 生成JS回调接口
     * @param cbName 回调函数名
     */
    private fun genJSCallback(cbName: String?): IApiModule.IJSCallback {
        return if (cbName?.isNotEmpty() == true) {
            object : INewJSCallback {
                override fun getCallbackName(): String {
                    return cbName
                }

                /**
                 * Both delivery paths use the same captured name and differ only in whether the
                 * snippet wraps the parameter in JSON.parse and in how the snippet is run.
                 */
                override fun invokeCallback(param: String) {
                    invokeJSCallback(cbName, param)
                }

                override fun invokeCallbackWithoutJsonParse(param: String) {
                    invokeJSCallbackWithOutJsonParse(cbName, param)
                }
            }
        } else {
            DefaultJsCallback
        }
    }


    /**
     * 生成JS脚本: 根据JS回调函数名称和参数生成JS方法调用片段
     *
     * @param cbName 回调函数名
     * @param jsonParam 参数，Json格式
     * @param needParseJson 是否需要解析json
     */
    private fun genInvokeStr(cbName: String, jsonParam: String, needParseJson: Boolean): String {
        // Names carrying IDENTIFY are the ones the adapter builds from bridge URLs, and they call
        // a page-global function directly; all other names go through
        // window.YYApiCore.invokeWebMethod.
        return if (cbName.startsWith(YYJSInterfaceAdapter.IDENTIFY)) {
            genCommonH5InvokeStr(cbName, jsonParam, needParseJson)
        } else {
            genYYH5InvokeStr(cbName, jsonParam, needParseJson)
        }
    }

    /**
     * 通用的js调用格式生成
     */
    private fun genCommonH5InvokeStr(cbName: String, jsonParam: String, needParseJson: Boolean): String {
        KLog.debug(TAG, "genCommonH5InvokeStr. cb: $cbName, param: $jsonParam, needParseJson: $needParseJson")
        val jsMethodStr: String = if (needParseJson) {
            "javascript:try{%s(JSON.parse(%s))}catch(e){if(console)console.log(e)}"
        } else {
            "javascript:try{%s(%s)}catch(e){if(console)console.log(e)}"
        }
        // The prefix is stripped so that the rest is the function called, e.g. garvato#onDone
        // becomes onDone(...).
        return String.format(jsMethodStr, cbName.removePrefix(YYJSInterfaceAdapter.IDENTIFY), wrapResultData(jsonParam))
    }

    /**
     * 包装result data
     */
    private fun wrapResultData(jsonParam: String): String {
        val gson = Gson()
        // Parameters may arrive wrapped in single quotes as a JS string literal, and the quotes
        // are stripped only for parsing. A payload that already has code, msg and data is returned
        // unchanged, quotes included.
        val subData = jsonParam.removeSurrounding("'")
        val resultData = ResultData()
        var result = jsonParam
        try {
            val jsonObj = JSONObject(subData)
            if (jsonObj.has("code") && jsonObj.has("msg") && jsonObj.has("data")) {
                KLog.debug(TAG, "genCommonH5InvokeStr-legal result $jsonParam")
            } else {
                // Anything else becomes the data field of a ResultData. The first toJson
                // serialises that object, and the second turns the JSON text into a quoted JSON
                // string literal, so the template's JSON.parse rebuilds the object; e.g. {"a":1}
                // ends up as a string literal holding a ResultData whose data is {a:1}.
                resultData.data = gson.fromJson(subData, Any::class.java)
                result = gson.toJson(gson.toJson(resultData))
                KLog.debug(TAG, "genCommonH5InvokeStr-wrapResultData: $result")
            }
        } catch (e: Exception) {
            KLog.debug(TAG, "genCommonH5InvokeStr-catchException ${e.localizedMessage}")
            resultData.data = gson.fromJson(subData, Any::class.java)
            result = gson.toJson(gson.toJson(resultData))
            KLog.debug(TAG, "genCommonH5InvokeStr-wrapResultData: $result")
        }
        return result
    }

    /**
     * 专为yy内部定制的H5调用格式生成
     */
    private fun genYYH5InvokeStr(cbName: String, jsonParam: String, needParseJson: Boolean): String {
        KLog.debug(TAG, "genYYH5InvokeStr. cb: $cbName, param: $jsonParam, needParseJson: $needParseJson")
        val jsMethodStr: String = if (needParseJson) {
            "javascript:try{window.YYApiCore.invokeWebMethod('%s',JSON.parse(%s))}catch(e){if(console)console.log(e)}"
        } else {
            "javascript:try{window.YYApiCore.invokeWebMethod('%s',%s)}catch(e){if(console)console.log(e)}"
        }
        // The name is inserted inside single quotes, while jsonParam is inserted verbatim and must
        // already be a valid JS expression.
        return String.format(jsMethodStr, cbName, jsonParam)
    }

    /**
     * 在主线程里执行js脚本
     * 2. 在主线程中调用WebView接口执行第一步脚本
     *
     * @param cbName    结果回调函数名称
     * @param jsonParam 结果数据，Json格式
     */
    private fun invokeJSCallback(cbName: String, jsonParam: String) {
        mMainThreadTool.run {
            try {

                if (preCheckloadUrl(cbName)) {
                    return@run
                }

                val jsMethod = genInvokeStr(cbName, jsonParam, true)
                KLog.infoFormat(TAG, "invokeJSCallback : %s", jsMethod)


                // loadUrl with a javascript: URL runs the snippet in the currently loaded page.
                webView?.loadUrl(jsMethod)
            } catch (e: Throwable) {
                KLog.d(TAG, e.message ?: e.toString())
            }
        }
    }

    /**
     * 在主线程里执行js脚本
     * 2. 在主线程中调用WebView接口执行第一步脚本
     *
     * @param cbName    结果回调函数名称
     * @param jsonParam 结果数据，Json格式
     */
    private fun invokeJSCallbackWithOutJsonParse(cbName: String, jsonParam: String) {
        mMainThreadTool.run {
            try {

                if (preCheckloadUrl(cbName)) {
                    return@run
                }


                val jsMethod = genInvokeStr(cbName, jsonParam, false)

                try {
                    // evaluateJavascript is tried first and its result is discarded; if it throws,
                    // the same snippet is run through loadUrl instead.
                    webView?.evaluateJavascript(jsMethod, null)
                } catch (e: Throwable) {
                    KLog.d(TAG, e.message ?: e.toString())
                    webView?.loadUrl(jsMethod)
                }
            } catch (e: Throwable) {
                KLog.d(TAG, e.message ?: e.toString())
            }
        }
    }

    /**
     * WebView不在Activity中、Activity已结束或销毁、或WebView已释放时返回true，此时不再回调H5
     */
    private fun preCheckloadUrl(callbackName: String): Boolean {
        // Yields the WebView's context only when the WebView is still reachable and that context
        // is an Activity; otherwise the result is null.
        val activity = (if (webView is View) (webView as View).context else null) as? Activity

        if (activity != null) {
            KLog.info(
                TAG,
                "$activity cbName: $callbackName,isFinishing: ${activity.isFinishing}, isDestory:${activity.isDestroyed}, webview isRelease: ${isRelease.get()}"
            )
            return activity.isFinishing || activity.isDestroyed || isRelease.get()
        }
        // With no Activity there is no lifecycle to check, so delivery is skipped.
        return true
    }
}
