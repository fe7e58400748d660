/*
 * Bridges a WebView's JavaScript to registered native API modules. create exposes this object to
 * the page under one or more names. The page then calls invoke with a module name, a method name,
 * a parameter string and an optional callback name, and ApiModuleManager routes the call to the
 * matching module. Callbacks reach the page later by posting a javascript: snippet to the main
 * thread that calls window.YYApiCore.invokeWebMethod. release removes the exposed names and
 * releases every module, so invoke is only reachable between create and release.
 */
package com.yy.mobile.util.javascript

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.yy.mobile.js.webapi.JavascriptApi
import com.yy.mobile.js.webapi.WebViewApi
import com.yy.mobile.util.javascript.apiModule.ApiModuleManager
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.javascript.apiModule.INewJSCallback
import tv.athena.klog.api.KLog

/**
 * The class handles the web message.
 *
 */
open class JavascriptInterface(private val webViewApi: WebViewApi) : JavascriptApi {

    /**
     * The page finds modules here by the module string it passes to invoke. The add, remove and
     * release methods share this manager.
     */
    private val moduleManager = ApiModuleManager()

    /**
     * invoke may be called off the main thread, but WebView calls must run on it, so every
     * callback is posted through this handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * A null or empty name gives the module a null callback. Otherwise the callback keeps the name
     * and sends the parameter either wrapped in JSON.parse or inserted raw.
     */
    private fun createJsCallback(callbackName: String?): IApiModule.IJSCallback? {
        return if (!callbackName.isNullOrEmpty()) {
            object : INewJSCallback {
                override fun getCallbackName(): String {
                    return callbackName
                }

                override fun invokeCallback(param: String) {
                    postJsWithJsonParse(callbackName, param)
                }

                override fun invokeCallbackWithoutJsonParse(param: String) {
                    postJsRaw(callbackName, param)
                }
            }
        } else {
            null
        }
    }

    /**
     * param is inserted as the argument of JSON.parse, so it must be a JavaScript string literal
     * holding JSON. If the WebView is already gone, the callback is dropped silently.
     */
    private fun postJsWithJsonParse(callbackName: String, param: String) {
        mainHandler.post {
            val webView = webViewApi.getWebView()
            if (webView != null) {
                try {
                    val js = String.format(INVOKE_JS_PARSE_FORMAT, escapeJsString(callbackName), param)
                    KLog.infoFormat(TAG, "invokeJSCallback : %s", js)
                    webView.loadUrl(js)
                } catch (e: Throwable) {
                    KLog.d(TAG, e.message ?: e.toString())
                }
            }
        }

    }

    private fun escapeJsString(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            if (c in 'a'..'z' || c in 'A'..'Z' || c in '0'..'9' || c == '_' || c == '.' || c == '$' || c == '-') {
                sb.append(c)
            } else {
                sb.append(String.format("\\u%04x", c.toInt()))
            }
        }
        return sb.toString()
    }

    /**
     * param is inserted as a plain JavaScript expression. evaluateJavascript is tried first, and
     * loadUrl is used if it throws. The outer catch covers format and loadUrl failures.
     */
    private fun postJsRaw(callbackName: String, param: String) {
        mainHandler.post {
            val webView = webViewApi.getWebView()
            if (webView != null) {
                try {
                    val js = String.format(INVOKE_JS_FORMAT, escapeJsString(callbackName), param)
                    try {
                        webView.evaluateJavascript(js, null);
                    } catch (e: Throwable) {
                        KLog.d(TAG, e.message ?: e.toString())
                        // 如果evaluate发生异常，使用loadUrl来调用js
                        webView.loadUrl(js);
                    }
                } catch (e: Throwable) {
                    KLog.d(TAG, e.message ?: e.toString())
                }
            }
        }
    }

    override fun addApiModule(module: IApiModule) {
        moduleManager.registerModule(module)
    }

    /**
     * Only the default name is registered here. create(projectName) registers a list of names
     * instead.
     */
    override fun create() {
        KLog.info(TAG, "addJavascriptInterface: $JS_INTERFACE_NAME")
        webViewApi.addJavascriptInterface(this, JS_INTERFACE_NAME)
    }

    /**
     * An unknown module or any thrown error returns the JSON of ResultData(-1). A result with
     * invokeSupport false is only logged and is still returned.
     */
    @android.webkit.JavascriptInterface
    @SuppressLint("JavascriptInterface")
    fun invoke(module: String, name: String, parameters: String, callback: String?): String {
        try {
            KLog.info(TAG, "invoke module = $module, name = $name, param = $parameters")
            val targetModule = moduleManager.getModule(module)
            targetModule?.let {
                val result = it.invoke(name, parameters, createJsCallback(callback))
                if (!result.invokeSupport) {
                    KLog.errorFormat(TAG, "not invokeSupport module %s name %s params %s callback %s result %s", module, name, parameters, callback, result)
                }
                // An empty or null result becomes "{}", so the page always receives a JSON string;
                // for example, a module returning "" yields "{}".
                if ("" == result.invokeResult || result.invokeResult == null) {
                    result.invokeResult = "{}"
                }
                return result.invokeResult
            }
        } catch (throwable: Throwable) {
            KLog.e(TAG, "invoke module = $module, name = $name, parameters = $parameters, error happen e = $throwable", throwable)
        }
        return Gson().toJson(ResultData(-1))
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB) // API 11
    override fun release() {
        webViewApi.removeJavascriptInterface(JS_INTERFACE_NAME)
        KLog.info(TAG, "removeJavascriptInterface: $JS_INTERFACE_NAME")
        moduleManager.releaseAll()
    }

    override fun removeApiModule(moduleName: String) {
        // The module is released before it leaves the manager. An unknown name skips the release,
        // but removeModule is still called.
        moduleManager.getModule(moduleName)?.release()
        moduleManager.removeModule(moduleName)
    }

    companion object {
        private const val TAG = "JavascriptInterface"
        const val JS_INTERFACE_NAME = "AndroidJSInterfaceV2"
        /**
         * In both formats, the first %s is the escaped callback name and the second is the
         * parameter.
         */
        const val INVOKE_JS_PARSE_FORMAT = "javascript:try{window.YYApiCore.invokeWebMethod('%s',JSON.parse(%s))}catch(e){if(console)console.log(e)}"
        const val INVOKE_JS_FORMAT = "javascript:try{window.YYApiCore.invokeWebMethod('%s',%s)}catch(e){if(console)console.log(e)}"
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB) // API 11
    override fun release(projectName: MutableList<String>) {
        KLog.info(TAG, "removeJavascriptInterface: $projectName")
        for (it in projectName) {
            webViewApi.removeJavascriptInterface(it)
        }
        moduleManager.releaseAll()
    }

    /**
     * The same object is added under every name, so invoke is reachable through any of them.
     */
    override fun create(projectName: MutableList<String>) {
        KLog.info(TAG, "addJavascriptInterface: $projectName")
        for (it in projectName) {
            webViewApi.addJavascriptInterface(this, it)
        }
    }
}
