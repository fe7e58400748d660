package tv.athena.revenue.payui

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.duowan.basesdk.payapi.IPayEntranceCore
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.dorlania.awaitAppStart
import com.yy.dorlania.pay.event.RechargeEvent
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.framework.revenuesdk.payapi.IWebPayCallback
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.perf.CommonPref
import java.net.URL
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import stubs.paypage.PayPageServer
import tv.athena.live.beauty.awaitMain
import tv.athena.revenue.RevenueManager
import tv.athena.revenue.payui.model.WebDialogParams
import tv.athena.revenue.payui.webview.YYPaySdkJsInterface

/**
 * The web pay API of the app's pay kit opens the pay server's page (the stand-in, through the app's pay domain
 * setting) in the kit's dialog. The page's JS calls reach the kit's bridge and are answered; its Alipay pay goes to
 * the revenue stand-in and ends unpaid: the page hears the failure and the kit's listener posts a failed
 * RechargeEvent; the page's close ends the request for the dialog's opener. A dialog the page asks for is shown.
 */
@RunWith(RobolectricTestRunner::class)
class WebPayDialogTest {
    private val server = PayPageServer()

    @After
    fun tearDown() {
        YYPayUIKit.getUIKit(77, 10002)?.destroy()
        server.stop()
    }

    private lateinit var activity: Activity
    private val toOpener = mutableListOf<String>()

    /** The app's pay entrance makes its kit on a recharge (this one names no product, so nothing is paid). */
    private fun payKit(): YYPayUIKit {
        awaitAppStart()
        BasicConfig.getInstance().setDebuggable(true)
        CommonPref.getInstance().putString("PREF_DOMAIN_PAY_CORE", server.start())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        DartsApi.getDartsNullable(IPayEntranceCore::class.java)!!.startRecharge(activity, 1, 0, "", null)
        return YYPayUIKit.getUIKit(77, 10002)!!
    }

    /** The app's kit opens the stand-in's pay page in its dialog; the page's web view and its JS bridge. */
    private fun openPayDialog(): Triple<Dialog, ShadowWebView, YYPaySdkJsInterface> {
        val kit = payKit()
        val url = kit.payUIKitConfig.revenueConfig.httpUrl + PayPageServer.PAY_PAGE
        val api: IWebPayApi = kit.webPayImpl
        api.startWebDialogOnMain(
            activity, WebDialogParams("""{"url":"$url","sdkParam":{"width":1,"height":0.6,"webContext":"ctx1"}}"""),
            IWebPayCallback { toOpener.add(it) }
        )
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val webView = shadowOf(dialog.findViewById<FrameLayout>(R.id.N0).getChildAt(0) as WebView)
        assertEquals(url, webView.lastLoadedUrl)
        return Triple(dialog, webView, webView.getJavascriptInterface("YYPaySdkJsInterface") as YYPaySdkJsInterface)
    }

    @Test
    fun payPageInTheDialogEndsUnpaid() {
        val (dialog, webView, bridge) = openPayDialog()
        val recharges = mutableListOf<RechargeEvent>()
        val sub = RxBus.getDefault().toObservable(RechargeEvent::class.java).subscribe { recharges.add(it) }

        // the page's script as the web view runs it: its bridge calls, in order
        val calls = Regex("""callAndroidAction\('(\w+)', '([^']*)'\)""").findAll(URL(webView.lastLoadedUrl).readText())
            .associate { it.groupValues[1] to it.groupValues[2] }
        val env = JSONObject(bridge.callAndroidAction("getEnvValues", calls.getValue("getEnvValues")))
        assertEquals(77, env.getInt("appid"))
        bridge.callAndroidAction("openOrderPayChannel", calls.getValue("openOrderPayChannel"))
        awaitMain(1000) { webView.lastLoadedUrl.startsWith("javascript:onPayResult(") }
        val result = JSONObject(webView.lastLoadedUrl.removePrefix("javascript:onPayResult(").removeSuffix(")"))
        assertEquals(RevenueManager.CODE_UNPAID, result.getInt("code"))
        assertEquals("unpaid: no billing server (stand-in)", result.getString("msg"))
        assertFalse(recharges.single().success)

        bridge.callAndroidAction("closeWebPage", calls.getValue("closeWebPage"))
        shadowOf(Looper.getMainLooper()).idle()
        sub.dispose()
        assertFalse(dialog.isShowing)
        assertEquals(6666, JSONObject(toOpener.single()).getInt("code"))
    }

    /** A dialog request that names no page closes the dialog it opened, and its opener hears the request end. */
    @Test
    fun dialogWithoutPageClosesAndEndsTheRequest() {
        payKit().webPayImpl.startWebDialogOnMain(
            activity, WebDialogParams("""{"sdkParam":{"width":1,"height":0.6,"webContext":"ctx2"}}"""),
            IWebPayCallback { toOpener.add(it) }
        )
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(6666, JSONObject(toOpener.single()).getInt("code"))
    }

    /** A page's showDialog (which canIUse offers) is shown by the kit's JsDialogHandler; a tapped button calls the page back. */
    @Test
    fun pageDialogShowsAndItsButtonCallsThePage() {
        val (_, webView, bridge) = openPayDialog()
        assertTrue(bridge.canIUse("showDialog"))
        bridge.callAndroidAction(
            "showDialog",
            """{"title":"Pay 6?","message":"For 60 diamonds","negativeText":"Not now","negativeCallbackMethod":"onNo",""" +
                """"positiveText":"Pay","positiveCallbackMethod":"onYes","buttonStyle":0}"""
        )
        val asked = ShadowDialog.getLatestDialog()
        assertTrue(asked.isShowing)
        assertEquals("Pay 6?", asked.findViewById<TextView>(R.id.w1).text.toString())
        assertEquals("For 60 diamonds", asked.findViewById<TextView>(R.id.u1).text.toString())
        asked.findViewById<Button>(R.id.x1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(asked.isShowing)
        assertEquals("javascript:onYes(\"\")", webView.lastLoadedUrl)
    }
}
