package com.dorlania.rtc

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dorlania.campro.notice.YYCamproPreviewNotice
import com.dorlania.pcpeer.StandInPcPeer
import com.dorlania.thunder.IBeautyThunderDelegate
import com.duowan.basesdk.live.ILiveCore
import com.duowan.basesdk.live.LiveStatus
import com.duowan.companion.webview.method.ui.GotoMethods
import com.google.protobuf.nano.MessageNano
import com.pelmezo.livesdk.ThunderEngine
import com.renvaza.Code
import com.renvaza.Hydra
import com.renvaza.Token
import com.pelmezo.livesdk.video.ThunderPlayerView
import com.pelmezo.livesdk.video.ThunderPreviewView
import com.yy.dorlania.R
import com.yy.luoxi.framework.service.CoreFactory
import com.yy.miaoyan.auth.domain.pb.nano.Auth
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.util.AllowPrivacyUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The PC video call as the app runs it (DorlaNiaApp behind its install check): the PC's invitation
 * reaches LiveService, the page's link opens RtcVideoActivity through the app's route table, accepting
 * joins the user's room on the RTC engine stand-in and answers the PC, the mic button stops the audio
 * the engine publishes, and hang-up closes the call on the PC side and returns LiveService to idle.
 */
@RunWith(RobolectricTestRunner::class)
class RtcVideoActivityTest {

    private lateinit var peer: StandInPcPeer
    private var loginCode: Code? = null

    private fun await(done: () -> Boolean) {
        repeat(500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        assertTrue("PC peer got ${peer.requestIds()}, hydra ${Hydra.getState()}, login $loginCode", done())
    }

    @Test
    fun invitedCallJoinsTheRoomAndHangsUp() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*IBeautyThunderDelegate.requiredPermissions)
        peer = StandInPcPeer.install()
        if (!AllowPrivacyUtil.isPrivacyAllowed()) AllowPrivacyUtil.allowPrivacy() // the splash's consent starts Hydra and LiveService
        shadowOf(Looper.getMainLooper()).idle()
        LoginUtil.getLoginUidFlow().value = 42L // the signed-in user, as LoginImpl mirrors it
        var online = false // and its Hydra login, as HydraManager does it after the sign-in
        Hydra.login(42, Token(10, "otp".toByteArray(), "", "dev"), object : Hydra.Completion {
            override fun onSuccess() { online = true }
            override fun onFailed(code: Code?) { loginCode = code }
        })
        await { online }
        var checked: Boolean? = null // the app's check on return to it (nothing pending at the PC)
        CoroutineScope(Dispatchers.IO).launch { checked = YYCamproPreviewNotice.checkHasPreview("backToApp") }
        await { checked == true }
        val live = CoreFactory.getService(ILiveCore::class.java)

        peer.invite("https://img.example/pc.png", "3.9")
        await { live.isInvited() }
        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        GotoMethods().invoke("""{"uri":"dorlania://Beauty/VideoChat?mode=manual&clientVersion=3.9"}""", home, null, null)
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(RtcVideoActivity::class.java.name, opened.component!!.className)

        val screen = Robolectric.buildActivity(RtcVideoActivity::class.java, opened).setup()
        val call = screen.get()
        val agree = call.findViewById<View>(R.id.call_inviting_agree)
        await { agree.isEnabled }
        val engine = ThunderEngine.getInstance()
        assertTrue(engine.isPreviewing)
        agree.performClick()
        await { live.getStatus() == LiveStatus.STATUE_LIVING && engine.isAudioPublishing }
        assertEquals("42", engine.room)
        assertEquals("42_android", call.findViewById<ThunderPreviewView>(R.id.thunder_preview).renderingUid)
        assertEquals("42_pc", call.findViewById<ThunderPlayerView>(R.id.thunder_player).renderingUid)
        fun lastAnswer() = MessageNano.mergeFrom(Auth.AppCallReq(), peer.lastRequest(Auth.AppCallReq.CMD_ID)).code
        await { peer.lastRequest(Auth.AppCallReq.CMD_ID) != null }
        assertEquals(1, lastAnswer())

        call.findViewById<View>(R.id.calling_operate_mic).performClick()
        await { !engine.isAudioPublishing }
        call.findViewById<View>(R.id.calling_operate_minimize).performClick() // the hang-up button
        await { call.isFinishing && peer.requestIds().count { it == Auth.AppCallReq.CMD_ID } == 2 }
        assertEquals(3, lastAnswer())
        assertEquals(LiveStatus.STATUE_UNKNOWN, live.getStatus())
        screen.pause().stop().destroy()
        assertFalse(engine.isPreviewing)
        assertEquals(null, engine.room)
    }
}
