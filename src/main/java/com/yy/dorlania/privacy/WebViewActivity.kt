/*
 * Displays a single URL, either in an in-app WebView screen or by handing it to the system
 * browser. startWebViewActivity passes the URL as an intent extra. onCreate reads the extra and
 * only then configures the WebView, so reversing those two calls would load an empty URL. The
 * chrome client copies each page title into the title bar, and the view client keeps link
 * navigation inside the WebView.
 */
package com.yy.dorlania.privacy

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.yy.dorlania.R
import com.yy.mobile.framework.ui.widget.SimpleTitleBar
import com.yy.mobile.util.log.MLog

class WebViewActivity : Activity() {
    private var webView: WebView? = null
    private var url = ""
    private var titleBar: SimpleTitleBar? = null

    private val chromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            titleBar?.let {
                it.setTitlte(title)
            }
            super.onReceivedTitle(view, title)
        }

    }

    private val webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            MLog.logInfo(TAG, "onPageFinished url:$url")
            super.onPageFinished(view, url)
        }

        // Any non-empty URL a page navigates to is loaded in this same WebView, and returning true
        // keeps links inside the activity. Empty URLs fall back to the default handling.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (!(TextUtils.isEmpty(url))) {
                view?.loadUrl(url!!)
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    companion object {

        private val TAG = "WebViewActivity"
        private val urlExtraKey = "url"

        @JvmStatic
        fun startWebViewActivity(activity: Activity, url: String) {
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra(urlExtraKey, url)
            activity.startActivity(intent)
        }

        @JvmStatic
        fun startDefaultBrowser(activity: Activity, url: String) {
            val uri = Uri.parse(url)
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
            MLog.logInfo(TAG, "openDefaultBrowser: $url")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        readUrlFromIntent()
        initWebView()
    }

    private fun readUrlFromIntent() {
        intent?.let {
            // A missing extra leaves the URL empty.
            this.url = intent.getStringExtra(urlExtraKey) ?: ""
            MLog.logInfo(TAG, "load url:$url")
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        titleBar = findViewById(R.id.title_bar)
        titleBar?.let {
            it.setLeftButton(R.drawable.icon_back, View.OnClickListener { view ->
                finishActivity(view)
            })
        }

        webView = findViewById(R.id.web_view)
        webView?.let {
            it.settings.javaScriptEnabled = true // 设置 JavaScript 可用
            // Wide viewport together with overview mode scales the page so its full width fits the
            // screen.
            it.settings.useWideViewPort = true  // set wide viewport
            it.settings.loadWithOverviewMode = true // load with content size
            // 启用网页缩放
            it.settings.setSupportZoom(true)
            // 启用内置缩放控件
            it.settings.setBuiltInZoomControls(true)
            // 隐藏缩放控件
            it.settings.displayZoomControls = false
            it.setBackgroundColor(it.resources.getColor(android.R.color.transparent))
            it.setBackgroundResource(R.color.web_view_background)
            // The clients are set before loadUrl, so the first page's title and its link clicks
            // already go through them.
            it.webChromeClient = this.chromeClient
            it.webViewClient = this.webViewClient
            it.loadUrl(url)
        }

    }

    private fun finishActivity(view: View) {
        MLog.logInfo(TAG, "finish")
        finish()
    }

    override fun onDestroy() {
        webView?.let {
            // Detaches the WebView from its parent so that it is out of the view hierarchy before
            // it is torn down and destroyed.
            if (it.parent != null) {
                it.parent.let {
                    (it as ViewGroup).removeView(webView)
                }
            }
            it.stopLoading()
            it.settings.javaScriptEnabled = false
            it.clearHistory()
            it.clearView()
            it.removeAllViews()
            // A failure in destroy is only logged, so super.onDestroy still runs.
            try {
                it.destroy()
            } catch (e: Throwable) {
                MLog.logError(TAG, "webView onDestroy e:$e")
            }
        }


        super.onDestroy()
    }
}
