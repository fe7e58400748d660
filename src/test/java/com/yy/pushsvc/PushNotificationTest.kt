/*
 * Drives the push SDK's broadcast receiver, its message dispatcher and its database helper
 * directly under Robolectric. Each case builds its own input and reads the result back through
 * Robolectric's shadows, the broadcasts sent or the tables, with no server involved.
 */
package com.yy.pushsvc

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.yy.pushsvc.base.OptionConfig
import com.yy.pushsvc.dispatch.PushMsgDispatcher
import org.json.JSONObject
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
        // The option config goes into the PushMgr singleton before any message arrives, so it
        // holds for every receiver call below.
        PushMgr.getInstace().setOptionConfig(OptionConfig.Builder().setOptInnerOnShow(true).build())
        // Every message built here carries the same MsgID 77, so only isNeedShow differs between
        // the first, the repeated and the marked delivery.
        fun msg(needShow: Int) = Intent().putExtra("payload", """{"title":"Again"}""".toByteArray())
            .putExtra("MsgID", 77L).putExtra("ChannelType", 0).putExtra("transType", 1).putExtra("isNeedShow", needShow)
        val manager = ctx.getSystemService(NotificationManager::class.java)
        val nm = shadowOf(manager)

        YYPushMsgBroadcastReceiver().onReceive(ctx, msg(0))
        // Clearing the first notification leaves the later count to see only what the second and
        // third deliveries post.
        manager.cancelAll()
        YYPushMsgBroadcastReceiver().onReceive(ctx, msg(0))
        // Idling the main looper runs whatever the receiver posted there before the count is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, nm.allNotifications.size)

        // The same id 77 with isNeedShow 1 must post one notification despite the two earlier
        // deliveries.
        YYPushMsgBroadcastReceiver().onReceive(ctx, msg(1))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, nm.allNotifications.size)
    }

    @Test
    fun dispatchedPayloadStaysJsonWhenItsTextHoldsQuotes() {
        val app = RuntimeEnvironment.getApplication()
        // The payload is the string form of a JSON object, so the title's quotes arrive escaped
        // inside the outer message's string.
        val msg = JSONObject().put("msgid", 5L).put("pushid", 6L)
            .put("payload", JSONObject().put("title", "Say \"hi\"").toString())
        PushMsgDispatcher.getInstance().dispatcherNotification(app, "NotificationArrived", "Xiaomi", msg)

        // last takes the most recent broadcast of this type and throws if the dispatch sent none.
        val sent = shadowOf(app).broadcastIntents.last { it.getStringExtra("PushBroadcastType") == "NotificationArrived" }
        val payload = JSONObject(String(sent.getByteArrayExtra("payload")!!))
        assertEquals("Say \"hi\"", payload.getString("title"))
        // pushid 6 was set on the outer message, not in the payload, so the payload read back must
        // carry it too.
        assertEquals(6L, payload.getLong("pushid"))
    }

    @Test
    fun upgradeFromVersion12KeepsStoredMessages() {
        // An in-memory database laid out with the version-12 tables, so the upgrade runs on it and
        // not on the helper's own file.
        val db = SQLiteDatabase.create(null)
        db.execSQL("create table push_msg(id integer primary key autoincrement, msg_id long, msg_body varchar(4096), state long, msgflag bit);")
        db.execSQL("create table push_account_bind_token(account varchar(64));")
        db.execSQL("insert into push_msg(msg_id, state) values(77, 1);")

        // onUpgrade is called directly from 12 to 14 on the given database, and the single row
        // inserted above must still be there.
        PushDBHelper.getInstance(RuntimeEnvironment.getApplication()).onUpgrade(db, 12, 14)

        db.rawQuery("select msg_id from push_msg", null).use { assertEquals(1, it.count) }
    }
}
