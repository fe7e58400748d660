/*
 * Hosts a web page in a full-screen activity. onCreate builds a URL from the logged-in uid and the
 * LoginUtil.getOtp() value and creates the fragment through the "/Web/Fragment" route. It then
 * commits the fragment into the container under a loading overlay. The fragment's back callback
 * finishes the activity, and onBackPressed lets the fragment consume back presses first.
 */
package com.duowan.companion.webview.activity

import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.annotation.RouteDoc
import com.alibaba.android.arouter.launcher.ARouter
import com.duowan.companion.webview.R
import com.duowan.companion.webview.fragment.WebFragmentCallBack
import com.duowan.companion.webview.fragment.WebLoadingHelper
import com.duowan.companion.webview.fragment.WebViewFragment
import com.duowan.companion.webview.util.AndroidBug5497Workaround
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.framework.immersion.ImmersionBar
import com.yy.mobile.framework.mvp.BaseActivityKt

/**
 * Description: 客服web页面
 * ——————————————————————————————————————————————————————————————————————————
 */
@Route(path = "/Web/KefuWeb", name = "跳转客服web页")
@RouteDoc(
    desc = "客服H5页面",
    eg = "exampleapp://Web/KefuWeb",
    minVer = "1.0.0"
)
class YYKefuWebActivity : BaseActivityKt() {
    /**
     * Set once in onCreate. It stays null if the route does not yield a WebViewFragment.
     */
    private var fragment: WebViewFragment? = null
    private lateinit var container: ConstraintLayout
    private var loadingHelper: WebLoadingHelper? = null

    /**
     * Rebuilt on each call, so the uid and getOtp() value are read when onCreate runs.
     */
    private fun buildKefuUrl(): String {
        return "https://support.example/a/page/im.html?ft=app&appid=YOUR_APP_ID&uid=${LoginUtil.getLoggedUid()}&ticket=${LoginUtil.getOtp()}"
    }

    /**
     * Removes the loading overlay. It does nothing before onCreate has created the helper.
     */
    fun releaseLoading() {
        loadingHelper?.release()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web_container)
        container = findViewById(R.id.web_container_parent)
        // The lambda passed to the helper finishes the activity. No from value is given, unlike
        // YYMRWebActivity.
        loadingHelper = WebLoadingHelper(container, null) { finish() }

        // Starts from the launch extras, or an empty bundle, then overwrites web_url. A url
        // supplied by the caller therefore never reaches the fragment.
        val extras = intent.extras ?: Bundle()
        extras.putString("web_url", buildKefuUrl())
        val nav = ARouter.getInstance().build("/Web/Fragment")
            .with(extras).navigation()
        var tempFragment: WebViewFragment? = null
        (nav as? WebViewFragment)?.let {
            tempFragment = it
            // When the fragment signals back, the default onBack runs first and then the whole
            // activity closes.
            it.callBack = object : WebFragmentCallBack {
                override fun onBack() {
                    super.onBack()
                    finish()
                }
            }
            // Turns on the fragment's feedback entry. YYMRWebActivity does not set this flag.
            it.showFeedbackEntry = true
        }
        fragment = tempFragment

        // The layout workaround is applied only when ImmersionBar.isSupportImmersion() returns true.
        val mIsIphone = ImmersionBar.isSupportImmersion()
        if (mIsIphone) {
            AndroidBug5497Workaround.assistActivity(this)
        }
        // The overlay is shown before the fragment is committed; releaseLoading removes it.
        loadingHelper?.show()
        // commitAllowingStateLoss lets the replace go through even if state was already saved. The
        // "WebViewFragment" tag names the fragment in the manager.
        supportFragmentManager.beginTransaction()
            .replace(R.id.web_fragment_container, fragment!!, "WebViewFragment")
            .commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        // A true result means the fragment handled the back press, so the activity stays open.
        if (fragment?.shouldIntercept() == true) {
            return
        }
        super.onBackPressed()
    }
}
