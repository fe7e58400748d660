package com.dorlania.rtc

import com.dorlania.PcSession
import com.dorlania.rtc.view.CallInvitingView
import android.view.View
import android.view.ViewGroup
import com.duowan.basesdk.live.ILiveCore
import com.duowan.basesdk.live.LiveStatus
import com.google.protobuf.nano.MessageNano
import com.pelmezo.livesdk.ThunderEngine
import com.pelmezo.livesdk.video.ThunderPlayerView
import com.pelmezo.livesdk.video.ThunderPreviewView
import com.yy.dorlania.R
import com.yy.luoxi.framework.service.CoreFactory
import com.yy.miaoyan.auth.domain.pb.nano.Auth
import com.yy.mobile.util.DensityUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import kotlin.math.max

/**
 * The PC video call as the app runs it (DorlaNiaApp behind its install check): the PC's invitation
 * reaches LiveService, the page's link opens RtcVideoActivity through the app's route table, accepting
 * joins the user's room on the RTC engine stand-in and answers the PC, the mic, speaker, camera and flip
 * buttons reach the engine (the layout labels the ids as the code wires them), and hang-up closes the
 * call on the PC side and returns LiveService to idle.
 */
@RunWith(RobolectricTestRunner::class)
class RtcVideoActivityTest {

    private val pc = PcSession()

    @Test
    fun invitedCallJoinsTheRoomAndHangsUp() {
        val app = RuntimeEnvironment.getApplication()
        pc.start()
        val live = CoreFactory.getService(ILiveCore::class.java)

        val screen = pc.openInvitedCall()
        val call = screen.get()
        val agree = call.findViewById<View>(R.id.call_inviting_agree)
        val engine = ThunderEngine.getInstance()
        assertTrue(engine.isPreviewing)
        agree.performClick()
        pc.await { live.getStatus() == LiveStatus.STATUE_LIVING && engine.isAudioPublishing }
        assertEquals("42", engine.room)
        assertEquals("42_android", call.findViewById<ThunderPreviewView>(R.id.thunder_preview).renderingUid)
        assertEquals("42_pc", call.findViewById<ThunderPlayerView>(R.id.thunder_player).renderingUid)
        fun lastAnswer() = MessageNano.mergeFrom(Auth.AppCallReq(), pc.peer.lastRequest(Auth.AppCallReq.CMD_ID)).code
        pc.await { pc.peer.lastRequest(Auth.AppCallReq.CMD_ID) != null }
        assertEquals(1, lastAnswer())

        call.findViewById<View>(R.id.calling_operate_mic).performClick()
        pc.await { !engine.isAudioPublishing }
        call.findViewById<View>(R.id.calling_operate_speaker).performClick()
        pc.await { !engine.isLoudspeakerEnabled }
        val camera = call.findViewById<View>(R.id.calling_operate_camera)
        camera.performClick()
        pc.await { camera.isSelected && !engine.isPreviewing && !engine.isVideoPublishing }
        camera.performClick()
        pc.await { engine.isPreviewing && engine.isVideoPublishing }
        val front = engine.isFrontCamera
        call.findViewById<View>(R.id.calling_operate_hang_up).performClick() // the flip button (翻转)
        pc.await { engine.isFrontCamera != front }
        call.findViewById<View>(R.id.calling_operate_minimize).performClick() // the hang-up button (挂断)
        pc.await { call.isFinishing && pc.peer.requestIds().count { it == Auth.AppCallReq.CMD_ID } == 2 }
        assertEquals(3, lastAnswer())
        assertEquals(LiveStatus.STATUE_UNKNOWN, live.getStatus())
        screen.pause().stop().destroy()
        assertFalse(engine.isPreviewing)
        assertEquals(null, engine.room)
    }

    /** The auto layout shown after the manual one takes its place: the manual one hides and the auto one's accept answers. */
    @Test
    fun autoLayoutAfterTheManualOneTakesItsPlace() {
        pc.start()
        val live = CoreFactory.getService(ILiveCore::class.java)
        val screen = pc.openInvitedCall()
        val inviting = screen.get().findViewById<CallInvitingView>(R.id.calling_inviting_view)
        val manualAgree = inviting.findViewById<View>(R.id.call_inviting_agree)
        inviting.showCallingState(true, null)
        assertFalse(manualAgree.isShown)
        val auto = inviting.findViewById<View>(R.id.call_inviting_auto_title).parent as View
        auto.findViewById<View>(R.id.call_inviting_agree).performClick()
        pc.await { live.getStatus() == LiveStatus.STATUE_LIVING }
        screen.pause().stop().destroy()
    }

    /** On a screen wider than 9:16 the bottom mask is 400/1280 of the screen's height, at least 280dp. */
    @Test
    @Config(qualifiers = "w1000dp-h1200dp")
    fun bottomMaskOnAWideScreenFollowsItsHeight() {
        pc.start()
        val screen = pc.openInvitedCall()
        val call = screen.get()
        val root = call.findViewById<View>(R.id.root_container)
        val mask = call.findViewById<View>(R.id.live_bottom_mask)
        pc.await { root.height > 0 }
        assertEquals(max((400f * root.height / 1280f).toInt(), DensityUtils.dpToPx(280f)), mask.layoutParams.height)
        screen.pause().stop().destroy()
    }

    /** On a screen narrower than 9:16 the call buttons keep their own height, not the bottom mask's. */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun callButtonsOnANarrowScreenKeepTheirHeight() {
        pc.start()
        val screen = pc.openInvitedCall()
        val call = screen.get()
        val root = call.findViewById<View>(R.id.root_container)
        pc.await { root.height > 0 }
        val buttons = call.findViewById<View>(R.id.calling_operate_view)
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, buttons.layoutParams.height)
        screen.pause().stop().destroy()
    }
}
