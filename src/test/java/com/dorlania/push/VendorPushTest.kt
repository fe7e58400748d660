package com.dorlania.push

import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Looper
import android.util.Base64
import com.duowan.companion.webview.method.data.PushMsg
import com.hihonor.push.sdk.HonorMessageService
import com.huawei.hms.push.HmsMessageService
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import com.yy.dorlania.awaitAppStart
import com.yy.dorlania.scheme.SchemeLaunchActivity
import com.yy.mobile.util.AllowPrivacyUtil
import com.yy.pushsvc.CommonHelper
import com.yy.pushsvc.NetworkChangeReceiver
import com.yy.pushsvc.http.PushHostCreator
import com.yy.pushsvc.impl.PushHonorActivity
import com.yy.pushsvc.impl.PushOppoActivity
import com.yy.pushsvc.impl.PushXiaomiActivity
import com.yy.pushsvc.keeplive.activity.AppWakeupActivity
import com.yy.pushsvc.services.PushHonorMsgService
import com.yy.pushsvc.thirdparty.PushHuaweiPushReceiver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowBuild
import stubs.push.PushServer

/**
 * On a phone whose maker runs its own push service, that service hands the app's declared receivers and services a
 * token, a pass-through message and a notification tap (and opens the click pages its notifications name): each
 * reaches the push SDK's dispatcher, which binds the token at the push server, shows the message, and on the tap
 * opens the app with the message's link.
 */
@ConscryptMode(ConscryptMode.Mode.OFF) // the push SDK's TLS takes the push server's certificate from the JDK's trust store
@RunWith(RobolectricTestRunner::class)
class VendorPushTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun broadcast(intent: Intent) {
        app.sendBroadcast(intent.setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The maker's service starts the service that the app's manifest declares for its action. */
    private fun <T : Service> start(type: Class<T>, intent: Intent) {
        assertEquals(type.name, app.packageManager.resolveService(intent.setPackage(app.packageName), 0)!!.serviceInfo.name)
        Robolectric.buildService(type, intent).create().startCommand(0, 1)
    }

    /** The push SDK's message (as its server sends it) whose payload the app shows, with a link for the tap. */
    private fun message(id: Int, title: String) = JSONObject().put("msgid", id).put("pushid", id).put("transType", 2)
        .put("payload", JSONObject().put("title", title).put("desc", "from $title").put("skiplink", "dorlania://home?from=$title").toString())

    private fun mi(content: JSONObject, passThrough: Int) = MiPushMessage().apply { this.content = content.toString(); this.passThrough = passThrough }

    /** The tap reached the dispatcher: its click opens the app, which keeps the message's link for the page. */
    private fun assertTapOpensTheApp(title: String) {
        val click = await { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component == null } }
        assertEquals(YYPushMsgActivityReceiver::class.java.name, app.packageManager.resolveActivity(click!!, 0)!!.activityInfo.name)
        Robolectric.buildActivity(YYPushMsgActivityReceiver::class.java, click).create()
        assertNotNull(await { generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == SchemeLaunchActivity::class.java.name } })
        assertEquals("dorlania://home?from=$title", JSONObject(PushMsg.getStoredPushList().last()).getString("skiplink"))
    }

    @Test
    fun eachMakersTokenMessageAndTapReachThePushSdk() {
        val server = PushServer()
        PushHostCreator.setReportHost(server.startReports())
        server.trustedByTheJdk()
        ShadowBuild.setManufacturer("HONOR") // the SDK binds a maker's token on a phone with a maker's push only
        awaitAppStart()
        AllowPrivacyUtil.allowPrivacy() // the push SDK starts
        await { CommonHelper.getOptClickFromSvc(app).takeIf { it } }
        // its start, on its own pool, is done once it listens for the network: a token handed in before that races the
        // start's read of the stored token, which it files under the phone's maker
        await { shadowOf(app).registeredReceivers.firstOrNull { it.broadcastReceiver is NetworkChangeReceiver } }

        broadcast(Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).putExtra(PushMessageReceiver.KEY_COMMAND,
            MiPushCommandMessage().apply { command = "register"; commandArguments = arrayListOf("mi-token") }))
        start(PushHuaweiPushReceiver::class.java, Intent(HmsMessageService.ACTION).putExtra("message_type", "new_token").putExtra("device_token", "hms-token"))
        broadcast(Intent(OpenClientPushMessageReceiver.ACTION).putExtra("reg_id", "vivo-token"))
        start(PushHonorMsgService::class.java, Intent(HonorMessageService.ACTION).putExtra("push_token", "honor-token"))
        // the SDK's type codes: 1 Xiaomi, 2 Huawei, 64 vivo, 89 Honor
        assertEquals(listOf("mi-token", "hms-token", "vivo-token", "honor-token"), listOf(1, 2, 64, 89).map { server.awaitBound(it, 15_000) })

        broadcast(Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).putExtra(PushMessageReceiver.KEY_MESSAGE, mi(message(1, "Mi"), 1)))
        start(PushHuaweiPushReceiver::class.java, Intent(HmsMessageService.ACTION).putExtra("message_type", "received_message")
            .putExtra("data", message(2, "Hms").toString()))
        start(PushHonorMsgService::class.java, Intent(HonorMessageService.ACTION).putExtra("msg_id", 3L).putExtra("data", message(3, "Honor").toString()))
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        for (title in listOf("Mi", "Hms", "Honor")) {
            assertNotNull(title, await { nm.allNotifications.firstOrNull { shadowOf(it).contentTitle?.toString() == title } })
        }

        broadcast(Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).putExtra(PushMessageReceiver.KEY_MESSAGE, mi(message(4, "MiTap"), 0)))
        assertTapOpensTheApp("MiTap")
        val vivo = message(5, "VivoTap")
        broadcast(Intent(OpenClientPushMessageReceiver.ACTION).putExtra("notification_message", UPSNotificationMessage().apply {
            params = mapOf("msgid" to "5", "pushid" to "5", "payload" to vivo.getString("payload")) }))
        assertTapOpensTheApp("VivoTap")
        Robolectric.buildActivity(PushXiaomiActivity::class.java, Intent().putExtra("key_message", mi(message(6, "MiPage"), 0))).create()
        assertTapOpensTheApp("MiPage")
        val honor = message(7, "HonorPage").getString("payload").toByteArray()
        Robolectric.buildActivity(PushHonorActivity::class.java, Intent().putExtra("msgid", "7").putExtra("pushid", "7")
            .putExtra("body", Base64.encodeToString(honor, Base64.DEFAULT))).create()
        assertTapOpensTheApp("HonorPage")
        Robolectric.buildActivity(AppWakeupActivity::class.java, Intent().putExtra("KEY_FROM_CHANNEL", "HONOR")
            .putExtra("KEY_CLICK_PARMAS", message(8, "Wakeup").toString().toByteArray())).create()
        assertTapOpensTheApp("Wakeup")
        ShadowBuild.setManufacturer("OPPO") // HeyTap's click page works on the maker's phones
        Robolectric.buildActivity(PushOppoActivity::class.java, Intent().putExtra("msgid", "9").putExtra("pushid", "9")
            .putExtra("payload", message(9, "OppoPage").getString("payload"))).setup()
        assertTapOpensTheApp("OppoPage")
    }
}
