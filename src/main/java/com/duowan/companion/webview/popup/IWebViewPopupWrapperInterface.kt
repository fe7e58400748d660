/*
 * Exposes a shown webview popup's DialogFragment and its WebViewFragment, either of which may be
 * null.
 */
package com.duowan.companion.webview.popup

import androidx.fragment.app.DialogFragment

import com.duowan.companion.webview.fragment.WebViewFragment

interface IWebViewPopupWrapperInterface {

    fun dialogFragment(): DialogFragment?

    fun webViewFragment(): WebViewFragment?
}
