package com.yy.mobile.aimr

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.duowan.basesdk.userapi.ILoginCore
import com.duowan.basesdk.userapi.data.LoginResultData
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.luoxi.env.EnvSettingActivity
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.torlenor.callback.HttpCallback
import com.yy.torlenor.utils.SharedPreferencesHelper
import com.yy.torlenor.web.AuthInnerWebActivity
import com.yy.torlenor.web.AuthWebActivity
import java.time.Duration
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Sign-in as the app joins it: the login module's Darts factory gives LoginImpl for ILoginCore,
 * LoginModuleInit starts the sign-in SDK through it, login() opens the SDK's page, and the page's
 * "account login finished" message logs the user in: the caller hears success with the uid, and
 * LoginUtil follows the uid.
 */
@RunWith(RobolectricTestRunner::class)
class LoginImplTest {

    @Test
    fun loginPageResultLogsTheUserIn() {
        val app = RuntimeEnvironment.getApplication()
        // the app's start registered the login factory (InitCoreOnCreateTask) and ARouter; without consent yet,
        // InitCommonSdkOnCreateTask left LoginModuleInit for later
        shadowOf(Looper.getMainLooper()).idle()
        LoginModuleInit.init(app)
        val login = DartsApi.getDartsNullable(ILoginCore::class.java)
        assertTrue(login is LoginImpl)

        var result: LoginResultData? = null
        login.login { result = it }
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(AuthWebActivity::class.java.name, started.component!!.className)

        val page = Robolectric.buildActivity(AuthWebActivity::class.java, started).setup().get()
        page.mJScriptInter.invoke("login", "accountLoginFinished",
            """{"credit":"cred-1","extUIMsg":{"uid":"10086","newUser":"0"},"nickName":"Ann"}""", "")
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(result!!.success)
        assertEquals(10086L, result!!.uid)
        assertTrue(login.isLogin())
        assertEquals(10086L, LoginUtil.getLoginUidFlow().value)
    }
}

/**
 * A sign-in page's "account login finished" message whose answer is cut short stores no account.
 */
@RunWith(RobolectricTestRunner::class)
class LoginResultCutShortTest {
    @Test
    fun aLoginResultCutShortSavesNoAccount() {
        val page = openSignInPage()
        page.mJScriptInter.invoke("login", "accountLoginFinished", """{"credit":"cred-1","extUIMsg":{"uid":"10086"""", "")
        assertEquals(0L, SharedPreferencesHelper.INSTANCE.getLatestUid())
    }
}

/**
 * A third-party login whose answer asks for a bound phone (rescode -16) opens the bind-phone page that the answer names.
 */
@RunWith(RobolectricTestRunner::class)
class ThirdLoginBindPhoneTest {
    @Test
    fun aThirdPartyLoginThatNeedsAPhoneOpensTheBindPhonePage() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(Looper.getMainLooper()).idle()
        LoginModuleInit.init(app)
        val bindPage = "https://login-open.example/thirdlgn/open/status.do?appid=dorlania"
        val request = Request.Builder().url("https://login.example/thirdlgn/open/login.do").build()
        val response = Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
            .body(ResponseBody.create(null, """{"rescode":"-16","resmsg":"bind phone","data":"$bindPage"}""")).build()
        HttpCallback("thirdLogin", "wechat").onResponse(OkHttpClient().newCall(request), response)

        val started = shadowOf(app).nextStartedActivity
        assertEquals(AuthWebActivity::class.java.name, started?.component?.className)
        assertEquals(bindPage, started.getStringExtra("web_base_url"))
    }
}

/**
 * A debug build's sign-in page carries the dev-lab button (LoginImpl.showTestBtn), which opens the dev lab through
 * its route (/dev/lab).
 */
@RunWith(RobolectricTestRunner::class)
class LoginPageDevLabTest {
    @Test
    fun theDebugButtonOnTheSignInPageOpensTheDevLab() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(Looper.getMainLooper()).idle()
        LoginModuleInit.init(app)
        BasicConfig.getInstance().setDebuggable(true)
        DartsApi.getDartsNullable(ILoginCore::class.java)!!.login(null)
        shadowOf(Looper.getMainLooper()).idle()
        val page = Robolectric.buildActivity(AuthWebActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        page.window.decorView.findViewById<View>(com.yy.dorlania.R.id.test_btn).performClick()
        val end = System.currentTimeMillis() + 15_000
        var next = shadowOf(app).nextStartedActivity
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            next = shadowOf(app).nextStartedActivity
        }
        assertEquals(EnvSettingActivity::class.java.name, next!!.component!!.className)
    }
}

private fun webView(view: View): WebView? = when (view) {
    is WebView -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
    else -> null
}

/** The sign-in page that login() opens, as the app's login module starts it. */
private fun openSignInPage(): AuthWebActivity {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(Looper.getMainLooper()).idle()
    LoginModuleInit.init(app)
    DartsApi.getDartsNullable(ILoginCore::class.java)!!.login(null)
    shadowOf(Looper.getMainLooper()).idle()
    return Robolectric.buildActivity(AuthWebActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
}

/**
 * The sign-in SDK's area follows the device's region: on a device set to Hong Kong (outside the mainland), the page
 * that login() opens asks the sign-in service for the Hong Kong area.
 */
@Config(qualifiers = "zh-rHK")
@RunWith(RobolectricTestRunner::class)
class LoginAreaTest {
    @Test
    fun aDeviceOutsideTheMainlandSignsInThroughTheHongKongArea() {
        val page = openSignInPage()
        val url = shadowOf(webView(page.window.decorView)!!).lastLoadedUrl
        assertTrue(url, url.contains("&area=hk"))
    }
}

/**
 * The sign-in page's JS bridge keeps to the page's own site: its view goes on to its own pages alone, and a page that
 * it opens (jumpToUI) keeps the bridge, and its view its own pages, only when it is one of the sign-in page's own.
 */
@RunWith(RobolectricTestRunner::class)
class SignInPageBridgeTest {
    @Test
    fun theSignInPageKeepsItsBridgeToItsOwnPages() {
        val page = openSignInPage()
        val view = webView(page.window.decorView)!!
        assertFalse(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, "file:///android_asset/artifacts/output/offline/docUser.html"))
        assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, "https://elsewhere.example/"))

        fun opened(dest: String, url: String): WebView {
            page.mJScriptInter.invoke("ui", "jumpToUI", """{"dest":"$dest","url":"$url"}""", "")
            val started = shadowOf(page.application).nextStartedActivity
            return webView(Robolectric.buildActivity(AuthInnerWebActivity::class.java, started).setup().get().window.decorView)!!
        }
        val own = opened("h5File", "docUser.html")
        assertNotNull(shadowOf(own).getJavascriptInterface("AndroidJSInterfaceV2"))
        assertTrue(shadowOf(own).webViewClient.shouldOverrideUrlLoading(own, "https://elsewhere.example/"))
        assertNull(shadowOf(opened("h5Link", "https://elsewhere.example/terms.html")).getJavascriptInterface("AndroidJSInterfaceV2"))
    }
}
