/*
 * Shows a web page in a fragment that other code opens by route path. onCreate fills url, title
 * and the display flags from route arguments, binds the event listener and pulls rechargeContext
 * out of the "load_url" argument. onViewCreated finds the views, lays out the title bar,
 * configures the WebView and loads url, unless lazy loading defers that to the first onResume.
 * Native bus events become JavaScript calls through evaluateJs. webview, titleView and
 * refreshLayout stay null until onViewCreated, and webview is null again after onDestroy, so calls
 * made outside that span do nothing.
 */
package com.duowan.companion.webview.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.AutowiredDoc
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.annotation.RouteDoc
import com.alibaba.android.arouter.launcher.ARouter
import com.duowan.companion.webview.R
import com.duowan.companion.webview.activity.YYMRWebActivity
import com.duowan.companion.webview.event.NativeToH5orRNJsEvent
import com.duowan.companion.webview.fragment.callback.WebViewEventCallback
import com.duowan.companion.webview.jsInterface.IWebviewCommonMethod
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.yy.android.sniper.annotation.inject.BusEvent
import com.yy.android.sniper.api.event.EventBinder
import com.yy.android.sniper.api.event.EventCompat
import com.yy.mobile.baseapi.AppId
import com.yy.mobile.baseapi.HostId
import com.yy.mobile.baseapi.HostName
import com.yy.mobile.framework.dialog.DialogLinkManager
import com.yy.mobile.framework.mvp.MvpPresenter
import com.yy.mobile.framework.mvp.MvpView
import com.yy.mobile.framework.ui.BaseFragment
import com.yy.mobile.framework.ui.widget.title.TitleView
import com.yy.mobile.http.httpsparser.HttpsParser
import com.yy.mobile.js.webapi.WebViewApi
import com.yy.mobile.toast.SingleToastUtil
import com.yy.mobile.ui.widget.extend.safeClickBlock
import com.yy.mobile.util.NetworkUtils
import com.yy.mobile.util.VersionUtil
import com.yy.mobile.util.WebViewUtils
import com.yy.mobile.util.gone
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.visible

import tv.athena.klog.api.KLog

@Route(path = "/Web/Fragment", name = "webFragment")
@RouteDoc(desc = "创建webFragment", eg = "dorlania://Web/Fragment", minVer = "1.0.0")
class WebViewFragment : BaseFragment<MvpPresenter<MvpView>, MvpView>(),
        WebViewApi, IWebviewCommonMethod, EventCompat, MvpView {
    companion object {
        const val TAG = "WebViewFragment"
        /**
         * This key is read only in onCreate, to find rechargeContext; the page itself loads from
         * the "web_url" argument.
         */
        private const val LOAD_URL_KEY = "load_url"
        private const val ParamContextKey = "rechargeContext"
    }

    /**
     * Must be set before onViewCreated to show the feedback button; while false, refreshTitleBar
     * hides the right view on every page start.
     */
    var showFeedbackEntry: Boolean = false

    /**
     * Filled from the arguments in onViewCreated, then replaced by the saved list in
     * onViewStateRestored when state is restored.
     */
    var customModules: ArrayList<CustomApiModuleData>? = null
    var refreshLayout: SmartRefreshLayout? = null
    var webview: WebView? = null
    /**
     * Initialized in setupWebView and released in onDestroy; its adapter gets the final say in
     * shouldOverrideUrlLoading.
     */
    private val jsInterface = CustomJsInterface(this)

    var titleView: TitleView? = null

    /**
     * While this stays empty, "from_onRechargeEvent" bus events are dropped instead of being run
     * as JavaScript.
     */
    private var rechargeContext: String = ""
    private var dialogManager: DialogLinkManager? = null

    /**
     * Cleared on every refreshTitleBar call, so a condition lasts only until the next page starts
     * loading.
     */
    var interceptCondition: (() -> Boolean)? = null
    var callBack: WebFragmentCallBack? = null

    var eventCallback: WebViewEventCallback? = null

    /** A lazy fragment loads its page when it first resumes rather than when its view is made. */
    private var lazyLoad = false

    /**
     * Takes effect only if called before onViewCreated; setupWebView then skips the load, and
     * onResume performs it once.
     */
    fun setLazyLoad(lazy: Boolean) {
        lazyLoad = lazy
    }

    /**
     * Shown in the title bar when showTitle is true; the page's own title replaces it while
     * usePageTitle is true.
     */
    @AutowiredDoc(desc = "webtitle", eg = "webview title", minVer = "1.0.0")
    @Autowired(name = "webtitle")
    var title: String? = null

    @AutowiredDoc(desc = "web_url", eg = "webview url", minVer = "1.0.0")
    @Autowired(name = "web_url")
    var url: String? = null

    @AutowiredDoc(desc = "webshowtitle", eg = "webview 是否显示标题", minVer = "1.0.0")
    @Autowired(name = "webshowtitle")
    var showTitle: Boolean = true

    /**
     * When true, onViewCreated uses the translucent title view, and refreshTitleBar pushes it down
     * by the status bar height.
     */
    @AutowiredDoc(desc = "translucent", eg = "沉浸式", minVer = "2.4.0")
    @Autowired(name = "translucent")
    var translucent: Boolean? = false

    @AutowiredDoc(desc = "usepagetitle", eg = "webview 强制使用title", minVer = "1.0.0")
    @Autowired(name = "usepagetitle")
    var usePageTitle: Boolean = true

    /**
     * Looks up the platform status bar dimension by name; the lookup yields id 0 when the resource
     * is missing, so the result is 0.
     */
    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        val resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * Runs once from onViewCreated and again on each page start. The top margin is assigned rather
     * than added, so repeated calls keep one status-bar offset. The cast requires the title view's
     * parent to be a FrameLayout.
     */
    private fun refreshTitleBar() {
        interceptCondition = null
        if (showTitle) {
            titleView?.visibility = View.VISIBLE
            titleView?.setTitle(title)
            titleView?.setLeftClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    callBack?.onBack()
                }
            })

            titleView?.getRightView()?.let {
                if (!showFeedbackEntry) {
                    it.setOnClickListener(null)
                    it.gone()
                }
            }

            titleView?.let {
                if (translucent == true) {
                    val mTitleParam: FrameLayout.LayoutParams = it.layoutParams as FrameLayout.LayoutParams
                    mTitleParam.topMargin = getStatusBarHeight(it.context)
                    it.layoutParams = mTitleParam
                }
            }
        } else {
            titleView?.gone()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {

        KLog.info(TAG, "setupWebView webview: $webview")

        webview?.let {
            it.setBackgroundColor(Color.TRANSPARENT)
            it.settings.javaScriptEnabled = true
            it.settings.useWideViewPort = true
            it.settings.loadWithOverviewMode = true
            // The suffix is appended to whatever agent string the WebView already has, so running
            // this twice on the same WebView would add it twice.
            it.settings.userAgentString = it.settings.userAgentString + buildUserAgentSuffix()
            it.settings.domStorageEnabled = true
            // 需要缩放控制
            it.settings.setSupportZoom(true)
            it.settings.builtInZoomControls = true
            it.settings.displayZoomControls = false
            // 需要播放的视频视音频，不需要手动触发
            it.settings.mediaPlaybackRequiresUserGesture = false
            // https下按兼容模式处理http的混合加载
            it.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

            // The clients are read from the properties only here, so a client passed to
            // setWebViewClient or setWebChromeClient must be set before onViewCreated to be used.
            it.webChromeClient = chromeClient
            it.webViewClient = webViewClient
            KLog.info(TAG, "loadUrl: $url")
            // A null url is passed as an empty string.
            if (!lazyLoad) it.loadUrl(url ?: "")

            jsInterface.initialize()
        }

    }

    var chromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // usePageTitle defaults to true, so by default each page's document title overwrites
            // the routed title.
            if (usePageTitle) {
                titleView?.setTitle(title)
            }
            eventCallback?.onReceivedTitle(view, title)
        }

        override fun onShowFileChooser(
            webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {

            var type: String? = null
            fileChooserParams?.acceptTypes?.forEach {
                if (it.contains("image")) {
                    type = it
                    return@forEach
                }
            }
            if (type != null) {
                // Returning true tells the WebView that this chooser now owns filePathCallback and
                // must answer it.
                WebViewImageChooser(activity, filePathCallback).showChooserDialog()
                return true
            } else {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            }
        }
    }

    private fun buildUserAgentSuffix(): String {
        val version = VersionUtil.getLocalVer(context)

        val clientVersion = version.getVersionName()

        val buildVersion = version.getVersionName()

        val appId = AppId.getAppToken()

        // Every token starts with a space so the suffix joins the existing agent string.
        // "Platform/Android" is followed directly by the release; for example, release "13" gives
        // "Platform/Android13".
        val sb = buildString {
            append(" YY(ClientVersion:")
            append(clientVersion)
            append(",ClientVerCode:")
            append(version)
            append(", ClientEdition:")
            append(appId)
            append(")")
            append(" Platform/Android")

            append(Build.VERSION.RELEASE)
            append(" APP/")
            append(appId)
            append(clientVersion)
            append(" Model/")
            append(Build.MODEL)
            append(" Browser/Default")
            append(" HostVersion/")
            append(buildVersion)
            append(" HostName/")
            append(HostName.getHostName())
            append(" HostId/")
            append(HostId.getHostId())
        }
        return sb
    }

    /**
     * Renaming the setter keeps it from clashing on the JVM with the
     * setWebViewClient(WebViewClient) override below, which has the same signature.
     */
    @set:JvmName("updateWebViewClient")
    var webViewClient: WebViewClient = object : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            KLog.info(TAG, "shouldOverrideUrlLoading url: $url")
            // These links go to an external app through ACTION_VIEW. True is returned even when
            // the launch fails (a toast is shown), so the WebView never tries to load the scheme
            // itself.
            if (!url.isNullOrEmpty() && url.startsWith("xhsdiscover://")) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setData(Uri.parse(url))
                    startActivity(intent)
                } catch (e: Exception) {
                    MLog.logInfo(TAG, "jump xhsdiscover error")
                    SingleToastUtil.showDefaultToast("跳转失败，请确认要跳转的app是否安装")
                }
                return true
            }

            // The callback is only notified; its result plays no part in the decision.
            eventCallback?.shouldOverrideUrlLoading(view, url)

            val shouldIntercept: Boolean? = jsInterface.jsInterfaceAdapter
                    ?.shouldOverrideUrlLoading(url)
            // With no adapter, or a null answer, the WebView loads the URL itself.
            return if (shouldIntercept == null) false else shouldIntercept
        }

        override fun shouldOverrideUrlLoading(webView: WebView?, request: WebResourceRequest?): Boolean {
            KLog.info(TAG, "shouldOverrideUrlLoading request: $request")
            // The platform's default implementation forwards to the string overload above with the
            // request's URL, so the scheme handling still applies on newer Android versions.
            return super.shouldOverrideUrlLoading(webView, request);
        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {

            // Hides the YYMRWebActivity loading indicator before reporting, so a failed page does
            // not leave the host spinning.
            finishHostActivity();

            KLog.info(
                TAG,
                "WebViewClient onReceivedError failingUrl = $failingUrl errorCode = $errorCode description = $description"
            )
            eventCallback?.onReceivedError(view, errorCode, description, failingUrl)

            super.onReceivedError(view, errorCode, description, failingUrl)
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            // For main-frame requests, the platform default forwards to the older overload above,
            // so those failures also hide the loading indicator and reach eventCallback. Failures
            // of other requests are only logged here.
            super.onReceivedError(view, request, error)
            KLog.info(
                TAG, "shouldOverrideUrlLoading onReceivedError: " +
                        "$request"
            )
        }


        override fun onPageFinished(webView: WebView?, url: String?) {
            KLog.info(TAG, "onPageFinished url:$url")
            super.onPageFinished(webView, url)
            // Ends any pull-to-refresh animation after a 500 ms delay once the page finishes.
            refreshLayout?.finishRefresh(500)

            eventCallback?.onPageFinished(webView, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            // Re-applying the title bar here also clears interceptCondition for the new page.
            refreshTitleBar()

            eventCallback?.onPageStarted(view, url, favicon)
        }
    }

    private fun setupRefresh() {
        refreshLayout?.setOnRefreshListener { layout: RefreshLayout ->
            if (NetworkUtils.isNetworkAvailable(context)) {
                MLog.logInfo(TAG, "reload")
                webview?.reload()
            } else {
                MLog.logInfo(TAG, "reload network error")
                layout.finishRefresh(500)
            }
        }
    }

    @SuppressLint("JavascriptInterface")
    override fun addJavascriptInterface(any: Any, interfaceName: String) {
        webview?.addJavascriptInterface(any, interfaceName)
    }

    override fun removeJavascriptInterface(interfaceName: String) {
        webview?.removeJavascriptInterface(interfaceName)
    }

    override fun getWebView(): WebView? {
        return webview
    }

    override fun loadUrl(url: String) {
        webview?.loadUrl(url)
    }

    override fun reload() {
        this.callBack?.onBack()
    }

    override fun setWebViewClient(webviewClient: WebViewClient) {
        // This only stores the client; see setupWebView for when it reaches the WebView.
        this.webViewClient = webviewClient
    }

    override fun setWebChromeClient(chromClient: WebChromeClient) {
        this.chromeClient = chromClient
    }

    /**
     * Only a YYMRWebActivity host has its loading indicator hidden; any other host is left
     * unchanged.
     */
    fun finishHostActivity() {
        val activity = activity
        if (activity is YYMRWebActivity) {
            activity.hideLoading()
        }
    }

    /**
     * Falls back to loadUrl with the same string if evaluateJavascript throws; does nothing when
     * no WebView exists.
     */
    fun evaluateJs(javaScript: String) {
        webview?.let {
            try {
                it.evaluateJavascript(javaScript, null)
            } catch (e: Exception) {
                MLog.logErrorWithThrowable(TAG, "switch to call loadUrl", e)
                it.loadUrl(javaScript)
            }
        }
    }

    fun shouldIntercept(): Boolean {
        // Returns false when no condition is set, which is the case after every page start.
        return interceptCondition?.invoke() ?: false
    }

    @BusEvent
    fun onNativeToH5JsEvent(event: NativeToH5orRNJsEvent) {
        MLog.logPrintFormat(
                TAG,
                "#onNativeToH5JsEvent from:%s, functionName:%s, jsonParams:%s",
                event.from, event.extra, event.payload)
        // "from_just_rn_event" is ignored, and recharge events need rechargeContext. A login
        // success first dismisses any showing dialog. Every other source is forwarded to the page
        // unchanged.
        when (event.from) {
            "from_just_rn_event" -> {
                return
            }
            "from_onRechargeEvent" -> {
                if (TextUtils.isEmpty(rechargeContext)) {
                    MLog.logInfo(TAG, "onRechargeEvent mParamContext is null")
                    return
                }
            }

            "from_onLoginSucceed" -> {
                if (dialogManager != null && dialogManager?.isDialogShowing() == true) {
                    MLog.logInfo(TAG, "dismissDialog")
                    dialogManager?.dismissDialog()
                }
            }
        }
        // extra is used as the function and payload as its arguments, matching the log labels
        // above; rechargeContext is only a gate and is not passed.
        val javaScript = WebViewUtils.buildJavascriptCallWithArgs(event.extra, event.payload)
        evaluateJs(javaScript)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        KLog.info(TAG, "onCreateView")
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must happen before onViewCreated, which reads translucent, showTitle and url.
        ARouter.getInstance().inject(this)
        // Binding in onCreate means events can arrive before the view exists; evaluateJs ignores
        // them until then.
        onEventBind()
        dialogManager = DialogLinkManager(context)

        // This local shadows the url property. The https-upgraded value is searched as a whole
        // string, so the key appearing anywhere in it triggers extraction.
        val url = arguments?.getString(LOAD_URL_KEY)
        url?.let {
            val urlParam = HttpsParser.upgradeToHttps(url)
            MLog.logInfo(TAG, "devuser, this = $this, oncreateview ,url = $urlParam")
            if (!TextUtils.isEmpty(urlParam) && urlParam.contains(ParamContextKey)) {
                rechargeContext = WebViewUtils.getUrlParam(ParamContextKey, urlParam)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        customModules = arguments?.getParcelableArrayList("customModules")

        refreshLayout = view.findViewById(R.id.refresh_layout)
        webview = view.findViewById(R.id.web_view)
        // translucent decides which of the two title views in the layout is used.
        titleView = if (translucent == true) {
            view.findViewById<TitleView>(R.id.translucent_title_view)
        } else {
            view.findViewById<TitleView>(R.id.title_view)
        }

        // The title bar must be set up before setupWebView, because page-start callbacks call
        // refreshTitleBar again.
        refreshTitleBar()

        setupWebView()
        setupRefresh()
        showFeedbackEntryIfNeeded()
    }

    private fun showFeedbackEntryIfNeeded() {
        MLog.logInfo(TAG, "showFeedbackEntry:$showFeedbackEntry")
        if (showFeedbackEntry) {
            // Reuses an existing right view, or inflates the text layout when the title view has
            // none.
            val rightView = titleView?.getRightView() ?: titleView?.inflateRightLayout(R.layout.layout_title_right_text)
            if (rightView == null) {
                MLog.logError(TAG, "showFeedbackEntryIfNeeded, right title null")
                return
            }
            // Opens a fixed route through ARouter, using the host activity as context.
            rightView.safeClickBlock {
                ARouter.getInstance()
                        .build(Uri.parse("luoxi://YCT/openFullWindow?bundleId=3333&componentName=FeedbackPage"))
                        .navigation(activity)

            }

            val messageTextView = rightView.findViewById<TextView>(R.id.right_text)
            if (messageTextView != null) {
                messageTextView.visible()
                messageTextView.text = "意见反馈"
                messageTextView.setTextColor(ContextCompat.getColor(messageTextView.context, com.duowan.companion.base.R.color.feedback_text_color))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (lazyLoad) {
            // The flag is cleared first, so later resumes do not reload the page.
            lazyLoad = false
            loadUrl(url ?: "")
        }
    }

    /**
     * A single binder is created and reused; its compare-and-set makes repeated binding harmless.
     */
    override fun onEventBind() {
        if (eventBinder == null) {
            eventBinder = `WebViewFragment$$EventBinder`()
        }
        eventBinder?.bindEvent(this)
    }

    override fun onEventUnBind() {
        eventBinder?.unBindEvent()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        customModules?.let {
            outState.putParcelableArrayList("customModules", it)
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // This runs after onViewCreated, so saved modules override those read from the arguments.
        if (savedInstanceState != null) {
            customModules = savedInstanceState.getParcelableArrayList("customModules")
        }
    }

    override fun onDestroy() {
        webview?.let {
            // Loads an empty document and drops history before destroy. webview is then nulled, so
            // later calls through this fragment do nothing.
            it.loadDataWithBaseURL(null, "", "text/html", "uft-8", null)
            it.clearHistory()
            it.destroy()
        }
        webview = null
        super.onDestroy()
        // Unbinding here stops bus events from reaching the fragment after it is destroyed.
        onEventUnBind()
        jsInterface.release()
    }

    /**
     * Created lazily by onEventBind and kept for unbinding in onDestroy.
     */
    private var eventBinder: EventBinder<WebViewFragment>? = null
}
