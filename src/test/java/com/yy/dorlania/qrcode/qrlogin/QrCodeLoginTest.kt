package com.yy.dorlania.qrcode.qrlogin

import android.app.Application
import android.content.Intent
import android.view.View
import com.android.okhttp.internal.tls.OkHostnameVerifier
import com.yy.dorlania.R
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.config.BasicConfig
import com.yy.torlenor.YYAuthSDK
import com.yy.torlenor.utils.Constant
import com.yy.torlenor.utils.SharedPreferencesHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowLooper
import stubs.LocalHttps
import stubs.udb.SignInServer
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection

/**
 * The QR login screen of a signed-in user: confirm sends the scanned code to the sign-in service,
 * which marks it confirmed by that user; cancel on another code cancels it there.
 */
// The JDK's TLS reads the stand-in server's certificate from javax.net.ssl.trustStore.
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(application = Application::class)
@RunWith(RobolectricTestRunner::class)
class QrCodeLoginTest {
    private val server = SignInServer()
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        val host = server.start()
        System.setProperty("javax.net.ssl.trustStore", server.trustStore().absolutePath)
        System.setProperty("javax.net.ssl.trustStorePassword", LocalHttps.PASSWORD)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        // the JVM's default hostname verifier refuses every host; Android's checks the certificate
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE)
        BasicConfig.getInstance().setAppContext(app)
        YYAuthSDK.INSTANCE.getUdbOption().setEnableDownLoadH5Zip(false)
        YYAuthSDK.INSTANCE.init(app, YYAuthSDK.UdbInitParam("udb-app", "CN", "zh"))
        // the sign-in SDK's login host setting points at the stand-in
        Constant.sLoginHost = host
        Constant.sTestLoginHost = host
        // a user signed in on this device
        YYAuthSDK.sCurrentUid = UID
        SharedPreferencesHelper.INSTANCE.saveCredentials("{\"credit\":\"credit-of-$UID\",\"extUIMsg\":{\"uid\":\"$UID\"}}", false)
        LoginUtil.getLoginUidFlow().value = UID
    }

    @After
    fun tearDown() = server.stop()

    private fun clickOnScreen(code: String, button: Int) {
        val intent = Intent(app, QrCodeLoginActivity::class.java).putExtra("qrcodeId", code)
        val screen = Robolectric.buildActivity(QrCodeLoginActivity::class.java, intent).setup().get()
        screen.findViewById<View>(button).performClick()
    }

    private fun awaitState(code: String, state: String) {
        val end = System.currentTimeMillis() + 10_000
        while (server.stateOf(code) != state && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        assertEquals(state, server.stateOf(code))
    }

    @Test
    fun confirmAndCancelReachTheSignInService() {
        val confirmed = server.issueQrCode()
        clickOnScreen(confirmed, R.id.btn_confirm)
        awaitState(confirmed, "confirmed:$UID")

        val cancelled = server.issueQrCode()
        clickOnScreen(cancelled, R.id.btn_cancel)
        awaitState(cancelled, "cancelled")
    }

    companion object {
        const val UID = 1234L
    }
}
