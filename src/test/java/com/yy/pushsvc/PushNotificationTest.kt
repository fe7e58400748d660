package com.yy.pushsvc

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.yy.pushsvc.base.OptionConfig
import com.yy.pushsvc.template.NotificationClickApi32
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A push message that the push service hands to the app's receiver is shown as a notification, and
 * a tap on it opens the click activity with the message.
 */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {

    @Test
    fun pushMessageShowsNotificationWhoseClickCarriesTheMessage() {
        val ctx: Context = RuntimeEnvironment.getApplication()
        PushMgr.getInstace().setOptionConfig(OptionConfig.Builder().setOptInnerOnShow(true).build())
        val payload = """{"title":"Hello","desc":"A new message","skiplink":"dorlania://home"}"""
        val msg = Intent().putExtra("payload", payload.toByteArray()).putExtra("MsgID", 42L)
            .putExtra("PushID", 7L).putExtra("ChannelType", 0).putExtra("transType", 1)

        YYPushMsgBroadcastReceiver().onReceive(ctx, msg)
        shadowOf(Looper.getMainLooper()).idle()

        val nm = ctx.getSystemService(NotificationManager::class.java)
        val shown = shadowOf(nm).allNotifications.single()
        assertEquals("Hello", shadowOf(shown).contentTitle.toString())
        val click = shadowOf(shown.contentIntent).savedIntent
        assertEquals(NotificationClickApi32::class.java.name, click.component!!.className)
        val link = JSONObject(click.getStringExtra("skiplink")!!)
        assertEquals(42L, link.getLong("msgId"))
        assertEquals("dorlania://home", JSONObject(link.getString("payload")).getString("skiplink"))
    }

    @Test
    fun repeatedMessageIdIsShownOnceUnlessMarkedToShow() {
        val ctx: Context = RuntimeEnvironment.getApplication()
        PushMgr.getInstace().setOptionConfig(OptionConfig.Builder().setOptInnerOnShow(true).build())
        fun msg(needShow: Int) = Intent().putExtra("payload", """{"title":"Again"}""".toByteArray())
            .putExtra("MsgID", 77L).putExtra("ChannelType", 0).putExtra("transType", 1).putExtra("isNeedShow", needShow)
        val manager = ctx.getSystemService(NotificationManager::class.java)
        val nm = shadowOf(manager)

        YYPushMsgBroadcastReceiver().onReceive(ctx, msg(0))
        manager.cancelAll()
        YYPushMsgBroadcastReceiver().onReceive(ctx, msg(0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, nm.allNotifications.size)

        YYPushMsgBroadcastReceiver().onReceive(ctx, msg(1))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, nm.allNotifications.size)
    }
}
