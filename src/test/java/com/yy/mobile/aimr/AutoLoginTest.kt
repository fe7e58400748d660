package com.yy.mobile.aimr

import android.app.Application
import android.content.Intent
import android.os.Looper
import com.android.okhttp.internal.tls.OkHostnameVerifier
import com.duowan.basesdk.userapi.ILoginCore
import com.duowan.basesdk.userapi.data.LoginResultData
import com.duowan.basesdk.userapi.data.LoginState
import com.garvato.core.db.DbAuth
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.dorlania.awaitAppStart
import com.yy.dorlania.splash.SplashActivity
import com.yy.mobile.util.AllowPrivacyUtil
import com.yy.torlenor.utils.Constant
import com.yy.torlenor.web.AuthWebActivity
import javax.net.ssl.HttpsURLConnection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import stubs.udb.SignInServer

private const val UID = 10086L

/** The sign-in service's stand-in (the SDK keeps one HTTP client for the process: one server, stopped with the JVM). */
internal object SignIn {
    val server = SignInServer()
    val host: String = server.start().also { Runtime.getRuntime().addShutdownHook(Thread { server.stop() }) }

    /** Before the app starts: the JDK's TLS reads the stand-in's certificate from javax.net.ssl.trustStore. */
    fun trust() {
        server.trustedByTheJdk()
    }
}

private fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/**
 * The run before this start (its own login service, set up as its login module did; only what it saved outlives it):
 * the user signs in through the SDK's page with the credit that the service gives out. Returns that credit.
 */
private fun signInTheRunBefore(app: Application): String {
    // the JVM's default hostname verifier refuses every host; Android's checks the certificate
    HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE)
    awaitAppStart()
    DbAuth.init(app)
    val before = LoginImpl()
    before.initUdb()
    Constant.sLoginHost = SignIn.host
    Constant.sTestLoginHost = SignIn.host
    before.login(null)
    shadowOf(Looper.getMainLooper()).idle()
    val page = Robolectric.buildActivity(AuthWebActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    val credit = SignIn.server.signIn(UID)
    page.mJScriptInter.invoke("login", "accountLoginFinished",
        """{"credit":"$credit","extUIMsg":{"uid":"$UID","newUser":"0"},"nickName":"Ann"}""", "")
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(before.isLogin())
    return credit
}

/**
 * A signed-in user who starts the app again is signed in by the start itself: the login module that the start runs
 * (LoginModuleInit, once the user consents) finds the last account and signs it in with the credit that the sign-in
 * service gave out at its sign-in, which the service checks.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner::class)
class AutoLoginTest {
    @Test
    fun theStartSignsTheLastAccountInWithItsCredit() {
        val credit = signInTheRunBefore(RuntimeEnvironment.getApplication())
        // this start's login module waits for the consent (none is stored in a fresh test), then signs the account in
        val login = DartsApi.getDartsNullable(ILoginCore::class.java)!!
        assertFalse(login.isLogin())
        AllowPrivacyUtil.allowPrivacy()
        idleUntil { login.isLogin() }
        assertEquals(UID, login.uid)
        assertTrue(SignIn.server.requests().any {
            it.path == "/lgn/login/verifyCredit.do" && it.params["uid"] == "$UID" && it.params["credit"] == credit
        })
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun trustTheStandIn() = SignIn.trust()
    }
}

/**
 * The account signed in on another device since: the service refuses this device's credit, the start's sign-in
 * fails, and once the splash has gone on to the main page the sign-in page opens.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner::class)
class AutoLoginRefusedTest {
    @Test
    fun aReplacedCreditIsRefusedAndTheSignInPageOpensAfterTheSplash() {
        val app = RuntimeEnvironment.getApplication()
        signInTheRunBefore(app)
        SignIn.server.signIn(UID)
        val login = DartsApi.getDartsNullable(ILoginCore::class.java)!!
        AllowPrivacyUtil.allowPrivacy()
        idleUntil { SignIn.server.requests().any { it.path == "/lgn/login/verifyCredit.do" } && login.loginState.value == LoginState.NotLoggedIn }
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var signInPage: Intent? = null
        idleUntil {
            generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == AuthWebActivity::class.java.name }?.let { signInPage = it }
            signInPage != null
        }
        assertTrue(signInPage != null)
        assertFalse(login.isLogin())
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun trustTheStandIn() = SignIn.trust()
    }
}

/**
 * A fresh install has no last account: the auto sign-in fails at once and the login state goes back to logged out,
 * so nothing waits on a sign-in that never runs.
 */
@RunWith(RobolectricTestRunner::class)
class AutoLoginWithoutAccountTest {
    @Test
    fun withNoStoredAccountTheAutoLoginEndsLoggedOut() {
        shadowOf(Looper.getMainLooper()).idle()
        LoginModuleInit.init(RuntimeEnvironment.getApplication())
        val login = DartsApi.getDartsNullable(ILoginCore::class.java)!!
        var result: LoginResultData? = null
        login.autoLogin { result = it }
        assertFalse(result!!.success)
        assertEquals(LoginState.NotLoggedIn, login.loginState.value)
    }
}
