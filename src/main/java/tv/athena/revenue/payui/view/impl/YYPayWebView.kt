package tv.athena.revenue.payui.view.impl

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog
import tv.athena.revenue.payui.utils.UrlLogUtils
import tv.athena.revenue.payui.webview.IJsInterfaceProcessApi
import tv.athena.revenue.payui.webview.YYPaySdkJsInterface

/**
 * The kit's web view: its pages call the kit through the JS bridge YYPaySdkJsInterface (window.YYPaySdkJsInterface),
 * answered by the processor. load() takes a page's url, or a "javascript:" call into the page.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class YYPayWebView(context: Context, processor: IJsInterfaceProcessApi) : WebView(context) {

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = WebViewClient()
        addJavascriptInterface(YYPaySdkJsInterface(processor), JS_BRIDGE_NAME)
    }

    fun load(url: String) {
        RLog.info(TAG, "load: ${UrlLogUtils.toLogUrl(url)}")
        loadUrl(url)
    }

    companion object {
        private const val TAG = "YYPayWebView"
        const val JS_BRIDGE_NAME = "YYPaySdkJsInterface"
    }
}
