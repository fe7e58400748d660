package com.duowan.companion.webview.fragment.callback

import android.graphics.Bitmap
import android.webkit.WebView

/**
 * What a host of WebViewFragment hears of its page: start, finish, title, url loads and errors.
 */
interface WebViewEventCallback {
    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)

    fun onPageFinished(view: WebView?, url: String?)

    fun onPageCommitVisible(view: WebView?, url: String?) {}

    /** Told of each url the page is about to load; the fragment decides whether it loads. */
    fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = false

    fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?)

    fun onReceivedTitle(view: WebView?, title: String?) {}
}
