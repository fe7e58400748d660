package com.yy.mobile.aimr

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.android.okhttp.internal.tls.OkHostnameVerifier
import com.duowan.basesdk.userapi.IAuthDbCore
import com.duowan.basesdk.userapi.ILoginCore
import com.garvato.core.db.DbAuth
import com.renvaza.stub.HydraLink
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.dorlania.awaitAppStart
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.plugin.main.events.IAuthClient_onKickOff_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onLogout_EventArgs
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.AllowPrivacyUtil
import com.yy.torlenor.utils.Constant
import com.yy.torlenor.web.AuthWebActivity
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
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
import org.robolectric.shadows.ShadowDialog

private fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

private fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

private fun find(view: View, text: String): View? = when {
    view is TextView && view.text.toString() == text -> view
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
    else -> null
}

/**
 * The consent starts the sign-in SDK; login() opens its page, whose "account login finished" message with [credit]
 * signs user 10086 in. Gives the login service.
 */
private fun signInThroughThePage(credit: String): ILoginCore {
    val app = RuntimeEnvironment.getApplication()
    awaitAppStart()
    AllowPrivacyUtil.allowPrivacy()
    shadowOf(Looper.getMainLooper()).idle()
    val login = DartsApi.getDartsNullable(ILoginCore::class.java)!!
    login.login(null)
    shadowOf(Looper.getMainLooper()).idle()
    val page = Robolectric.buildActivity(AuthWebActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    page.mJScriptInter.invoke("login", "accountLoginFinished",
        """{"credit":"$credit","extUIMsg":{"uid":"10086","newUser":"0"},"nickName":"Ann"}""", "")
    shadowOf(Looper.getMainLooper()).idle()
    return login
}

/** The Hydra server ends the session over a screen: waits for the sign-out and the kick-off dialog, gives its view. */
private fun kickOff(login: ILoginCore, reason: String): View {
    val why = RuntimeEnvironment.getApplication().getString(com.yy.dorlania.R.string.onKickoff)
    Robolectric.buildActivity(FragmentActivity::class.java).setup()
    HydraLink.kickoff(1, reason)
    idleUntil { !login.isLogin() && ShadowDialog.getLatestDialog()?.let { it.isShowing && texts(it.window!!.decorView).contains(why) } == true }
    return ShadowDialog.getLatestDialog()!!.window!!.decorView
}

/**
 * The account after sign-in and its kick-off, as the app joins them once the user consents (the start's deferred
 * block: Hydra, then LoginModuleInit): the signed-in account lands in the account DB; when the Hydra server ends the
 * session because the account signed in on another device, the user is signed out on the spot and the screen asks
 * why with "switch account", which signs out for good (the last account kept for the next sign-in) and opens the
 * sign-in page again.
 */
@RunWith(RobolectricTestRunner::class)
class LoginKickoffTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun kickedOffUserIsSignedOutAndAskedToSignInAgain() {
        val login = signInThroughThePage("cred-1")
        assertTrue(login.isLogin())
        var accounts: List<Long>? = null
        CoroutineScope(Dispatchers.Unconfined).launch { accounts = DbAuth.getDao(IAuthDbCore::class.java)!!.queryAllAccounts()!!.map { it.uid } }
        idleUntil { accounts != null }
        assertEquals(listOf(10086L), accounts)

        val root = kickOff(login, "signed in on another device")
        val why = app.getString(com.yy.dorlania.R.string.onKickoff)
        assertTrue(texts(root).toString(), texts(root).contains(why))
        assertFalse(login.isLogin())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0L, LoginUtil.getLoginUidFlow().value)

        find(root, app.getString(com.yy.dorlania.R.string.retry))!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(login.isAutoLoginAble())
        assertEquals(10086L, login.lastLoginUid)
        assertEquals(AuthWebActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}

/**
 * A kick-off while no live screen can host the dialog (the app in the background, its last screen gone): the user is
 * signed out on the spot, with no question asked, and the app hears both the sign-out and the kick-off.
 */
@RunWith(RobolectricTestRunner::class)
class LoginKickoffNoScreenTest {
    @Test
    fun kickedOffWithNoScreenIsSignedOutAtOnce() {
        val login = signInThroughThePage("cred-1")
        assertTrue(login.isLogin())
        val heard = mutableListOf<Any>()
        val subs = listOf(IAuthClient_onLogout_EventArgs::class.java, IAuthClient_onKickOff_EventArgs::class.java)
            .map { type -> RxBus.getDefault().toObservable(type).subscribe { synchronized(heard) { heard += it } } }
        // the sign-in page finished itself after the sign-in, and no other screen is open
        HydraLink.kickoff(1, "signed in on another device")
        idleUntil { synchronized(heard) { heard.size } == 2 }
        subs.forEach { it.dispose() }
        assertFalse(login.isLogin())
        assertEquals(listOf(IAuthClient_onLogout_EventArgs::class.java, IAuthClient_onKickOff_EventArgs::class.java), heard.map { it.javaClass })
        assertEquals(1L, (heard[1] as IAuthClient_onKickOff_EventArgs).code)
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
    }
}

/**
 * The kick-off dialog's other answer, "sign in again": the app signs the last account in with the credit that the
 * sign-in service gave out at its sign-in (checked by the service), with no sign-in page.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner::class)
class LoginKickoffSignInAgainTest {
    @Test
    fun signInAgainUsesTheSavedCredit() {
        val app = RuntimeEnvironment.getApplication()
        // the JVM's default hostname verifier refuses every host; Android's checks the certificate
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE)
        val credit = SignIn.server.signIn(10086)
        val login = signInThroughThePage(credit)
        assertTrue(login.isLogin())
        // the sign-in SDK set its hosts when the consent started it: point them at the stand-in
        Constant.sLoginHost = SignIn.host
        Constant.sTestLoginHost = SignIn.host

        val dialog = kickOff(login, "session ended by the server")
        assertFalse(login.isLogin())

        find(dialog, app.getString(com.yy.dorlania.R.string.kickoffOk))!!.performClick()
        idleUntil { login.isLogin() }
        assertEquals(10086L, login.uid)
        assertTrue(SignIn.server.requests().any {
            it.path == "/lgn/login/verifyCredit.do" && it.params["uid"] == "10086" && it.params["credit"] == credit
        })
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == AuthWebActivity::class.java.name })
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun trustTheStandIn() = SignIn.trust()
    }
}
