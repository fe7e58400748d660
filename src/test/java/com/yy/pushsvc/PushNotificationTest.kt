package com.yy.pushsvc

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.yy.pushsvc.base.OptionConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The push service's receiver shows a message id once: a repeat is dropped unless it is marked to show.
 */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {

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
