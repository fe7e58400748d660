package com.yy.mobile.js

import android.webkit.ValueCallback

/**
 * The WebView calls that the JS bridge needs, so that a host other than a WebView can stand behind it.
 */
interface IProxyWebviewApi {
    fun evaluateJavascript(jsUrl: String, resultCallback: ValueCallback<String>?)

    fun addJavascriptInterface(any: Any, objName: String)

    fun loadUrl(jsUrl: String)

    fun removeJavascriptInterface(objName: String)

    fun checkIsFinish(): Boolean
}
