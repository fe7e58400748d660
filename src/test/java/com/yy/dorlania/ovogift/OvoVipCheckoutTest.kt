package com.yy.dorlania.ovogift

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.duowan.companion.reactnative.beautyprern.RnBeautyPreRnService
import com.facebook.react.bridge.ReactApplicationContext
import com.sun.net.httpserver.HttpServer
import com.yy.dorlania.R
import com.yy.dorlania.awaitAppStart
import com.yy.dorlania.ovogift.bean.OvoProductItem
import com.yy.dorlania.preview.GLCameraActivity
import com.yy.dorlania.preview.GLPageViewModel
import com.yy.dorlania.preview.UseVipCheckDialogFragment
import com.yy.dorlania.preview.new_.BeautyGLSurfaceView
import com.yy.dorlania.preview.rnpackage.BeautyPreRnPackage
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.EncryptUtils
import com.yy.mobile.util.perf.CommonPref
import java.net.InetSocketAddress
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import stubs.ovomall.ProductServer
import tv.athena.live.beauty.allFragments
import tv.athena.live.beauty.awaitMain
import tv.athena.live.beauty.filterGroup
import tv.athena.live.beauty.filterPackageServer
import tv.athena.live.beauty.prepareCameraScreen
import tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageDialogFragment

/**
 * VIP effects beyond the product list, over the mall's stand-in (billing: it answers unpaid), which the debug domain
 * setting points OVO_SDK at before the app's first mall request: an exchange on the camera screen (the notice's button,
 * then the page's ask on closing the panel) reaches the mall's checkout, fails and leaves the effect locked; a purchase
 * the mall holds for the user unlocks an effect until it expires.
 */
@RunWith(RobolectricTestRunner::class)
class OvoVipCheckoutTest {

    companion object {
        /** One mall for the class: the app reads its host once. Effect 71 (the catalogue's filter "Pink") and 72 are on sale. */
        private val mall by lazy {
            ProductServer(EncryptUtils.getEncryptKey()).apply {
                sell(1, 0, 71, 6, 30)
                sell(2, 0, 72, 3, 7)
            }
        }
        private val mallUrl by lazy { mall.start() }

        @JvmStatic
        @AfterClass
        fun stopMall() = mall.stop()
    }

    private fun find(view: View?, match: (View) -> Boolean): View? = when {
        view == null -> null
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
        else -> null
    }

    private fun text(view: View?, text: String) = find(view) { it is TextView && it.isShown && it.text.toString() == text }

    private fun tap(view: View) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    @Test
    fun anExchangeOnTheCameraScreenFailsUnpaidAndTheEffectStaysLocked() {
        val files = filterPackageServer()
        val catalogue = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val groups = if (exchange.requestURI.path == "/ovo/flat/common") "[]"
                    else filterGroup("http://127.0.0.1:${files.address.port}/71.zip")
                val body = """{"code":0,"msg":"ok","data":$groups}""".toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            prepareCameraScreen(catalogue)
            CommonPref.getInstance().putString("PREF_DOMAIN_OVO_SDK", mallUrl)
            val screen = Robolectric.buildActivity(GLCameraActivity::class.java).setup()
            val page = screen.get()
            val preview = page.findViewById<ViewGroup>(R.id.rl_preview_root)
            awaitMain(1500) { (0 until preview.childCount).any { preview.getChildAt(it) is BeautyGLSurfaceView } }
            awaitMain(1500) { OvoVipEffectManager.hasVipEffect(71) }

            // the user opens the beauty panel, its filter tab, and chooses the VIP filter "Pink"
            page.findViewById<View>(R.id.beauty_iv).performClick()
            fun panel() = allFragments(page).filterIsInstance<BeautyEffectViewPageDialogFragment>().firstOrNull()?.view
            val filterTab = page.getString(R.string.beauty_tab_filter)
            awaitMain(1500) { text(panel(), filterTab) != null }
            tap(text(panel(), filterTab)!!)
            awaitMain(1500) { text(panel(), "Pink") != null }
            generateSequence(text(panel(), "Pink")) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

            // the panel's notice names the price and offers the exchange, which the user takes
            val pay = page.getString(R.string.vip_notice_pay)
            awaitMain(1500) { text(panel(), pay)?.isShown == true }
            assertTrue(text(panel(), "会员特效 6钻|30天，兑换后使用")!!.isShown)
            text(panel(), pay)!!.performClick()

            // the mall's checkout gets product 1 at 6 diamonds and fails it: the page's result is the failure
            val pageModel = ViewModelProvider(page)[GLPageViewModel::class.java]
            awaitMain(1500) { pageModel.payResultFlow.value != null }
            assertEquals(1, mall.checkouts.size)
            val asked = mall.checkouts[0].getAsJsonArray("products")[0].asJsonObject
            assertEquals(1, asked.get("productId").asInt)
            assertEquals(6, asked.get("amount").asInt)
            assertEquals(1, pageModel.payResultFlow.value!!.code)
            assertEquals("兑换失败", pageModel.payResultFlow.value!!.msg)

            // unpaid: the effect stays locked and the notice still asks for the exchange
            assertTrue(OvoVipEffectManager.isEffectExpired(71))
            assertFalse(OvoVipEffectManager.hasUserBuyEffect(71))
            assertTrue(text(panel(), pay)!!.isShown)

            // the user closes the panel with the filter still chosen: the page asks for its exchange, which the user
            // confirms; the mall's batch checkout fails it too: the panel is to reopen on the filter tab with the failure
            allFragments(page).filterIsInstance<BeautyEffectViewPageDialogFragment>().single().dismiss()
            fun ask() = allFragments(page).filterIsInstance<UseVipCheckDialogFragment>().firstOrNull()?.view
            awaitMain(1500) { ask() != null }
            assertTrue(text(ask(), "effect 71滤镜需兑换后使用") != null)
            ask()!!.findViewById<View>(R.id.confirm_button).performClick()
            awaitMain(1500) { pageModel.openBeautyPanelFlow.value != null }
            assertEquals(2, mall.checkouts.size)
            assertEquals(asked, mall.checkouts[1].getAsJsonArray("products")[0])
            val reopen = pageModel.openBeautyPanelFlow.value!!
            assertEquals(listOf(2, 1, "兑换失败"), listOf(reopen.type, reopen.failCode, reopen.toastMsg))
            assertTrue(OvoVipEffectManager.isEffectExpired(71))
            // the user opens the panel again: the page shows that failure then, once
            Thread.sleep(600) // the beauty button takes one tap per 500 ms
            page.findViewById<View>(R.id.beauty_iv).performClick()
            awaitMain(1500) { pageModel.openBeautyPanelFlow.value == null }
            assertEquals(null, pageModel.openBeautyPanelFlow.value)
            assertEquals("兑换失败", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_text).text.toString())
            screen.pause().stop().destroy()
        } finally {
            files.stop(0)
            catalogue.stop(0)
        }
    }

    @Test
    fun theExchangeAskOutlivesARotation() {
        awaitAppStart()
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val pink = OvoProductItem().apply { id = 1; name = "Pink"; residList = listOf(71) }
        UseVipCheckDialogFragment(null, listOf(pink)).show(screen.get().supportFragmentManager, "ask")
        screen.get().supportFragmentManager.executePendingTransactions()
        // the screen turns: the system rebuilds the ask through its no-arg constructor, with no products
        screen.recreate()
        val ask = screen.get().supportFragmentManager.findFragmentByTag("ask") as UseVipCheckDialogFragment
        assertTrue(text(ask.view, "需兑换后使用") != null)
        screen.pause().stop().destroy()
    }

    @Test
    fun aPurchaseHeldByTheMallUnlocksItsEffectUntilItExpires() {
        awaitAppStart()
        LoginUtil.getLoginUidFlow().value = 42L
        BasicConfig.getInstance().setDebuggable(true)
        CommonPref.getInstance().putString("PREF_DOMAIN_OVO_SDK", mallUrl)
        OvoVipEffectManager.refreshVipGoodsInfo("EntryGL")
        awaitMain(1500) { OvoVipEffectManager.hasVipEffect(72) }
        assertTrue(OvoVipEffectManager.isEffectExpired(72))

        // the mall holds product 2 for the user for 15 s more; the camera screen's RN overlay asks for the user's purchases
        val expiry = System.currentTimeMillis() + 15_000
        mall.bought(2, 0, 72, expiry)
        val overlay = BeautyPreRnPackage().createNativeModules(ReactApplicationContext(RuntimeEnvironment.getApplication()))
            .filterIsInstance<RnBeautyPreRnService>().single()
        overlay.refreshBeautyEffectData()
        awaitMain(1500) { OvoVipEffectManager.hasUserBuyEffect(72) }
        assertFalse(OvoVipEffectManager.isEffectExpired(72))

        // once the mall's time is past the expiry, the next refresh locks it again
        while (System.currentTimeMillis() <= expiry) Thread.sleep(50)
        overlay.refreshBeautyEffectData()
        awaitMain(1500) { OvoVipEffectManager.isEffectExpired(72) }
        assertTrue(OvoVipEffectManager.hasUserBuyEffect(72))
        assertTrue(OvoVipEffectManager.isEffectExpired(72))
    }
}
