package com.yy.dorlania.pay

import android.app.Activity
import android.os.Looper
import com.duowan.companion.webview.event.NativeToH5orRNJsEvent
import com.duowan.companion.webview.method.ui.LaunchPayView
import com.yy.dorlania.pay.event.RechargeEvent
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.javascript.apiModule.IApiModule
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.revenue.RevenueManager

/**
 * A page's JS `ui.launchPayView` (Alipay, one product): the recharge goes through the pay entrance that
 * the pay Darts factory gives, reaches the billing stand-in, and its unpaid answer comes back to the
 * page's callback, to the bus as a failed purchase, and through the pay kit's listener as a failed RechargeEvent.
 */
@RunWith(RobolectricTestRunner::class)
class PayEntranceTest {

    @Test
    fun rechargeFromPageEndsUnpaid() {
        // the app's start registered the pay Darts factory (InitCoreOnCreateTask)
        shadowOf(Looper.getMainLooper()).idle()
        Robolectric.buildActivity(Activity::class.java).setup()
        val onBus = mutableListOf<NativeToH5orRNJsEvent>()
        val sub = RxBus.getDefault().toObservable(NativeToH5orRNJsEvent::class.java).subscribe { onBus.add(it) }
        val recharges = mutableListOf<RechargeEvent>()
        val rechargeSub = RxBus.getDefault().toObservable(RechargeEvent::class.java).subscribe { recharges.add(it) }
        val toPage = mutableListOf<String>()

        val param = """{"payType":1,"currencyType":"4","configInfo":"{\"productId\":\"p6\",\"name\":\"60\",\"srcAmount\":6.0}"}"""
        LaunchPayView().feedback(param, IApiModule.IJSCallback { toPage.add(it) })
        shadowOf(Looper.getMainLooper()).idle()
        sub.dispose()
        rechargeSub.dispose()

        val answer = JSONObject(toPage.single().trim('\''))
        assertEquals(-1, answer.getInt("code"))
        assertEquals("unpaid: no billing server (stand-in)", answer.getString("msg"))
        val purchase = JSONObject(onBus.single().payload)
        assertFalse(purchase.getBoolean("isSuccess"))
        assertEquals(RevenueManager.CODE_UNPAID, purchase.getInt("code"))
        assertFalse(recharges.single().success)
    }
}
