/*
 * Connects a WebViewFragment's page scripts to native UI by building a NewYYJSInterface over a
 * proxy that forwards calls to the fragment's webview. initialize hands that interface a UiJsParam
 * holding the UI delegate, weak references to the fragment and activity, and an IJsSupportWebApi
 * that edits the title bar, status bar, secure flag and loading state. Custom API modules are then
 * added, and the adapter is obtained last, so jsInterfaceAdapter stays null until initialize runs.
 * The left-button click listener and the fragment's interceptCondition both read and advance
 * interceptCount, so clicks and back presses share one interception budget.
 */
package com.duowan.companion.webview.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.webkit.ValueCallback
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.duowan.companion.webview.R
import com.duowan.companion.webview.jsInterface.IJsSupportWebApi
import com.duowan.companion.webview.jsInterface.UIDelegate
import com.duowan.companion.webview.jsInterface.UiJsParam
import com.duowan.companion.webview.method.ui.data.NavigationBarAppearance
import com.duowan.companion.webview.method.ui.data.RightWebTitle
import com.duowan.companion.webview.method.ui.data.WebTitleInfo
import com.yy.mobile.framework.immersion.ImmersionBar
import com.yy.mobile.js.ExecuteJsMethod
import com.yy.mobile.js.IProxyWebviewApi
import com.yy.mobile.js.JsMethodDelegate
import com.yy.mobile.js.NewYYJSInterface
import com.yy.mobile.js.NewYYJSInterfaceAdapter
import com.yy.mobile.util.ColorUtil
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.javascript.apiModule.IApiModule.IJSCallback
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import java.lang.ref.WeakReference
import java.lang.reflect.Constructor
import kotlinx.coroutines.launch
import org.json.JSONObject

class CustomJsInterface constructor(private val webViewFragment: WebViewFragment){

    private val tag = "CustomJsInterface"

    /**
     * Matches on exact parameter types through contentEquals, with no subtype matching. It returns
     * the first public constructor that fits, or null.
     */
    private fun <T> findConstructor(modelClass: Class<T>, signature: Array<Class<*>>): Constructor<T>? {
        modelClass.constructors.forEach {
            if (signature.contentEquals(it.parameterTypes)) {
                return it as Constructor<T>
            }
        }
        return null
    }

    /**
     * Native handlers for page requests. Each one does nothing when the fragment has no title view
     * or activity.
     */
    private val jsSupportWebApi = object : IJsSupportWebApi {
        override fun setTitle(title: String?) {
            webViewFragment.titleView?.setTitle(title)
        }

        override fun setNavigationBar(webTitleInfo: WebTitleInfo, callback: IJSCallback?) {
            this@CustomJsInterface.setTitle(webTitleInfo, callback)
        }

        override fun showBackBtn() {
            webViewFragment.titleView?.getLeftView()?.visibility = View.VISIBLE
        }

        override fun hideBackBtn() {
            webViewFragment.titleView?.getLeftView()?.visibility = View.GONE
        }

        // A null payload answers the page with ResultData(-1) and changes nothing. A non-null
        // payload gets no success reply.
        override fun setNavigationBarAppearance(data: NavigationBarAppearance?, callback: IJSCallback?) {
            if (data == null) {
                callback?.invokeCallback(JsonParser.toJson(ResultData(-1)))
                return
            }
            // Replaces any condition set earlier by setTitle. Every later back press sends code 0,
            // msg "back", isBack 1 to the page, and the lambda returns true. JSONObject.quote
            // wraps the JSON as a string literal.
            webViewFragment.interceptCondition = {
                val map = mapOf("code" to 0, "msg" to "back", "isBack" to 1)
                callback?.invokeCallback(JSONObject.quote(JsonParser.toJson(map)))
                true
            }
            webViewFragment.titleView?.let {
                when (data.forceHideNavBar) {
                    true -> it.visibility = View.GONE
                    else -> it.visibility = View.VISIBLE
                }
                // When false, the current background is kept rather than reset.
                if (data.isTransparent) {
                    it.setBackgroundColor(Color.TRANSPARENT)
                }
            }

            webViewFragment.titleView?.getTitleView()?.let {
                when (data.hideTitle == 1) {
                    true -> it.visibility = View.GONE
                    else -> it.visibility = View.VISIBLE
                }
            }

            // Style 0 uses the base B0 color; any other value gives white text.
            if (data.tintColorStyle == 0) {
                webViewFragment.titleView?.getTitleView()
                    ?.setTextColor(webViewFragment.resources.getColor(com.duowan.companion.base.R.color.B0))
            } else {
                webViewFragment.titleView?.getTitleView()?.setTextColor(Color.WHITE)
            }
            // Dark font is always false here, and a non-transparent request leaves the status bar
            // as it is.
            setStatusBar(data.isTransparent, false)
        }

        override fun enableSecureFlag() {
            MLog.logInfo(
                tag,
                "setSecureFlag"
            )
            // FLAG_SECURE covers the whole activity window, not only the webview.
            webViewFragment.activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }

        override fun disableSecureFlag() {
            MLog.logInfo(
                tag,
                "clearSecureFlag"
            )
            webViewFragment.activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }

        override fun finishPage() {
            webViewFragment.finishHostActivity()
        }

        // Only a YYMRWebActivity host has a loading view to hide; other hosts ignore this call.
        override fun hideLoading() {
            (webViewFragment.activity as? com.duowan.companion.webview.activity.YYMRWebActivity)?.hideLoading()
        }
    }

    private val uiDelegate = object : UIDelegate {
        override fun onFlagChanged(b: Boolean) = delegateRefreshEable(b)

        // A missing "setTextZoom" key makes optInt return 0. The write runs in the fragment's
        // lifecycleScope, so it happens on the main thread and is dropped once that scope is
        // cancelled.
        override fun onJsonData(jsonObject: JSONObject?) {
            jsonObject ?: return
            webViewFragment.lifecycleScope.launch {
                webViewFragment.webview?.settings?.textZoom = jsonObject.optInt("setTextZoom")
            }
        }
    }

    /**
     * Forwards each call to the fragment's current webview and does nothing when the webview is
     * null.
     */
    private val webViewApi = object : IProxyWebviewApi {
        override fun evaluateJavascript(jsUrl: String, resultCallback: ValueCallback<String>?) {
            webViewFragment.webview?.evaluateJavascript(jsUrl, resultCallback)
        }

        @SuppressLint("JavascriptInterface")
        override fun addJavascriptInterface(any: Any, objName: String) {
            webViewFragment.webview?.addJavascriptInterface(any, objName)
        }

        override fun loadUrl(jsUrl: String) {
            webViewFragment.webview?.loadUrl(jsUrl)
        }

        override fun removeJavascriptInterface(objName: String) {
            webViewFragment.webview?.removeJavascriptInterface(objName)
        }

        // A missing activity counts as finished, so callers treat a detached fragment as gone.
        override fun checkIsFinish(): Boolean {
            webViewFragment.activity?.apply {
                return isFinishing || isDestroyed
            }
            return true
        }
    }

    var jsInterfaceAdapter: NewYYJSInterfaceAdapter? = null

    /**
     * Acts only when isTransparent is true. Passing false never restores an opaque bar.
     */
    fun setStatusBar(isTransparent: Boolean, isDarkFont: Boolean) {
        MLog.logInfo(
            tag,
            "setStatusBar isTransparent = $isTransparent"
        )
        webViewFragment.activity?.let {
            if (isTransparent) { // 透明状态栏
                ImmersionBar.with(it)
                    .transparentStatusBar()
                    .statusBarColor(com.yy.mobile.framework.R.color.q3)
                    .hideNavigationBar(false)
                    .statusBarDarkFont(isDarkFont)
                    .init()
            }

        }

    }

    /**
     * Null means no interception. Otherwise it counts left clicks and intercepted back presses
     * since setTitle last reset it to 0.
     */
    private var interceptCount: Int? = null
    /**
     * Built during construction from webViewApi, which must be declared above it so it is already
     * set.
     */
    private val yyJsInterface: NewYYJSInterface = NewYYJSInterface(webViewApi)

    /**
     * Builds each configured module: with no constructorParams it calls the no-arg constructor,
     * otherwise it uses the exact-match constructor for constructorClass. A missing match gives
     * null and is skipped. Objects that are not IApiModule are logged but not added. Each module
     * has its own try, so one failure, including a null clazz or constructorClass hitting !!, does
     * not stop the rest.
     */
    private fun initApiModules() {
        webViewFragment.customModules?.forEach {
            try {
                var module : Any ?
                if (it.constructorParams == null) {
                    module = it.clazz?.newInstance()

                } else {
                    module = null
                    val cs = findConstructor(it.clazz!!, it.constructorClass!!.toTypedArray())
                    if (cs != null) {
                        module= cs.newInstance(*(it.constructorParams!!.toTypedArray()))
                    }
                }
                module?.let {
                    MLog.logInfo(tag, "initModules ${module.javaClass}")
                    if (module is IApiModule)
                        yyJsInterface.addApiModule(module)
                }
            } catch (e: Exception) {
                MLog.logErrorWithThrowable(tag, "initModules error", e)
            }
        }
    }

    private fun setTitle(webTitleInfo: WebTitleInfo, callback: IJSCallback?) {
        val titleView = webViewFragment.titleView ?: return
        // An empty center title keeps the current text.
        if (!TextUtils.isEmpty(webTitleInfo.centerTitle?.title)) {
            titleView.setTitle(webTitleInfo.centerTitle?.title)
        }
        // A null leftItem leaves hasLeft null, and the block below installs a plain back handler.
        val hasLeft = webTitleInfo.leftItem?.let { leftTitle ->
            titleView.getLeftView()?.let {
                when (leftTitle.isHidden) {
                    true -> it.visibility = View.GONE
                    else -> it.visibility = View.VISIBLE
                }
            }

            titleView.getLeftView()?.isEnabled = leftTitle.enabled
            // A positive invokeCount starts a new budget at 0; otherwise interception is turned
            // off.
            interceptCount = if (leftTitle.invokeCount > 0) {
                MLog.logPrintFormat(
                    tag,
                    "setNavigationBar#intercept back action id:%s, count:%s",
                    leftTitle.id,
                    leftTitle.invokeCount
                )
                0
            } else {
                null
            }
            // Example with invokeCount 2: clicks one and two report the id, and the third goes
            // back and clears the count. After that, or whenever invokeCount is 0 or less, each
            // click only reports the id.
            if (leftTitle.id != 0) {
                titleView.setLeftClickListener {
                    // Once the left item has been clicked more than invokeCount times, fall back to the host's back action
                    if (interceptCount != null && leftTitle.invokeCount > 0) {
                        interceptCount = interceptCount!! + 1
                        if (interceptCount!! > leftTitle.invokeCount) {
                            interceptCount = null
                            webViewFragment.callBack?.onBack()
                            return@setLeftClickListener
                        }
                    }
                    val map = mapOf("id" to leftTitle.id)
                    callback?.invokeCallback(JSONObject.quote(JsonParser.toJson(map)))
                }
            } else {
                titleView.setLeftClickListener {
                    webViewFragment.callBack?.onBack()
                }
            }
        }

        hasLeft ?: run {
            titleView.setLeftClickListener {
                webViewFragment.callBack?.onBack()
            }
        }
        webTitleInfo.rightItem?.apply {
            // Reuses the existing right view or inflates the shared layout once.
            val rightView = titleView.getRightView() ?: titleView.inflateRightLayout(R.layout.layout_web_title_right)
            rightView?.setRightTitle(this, callback)
        } ?: run {
            // With no rightItem, the right view stays visible only when the feedback entry is
            // shown.
            if (!webViewFragment.showFeedbackEntry) {
                titleView.getRightView()?.visibility = View.GONE
            }
        }

        // A positive back button id makes every back press report that id and return true.
        if ((webTitleInfo.backBtn?.id ?: 0) > 0) {
            webViewFragment.interceptCondition = {
                val map = mapOf("id" to (webTitleInfo.backBtn?.id ?: 0))
                callback?.invokeCallback(JSONObject.quote(JsonParser.toJson(map)))
                true
            }
        } else {
            val count = webTitleInfo.leftItem?.invokeCount ?: 0
            // Example with count 2 and interceptCount 0: presses one and two report and return
            // true, and press three clears the counter and returns false. The reported id is the
            // back button's, which in this branch is zero or less, or 0 when there is none.
            webViewFragment.interceptCondition = interceptCondition@{
                if (interceptCount == null || count <= 0) return@interceptCondition false
                if (interceptCount!! < count) {
                    val map = mapOf("id" to (webTitleInfo.backBtn?.id ?: 0))
                    callback?.invokeCallback(JSONObject.quote(JsonParser.toJson(map)))
                    interceptCount = interceptCount!! + 1
                    return@interceptCondition true
                } else {
                    interceptCount = null
                }
                return@interceptCondition false
            }
        }
    }


    /**
     * Order matters: the interface gets its parameters first, modules are added next, and the
     * adapter wraps the finished interface last.
     */
    fun initialize() {

        yyJsInterface.initialize {
            UiJsParam().apply {
                setUiDelegate(this@CustomJsInterface.uiDelegate)
                webViewFragment.activity?.let {
                    // Weak references keep the bridge from holding the activity or fragment alive.
                    // The activity reference is set only if the fragment is attached at this
                    // point.
                    setContextHolder(WeakReference(it))
                }
                setFragmentHolder(WeakReference(webViewFragment))
                setJsSupportWebApi(jsSupportWebApi)
                setJsMethodDelegate(object : JsMethodDelegate {
                    // The listener runs only while an activity is attached; otherwise the call is
                    // dropped.
                    override fun executeJsMethod(listener: ExecuteJsMethod) {
                        webViewFragment.activity?.let { activity->
                            listener.onExecuteJsMethod(activity)
                        }
                    }
                })
            }
        }
        initApiModules()
        jsInterfaceAdapter = NewYYJSInterfaceAdapter.obtain(yyJsInterface)
    }
    /**
     * Turns pull-to-refresh on or off as the page asks, and does nothing when the fragment has no
     * refresh layout.
     */
    private fun delegateRefreshEable(aBoolean: Boolean) {
        MLog.logInfo(
            tag,
            "delegateRefreshEable $aBoolean"
        )
        webViewFragment.refreshLayout ?: return
        webViewFragment.refreshLayout?.setEnableRefresh(aBoolean)
    }

    /**
     * Releases the wrapped interface; call it when the page is torn down.
     */
    fun release() {
        yyJsInterface.release()
    }

    /**
     * Fills the right title view: an empty image hides the icon, otherwise Glide loads it. An
     * empty title hides the text. The color falls back to B0 when titleInfo.textColor can't be
     * parsed. Clicking sends the item's id back to the page.
     */
    @SuppressLint("ResourceAsColor")
    private fun View.setRightTitle(titleInfo: RightWebTitle, callback: IJSCallback?) {
        findViewById<ImageView>(R.id.iv_right_icon)?.let {
            when (TextUtils.isEmpty(titleInfo.img)) {
                true -> it.visibility = View.GONE
                else -> {
                    it.visibility = View.VISIBLE
                    Glide.with(it).load(titleInfo.img).into(it)
                }

            }
        }
        findViewById<TextView>(R.id.tv_right_title)?.let {
            when (TextUtils.isEmpty(titleInfo.title)) {
                true -> it.visibility = View.GONE
                else -> {
                    it.visibility = View.VISIBLE
                    it.text = titleInfo.title
                }
            }

            it.setTextColor(
                ColorUtil.parseColorOrDefault(
                    titleInfo.textColor,
                    resources.getColor(com.duowan.companion.base.R.color.B0)
                )
            )
        }

        when (titleInfo.isHidden) {
            true -> this.visibility = View.GONE
            else -> this.visibility = View.VISIBLE
        }
        this.isEnabled = titleInfo.enabled
        this.setOnClickListener {
            val map = mapOf("id" to titleInfo.id)
            callback?.invokeCallback(JSONObject.quote(JsonParser.toJson(map)))
        }
    }
}
