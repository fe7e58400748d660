/*
 * Opens web pages through ARouter routes: create returns an embeddable WebViewFragment wired to an
 * event callback, while openWebView launches the full-screen "/Web/View" screen with its title
 * options.
 */
package com.duowan.companion.webview

import android.content.Context
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.duowan.companion.webview.fragment.WebViewFragment
import com.duowan.companion.webview.fragment.callback.WebViewEventCallback

object WebViewFactory {
    @JvmStatic
    fun create(url: String?, listener: WebViewEventCallback?): WebViewFragment? {
        // navigation() without a context returns the route's target object. If that is not a
        // WebViewFragment, create returns null and the listener is never attached.
        val nav = ARouter.getInstance().build("/Web/Fragment")
            .withString("web_url", url)
            .navigation()
        return (nav as? WebViewFragment)?.also {
            it.eventCallback = listener
        }
    }

    /**
     * useWebTitle defaults to true only when no title is passed. An explicit title is kept unless
     * the caller also passes true. The title bar flag is always sent as true.
     */
    @JvmStatic
    fun openWebView(
        context: Context,
        url: String?,
        title: String? = null,
        useWebTitle: Boolean = title == null
    ) {
        // A null or empty url returns without navigating.
        if (TextUtils.isEmpty(url)) {
            return
        }
        ARouter.getInstance().build("/Web/View")
            .withString("web_url", url)
            .withBoolean("webshowtitle", true)
            .withString("webtitle", title)
            .withBoolean("usepagetitle", useWebTitle)
            .navigation(context)
    }
}
