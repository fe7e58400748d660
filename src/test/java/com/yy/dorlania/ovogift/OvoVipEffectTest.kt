package com.yy.dorlania.ovogift

import android.app.Application
import android.view.View
import android.widget.TextView
import com.valvatec.camera.uiproxy.VipDyNoticeView
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.dorlania.R
import com.yy.dorlania.awaitAppStart
import com.yy.dorlania.beauty.IOvoVipService
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.EncryptUtils
import com.yy.mobile.util.perf.CommonPref
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.ovomall.ProductServer

/**
 * VIP effects: the camera screen's refresh loads the mall's product list from the product server (the
 * debug domain setting points OVO_SDK at the stand-in); a priced effect is then a VIP effect, a free one
 * is not, and with nothing bought it stays locked: the panel's notice names its price and offers to pay.
 */
@RunWith(RobolectricTestRunner::class)
class OvoVipEffectTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = ProductServer(EncryptUtils.getEncryptKey())

    @After
    fun tearDown() = server.stop()

    @Test
    fun productListLoadsAndAnUnpaidVipEffectStaysLocked() {
        awaitAppStart()
        server.sell(1, 0, 71, 6, 30)
        server.sell(2, 0, 72, 0, 30)
        BasicConfig.getInstance().setDebuggable(true)
        CommonPref.getInstance().putString("PREF_DOMAIN_OVO_SDK", server.start())
        val vip = DartsApi.getDartsNullable(IOvoVipService::class.java)!!

        OvoVipEffectManager.refreshVipGoodsInfo("EntryGL")
        val end = System.currentTimeMillis() + 15_000
        while (!vip.isVipEffect(71) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }

        assertTrue(vip.isVipEffect(71))
        assertFalse(vip.isVipEffect(72))
        assertTrue(OvoVipEffectManager.isEffectExpired(71))
        val notice = VipDyNoticeView(app) {}
        notice.refreshData(71)
        assertEquals("会员特效 6钻|30天，兑换后使用", notice.findViewById<TextView>(R.id.vip_notice_text).text.toString())
        assertEquals(View.VISIBLE, notice.findViewById<View>(R.id.vip_notice_pay).visibility)
    }
}
