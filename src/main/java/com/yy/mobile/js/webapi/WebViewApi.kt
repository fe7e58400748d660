package com.yy.mobile.js.webapi

import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * A page host (such as the web fragment) seen by the JS bridge: it owns the WebView, exposes
 * objects to page script and takes the clients that follow the page.
 */
interface WebViewApi {
    fun addJavascriptInterface(any: Any, interfaceName: String)

    fun removeJavascriptInterface(interfaceName: String)

    fun getWebView(): WebView?

    fun loadUrl(url: String)

    fun reload()

    fun setWebViewClient(webviewClient: WebViewClient)

    fun setWebChromeClient(chromClient: WebChromeClient)
}
