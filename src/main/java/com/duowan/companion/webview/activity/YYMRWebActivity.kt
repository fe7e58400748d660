/*
 * Generic full-screen web screen on route "/Web/View". Launch extras are injected into its fields,
 * then forwarded unchanged to a WebViewFragment created through "/Web/Fragment", which is shown
 * under a loading overlay. The fragment's back callback finishes the activity. Back presses go to
 * the fragment unless the overlay is still showing. After the commit, the translucent flag picks
 * one of two status bar styles.
 */
package com.duowan.companion.webview.activity

import android.os.Build
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.AutowiredDoc
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.annotation.RouteDoc
import com.alibaba.android.arouter.launcher.ARouter
import com.duowan.companion.webview.R
import com.duowan.companion.webview.fragment.WebFragmentCallBack
import com.duowan.companion.webview.fragment.WebLoadingHelper
import com.duowan.companion.webview.fragment.WebViewFragment
import com.yy.mobile.framework.immersion.ImmersionBar
import com.yy.mobile.framework.mvp.BaseActivityKt
import com.yy.mobile.util.log.MLog

@Route(path = "/Web/View", name = "跳转web页")
@RouteDoc(
    desc = "web专用页面",
    eg = "sampleapp://Web/View",
    minVer = "1.0.0"
)
class YYMRWebActivity : BaseActivityKt() {
    /**
     * Null if the fragment route returns anything other than a WebViewFragment.
     */
    private var webFragment: WebViewFragment? = null
    private lateinit var container: ConstraintLayout
    private var loadingHelper: WebLoadingHelper? = null
    @Autowired(name = "from")
    @AutowiredDoc(
        desc = "from",
        eg = "落地页是啥",
        minVer = "1.0.0"
    )
    /**
     * Passed to WebLoadingHelper. Because onCreate builds the helper after injection, the helper
     * receives the injected value.
     */
    var from: String? = null

    @Autowired(name = "translucent")
    @AutowiredDoc(
        desc = "translucent",
        eg = "沉浸式",
        minVer = "1.0.0"
    )
    /**
     * Nullable but starts false. The injector unwraps it with !!, so it must not be null when
     * injection runs.
     */
    var translucent: Boolean? = false

    @Autowired(name = "webshowtitle")
    @AutowiredDoc(
        desc = "webshowtitle",
        eg = "webview 是否显示标题",
        minVer = "1.0.0"
    )
    var showTitle = false

    @Autowired(name = "webtitle")
    @AutowiredDoc(
        desc = "webtitle",
        eg = "webview title",
        minVer = "1.0.0"
    )
    var title: String? = null

    @Autowired(name = "web_url")
    @AutowiredDoc(
        desc = "web_url",
        eg = "webview url",
        minVer = "1.0.0"
    )
    /**
     * The fragment takes web_url from the forwarded extras, not from this field.
     */
    var url: String? = null

    @Autowired(name = "usepagetitle")
    @AutowiredDoc(
        desc = "usepagetitle",
        eg = "webview 强制使用title",
        minVer = "1.0.0"
    )
    /**
     * Starts true, so a launch that omits usepagetitle keeps it true; WebViewFactory.openWebView
     * always sends it.
     */
    var usePageTitle = true

    /**
     * Removes the loading overlay. It does nothing if called before onCreate.
     */
    fun hideLoading() {
        loadingHelper?.release()
    }

    override fun onBackPressed() {
        // While the overlay is visible, back goes straight to default handling, and the fragment
        // gets no chance to intercept it.
        if (loadingHelper?.isShowing() == true) {
            super.onBackPressed()
            return
        }
        // A true result means the fragment consumed the back press, so the activity stays open.
        if (webFragment?.shouldIntercept() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before WebLoadingHelper is built, since the helper takes the injected from
        // value.
        ARouter.getInstance().inject(this)
        setContentView(R.layout.activity_web_container)
        container = findViewById(R.id.web_container_parent)
        loadingHelper = WebLoadingHelper(container, from) { finish() }

        val fragment = ARouter.getInstance().build("/Web/Fragment")
            .with(intent.extras).navigation()
        var tempFragment: WebViewFragment? = null
        (fragment as? WebViewFragment)?.let {
            tempFragment = it
            it.callBack = object : WebFragmentCallBack {
                override fun onBack() {
                    super.onBack()
                    finish()
                }
            }
        }
        webFragment = tempFragment

        // The overlay is shown before the fragment is committed; hideLoading removes it.
        loadingHelper?.show()
        supportFragmentManager.beginTransaction()
            .replace(R.id.web_fragment_container, webFragment!!, "WebViewFragment")
            .commitAllowingStateLoss()

        MLog.logInfo(TAG2, "Setting up status bar - translucent: $translucent, SDK: ${Build.VERSION.SDK_INT}")

        // Only an explicit true selects the translucent style. False or null both fall back to the
        // fitted dark style.
        if (translucent == true) {
            MLog.logInfo(TAG2, "Applying translucent status bar style")
            // fitsSystemWindows(false) lets content draw under the fully transparent status bar.
            ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .navigationBarColor(com.duowan.companion.base.R.color.translucent_bar_color)
                .statusBarAlpha(0f)
                .statusBarColor(android.R.color.transparent)
                .statusBarDarkFont(false)
                .init()
        } else {
            MLog.logInfo(TAG2, "Applying default status bar style (dark background)")
            // Content is kept clear of the status bar, and dark_bar_color fills the space behind
            // it.
            ImmersionBar.with(this)
                .fitsSystemWindows(true, com.duowan.companion.base.R.color.dark_bar_color)
                .statusBarAlpha(0f)
                .statusBarDarkFont(false)
                .init()
        }
    }

    companion object {
        private const val TAG2 = "YYMRWebActivity"
    }
}
