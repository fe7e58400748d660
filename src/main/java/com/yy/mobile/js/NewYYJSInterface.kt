/*
 * Exposes this object to a WebView's JavaScript as AndroidJSInterfaceV2 and turns native replies
 * back into JavaScript calls. Calls from the page go through invoke to the base class, which gets
 * its callbacks from genJsCallBackByName. When a callback fires, it posts to the main thread,
 * checks that the page is still live, builds a javascript: string and loads it. Names carrying the
 * adapter's IDENTIFY prefix are called as dotted window functions, with the reply wrapped in a
 * ResultData envelope. Other names go to window.YYApiCore.invokeWebMethod. After release, the web
 * view reference is cleared and the release flag stops callbacks that are still queued.
 */
package com.yy.mobile.js

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface

import com.google.gson.Gson
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.DefaultJsCallback
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.javascript.apiModule.INewJSCallback

import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

import tv.athena.klog.api.KLog

class NewYYJSInterface(wv: IProxyWebviewApi) : YYCrossInterface() {
    companion object {
        private const val TAG: String = "NewYYJSInterface"
    }

    val mMainThreadTool = ToMainThread()

    /**
     * Set by release and cleared by initialize. Queued callbacks read it through preCheckloadUrl,
     * so they skip the page once it has been torn down.
     */
    private val isRelease = AtomicBoolean(false)

    private var webView: IProxyWebviewApi? = wv

    /**
     * Produces a JavaScript string literal holding the reply JSON, which the caller feeds to
     * JSON.parse. A quoted object that already has code, msg and data keys is returned unchanged.
     * Anything else becomes the data of a fresh ResultData. If the text is not JSON at all, the
     * fromJson inside the catch throws, and the exception reaches the callback runnable's catch.
     */
    private fun wrapResultData(jsonParam: String): String {
        val gson = Gson()
        //  此处去掉单引号
        val unquoted = jsonParam.removeSurrounding("'")
        var resultStr: String
        val resultData = ResultData()
        try {
            // 2.传的就是resultdata类型的json 类似 {'code':0,'msg':msg,'data':msg} 直接返回传入即可
            val json = JSONObject(unquoted)
            // Example: '{"code":0,"msg":"ok","data":1}' is returned as given, while [1,2] makes
            // the JSONObject constructor throw and is wrapped in the catch.
            if (json.has("code") && json.has("msg") && json.has("data")) {
                resultStr = jsonParam
                KLog.debug(TAG, "genCommonH5InvokeStr-legal result $jsonParam")
                return resultStr
            } else {
                resultData.data = gson.fromJson(unquoted, Any::class.java)
            }
        } catch (e: Exception) {
            // 1.直接传的data数据  则包一层
            KLog.debug(TAG, "genCommonH5InvokeStr-catchException ${e.localizedMessage}")
            resultData.data = gson.fromJson(unquoted, Any::class.java)
        }
        // Encoding twice yields a quoted, escaped string of the envelope JSON, so it can sit
        // inside the generated script as a literal.
        resultStr = gson.toJson(gson.toJson(resultData))
        KLog.debug(TAG, "genCommonH5InvokeStr-wrapResultData: $resultStr")
        return resultStr
    }

    private fun jsStringLiteral(value: String): String = JSONObject.quote(value).replace("%", "\\u0025")

    private fun genCommonH5InvokeStr(cbName: String, jsonParam: String, needParseJson: Boolean): String {
        KLog.debug(TAG, "genCommonH5InvokeStr. cb: $cbName, param: $jsonParam, needParseJson: $needParseJson")
        val fnName = jsStringLiteral(cbName.removePrefix(NewYYJSInterfaceAdapter.IDENTIFY))
        // Walks the dotted name from window, keeping the parent in t so the target is called with
        // its owner as this; for app.cb it runs window.app.cb.call(window.app, d).
        val caller = "(function(n,d){var p=n.split('.'),t=window,f=window;for(var i=0;i<p.length;i++){t=f;f=f[p[i]];}f.call(t,d)})"
        val result = if (needParseJson) {
            String.format("javascript:try{%s(%s,JSON.parse(%s))}catch(e){if(console)console.log(e)}", caller, fnName, wrapResultData(jsonParam))
        } else {
            String.format("javascript:try{%s(%s,%s)}catch(e){if(console)console.log(e)}", caller, fnName, wrapResultData(jsonParam))
        }
        return result
    }

    private fun genYYH5InvokeStr(cbName: String, jsonParam: String, needParseJson: Boolean): String {
        KLog.debug(TAG, "genYYH5InvokeStr. cb: $cbName, param: $jsonParam, needParseJson: $needParseJson")
        val result = if (needParseJson) {
            // Here jsonParam is inserted exactly as given, so it must already be valid script
            // text.
            String.format("javascript:try{window.YYApiCore.invokeWebMethod(%s,JSON.parse(%s))}catch(e){if(console)console.log(e)}", jsStringLiteral(cbName), jsonParam)
        } else {
            String.format("javascript:try{window.YYApiCore.invokeWebMethod(%s,%s)}catch(e){if(console)console.log(e)}", jsStringLiteral(cbName), jsonParam)
        }
        return result
    }

    private fun genInvokeStr(cbName: String, jsonParam: String, needParseJson: Boolean): String {
        // Names built by NewYYJSInterfaceAdapter start with IDENTIFY and take the common path; all
        // others take the YYApiCore path.
        val result = if (cbName.startsWith(NewYYJSInterfaceAdapter.IDENTIFY)) {
            genCommonH5InvokeStr(cbName, jsonParam, needParseJson)
        } else {
            genYYH5InvokeStr(cbName, jsonParam, needParseJson)
        }
        return result
    }

    private fun invokeJSCallback(cbName: String, jsonParam: String) {
        mMainThreadTool.run(Runnable {
            try {
                // The page may have finished or been released between posting and running, so the
                // check runs on the main thread at run time.
                if (preCheckloadUrl(cbName)) {
                    return@Runnable
                }
                val invokeStr = genInvokeStr(cbName, jsonParam, true)
                KLog.infoFormat(TAG, "invokeJSCallback : %s", invokeStr)
                webView?.loadUrl(invokeStr)
            } catch (e: Throwable) {
                KLog.d(TAG, e.message ?: e.toString())
            }
        })
    }

    private fun invokeJSCallbackWithOutJsonParse(cbName: String, jsonParam: String) {
        mMainThreadTool.run(Runnable {
            try {
                if (preCheckloadUrl(cbName)) {
                    return@Runnable
                }
                val invokeStr= genInvokeStr(cbName, jsonParam, false)
                try {
                    // The javascript: prefix parses as a statement label here, so the same string
                    // works for evaluateJavascript and, as the fallback when that throws, for
                    // loadUrl.
                    webView?.evaluateJavascript(invokeStr, null)
                } catch (t: Throwable) {
                    KLog.d(TAG, t.message ?: t.toString())
                    webView?.loadUrl(invokeStr)
                }
            } catch (e: Throwable) {
                KLog.d(TAG, e.message ?: e.toString())
            }
        })
    }

    private fun genJSCallback(callbackName: String?): IApiModule.IJSCallback {
        // Null or empty names get the shared DefaultJsCallback instead of a callback bound to this
        // page.
        return if (!callbackName.isNullOrEmpty()) {
            object : INewJSCallback {
                override fun getCallbackName(): String = callbackName

                override fun invokeCallback(param: String) = invokeJSCallback(callbackName, param)

                override fun invokeCallbackWithoutJsonParse(param: String) = invokeJSCallbackWithOutJsonParse(callbackName, param)
            }
        } else {
            DefaultJsCallback
        }
    }

    private fun preCheckloadUrl(callbackName: String): Boolean {
        return (webView == null || webView!!.checkIsFinish() || isRelease.get())
    }

    override fun genJsCallBackByName(callbackId: String?): IApiModule.IJSCallback? {
        return genJSCallback(callbackId)
    }

    @SuppressLint("AddJavascriptInterface")
    override fun initialize(param: (() -> JsApiParam)?) {
        super.initialize(param)
        KLog.info(TAG, "addJavascriptInterface: AndroidJSInterfaceV2")
        // Registered after super.initialize, so the module manager exists before the page can call
        // invoke.
        webView?.addJavascriptInterface(this, "AndroidJSInterfaceV2")
        isRelease.set(false)
    }

    override fun release() {
        super.release()
        webView?.removeJavascriptInterface("AndroidJSInterfaceV2")
        KLog.info(TAG, "removeJavascriptInterface: AndroidJSInterfaceV2")
        isRelease.set(true)
        // Dropping the reference and clearing the main-thread queue keep pending callbacks from
        // reaching the old page.
        webView = null
        mMainThreadTool.clear()
    }

    /**
     * The JavascriptInterface annotation is what makes invoke callable from page script. WebView
     * calls it on its own bridge thread, not the main thread.
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    override fun invoke(module: String, name: String, parameters: String, callback: String?): String {
        return super.invoke(module, name, parameters, callback)
    }
}
