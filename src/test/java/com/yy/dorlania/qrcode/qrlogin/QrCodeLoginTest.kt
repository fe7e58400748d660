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
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.yy.dorlania.qrcode.qrscan.IQrCodeScanView
import com.yy.dorlania.qrcode.qrscan.QrCodeScanActivity
import com.yy.mobile.aimr.LoginImpl
import com.yy.dorlania.appid.BeautyAppId
import com.yy.mobile.baseapi.AppId
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.robolectric.shadows.ShadowLooper
import stubs.udb.SignInServer
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection

/**
 * The QR login screen of a signed-in user: confirm sends the scanned code to the sign-in service,
 * which marks it confirmed by that user; cancel on another code cancels it there.
 */
// The JDK's TLS reads the stand-in server's certificate from javax.net.ssl.trustStore.
@ConscryptMode(ConscryptMode.Mode.OFF)
// the scan screen decodes the picture's real pixels
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class QrCodeLoginTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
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

    private fun clickOnScreen(code: String, button: Int) {
        val intent = Intent(app, QrCodeLoginActivity::class.java).putExtra("qrcodeId", code)
        val screen = Robolectric.buildActivity(QrCodeLoginActivity::class.java, intent).setup().get()
        screen.findViewById<View>(button).performClick()
    }

    private fun awaitState(code: String, state: String) {
        val end = System.currentTimeMillis() + 15_000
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

    /** A picture of the login QR code that a screen on another device shows. */
    private fun qrPicture(text: String): File {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val image = BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 300) for (y in 0 until 300) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        return File.createTempFile("qrcode", ".png").also { ImageIO.write(image, "png", it) }
    }

    @Test
    fun loginCodeDecodedFromAPictureIsScannedAndOpensTheConfirmScreen() {
        // the app's login service turns the sign-in SDK's scan result into the screen's event
        AppId.setAppId(BeautyAppId())
        LoginImpl().initUdb()
        // its collector mirrors its own (empty) uid into LoginUtil: let it run, then sign the user in again
        ShadowLooper.idleMainLooper()
        LoginUtil.getLoginUidFlow().value = UID
        // camera allowed before, so the screen asks no permission screen first
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        // its init of the SDK sets the hosts again: point them back at the stand-in
        Constant.sLoginHost = host
        Constant.sTestLoginHost = host
        val code = server.issueQrCode()
        val scan = Robolectric.buildActivity(QrCodeScanActivity::class.java).setup().get()
        val picked = Intent().putExtra(QrCodeScanActivity.EXTRA_QRCODE_PIC_PATH,
            qrPicture("https://app.example/qrlogin?qrcodeId=$code").absolutePath)
        scan.onActivityResult(IQrCodeScanView.REQUEST_CODE_QRCODE_PIC, android.app.Activity.RESULT_OK, picked)

        awaitState(code, "scanned")
        val end = System.currentTimeMillis() + 15_000
        while (shadowOf(scan).peekNextStartedActivityForResult() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        val opened = shadowOf(scan).nextStartedActivityForResult.intent
        assertEquals(QrCodeLoginActivity::class.java.name, opened.component!!.className)
        assertEquals(code, opened.getStringExtra("qrcodeId"))
        val confirm = Robolectric.buildActivity(QrCodeLoginActivity::class.java, opened).setup().get()
        confirm.findViewById<View>(R.id.btn_confirm).performClick()
        awaitState(code, "confirmed:$UID")
    }

    companion object {
        const val UID = 1234L

        // The sign-in SDK keeps one HTTP client for the process, trusting the certificate it first met:
        // one stand-in serves every case of the class, and stops with the JVM.
        private val server = SignInServer()
        private val host: String = server.start().also { Runtime.getRuntime().addShutdownHook(Thread { server.stop() }) }

        /** Before the app starts: the JDK (17) may hand a client built on another thread while it reloads a changed trust store the old one. */
        @BeforeClass
        @JvmStatic
        fun trustTheStandIn() {
            server.trustedByTheJdk()
        }
    }
}
