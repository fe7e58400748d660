package com.dorlania.rtc

import android.os.Looper
import com.dorlania.campro.CamproPreviewRepository
import com.dorlania.pcpeer.StandInPcPeer
import com.dorlania.repo.PCRemoteDataTransmissionUtils
import com.duowan.basesdk.live.ILiveCore
import com.duowan.basesdk.live.ILiveEvent
import com.duowan.basesdk.live.LiveStatus
import com.duowan.basesdk.live.PcStatusChangeInfo
import com.google.protobuf.nano.MessageNano
import com.renvaza.Code
import com.renvaza.Hydra
import com.renvaza.Token
import com.yy.dorlania.appid.BeautyTestAppId
import com.yy.miaoyan.auth.domain.pb.nano.Auth
import com.yy.mobile.baseapi.AppId
import com.yy.mobile.hydradelegate.init.HydraChannelParams
import com.yy.mobile.hydradelegate.init.HydraDelegate
import com.yy.mobile.hydradelegate.init.HydraInitParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The PC call and the PC signalling as the PC drives them over the Hydra channel (stand-in PC peer),
 * with Hydra set up as the app's start does (test environment).
 */
@RunWith(RobolectricTestRunner::class)
class PcCallTest {

    /**
     * Replaced by every connect(); tests both drive the PC side through it and read the requests
     * it received.
     */
    private lateinit var peer: StandInPcPeer

    /**
     * Polls up to 1500 times. Each round advances the main looper by 10 ms of virtual time and
     * sleeps 10 ms of real time so background threads can progress, giving roughly 15 s at most.
     * The final assert makes a timeout fail the test instead of returning quietly.
     */
    private fun await(done: () -> Boolean) {
        repeat(1500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    @Before
    fun connect() {
        AppId.setAppId(BeautyTestAppId())
        HydraDelegate.init(
            RuntimeEnvironment.getApplication(),
            HydraInitParams(1, 0, "app", true, "", "1.0", HydraChannelParams(2024), true)
        )
        peer = StandInPcPeer.install()
        var loggedIn = false
        // onFailed leaves loggedIn false, so a failed login surfaces only as await's assertion
        // failing after the timeout.
        Hydra.login(7, Token(10, "Anonymous".toByteArray(), "", "dev"), object : Hydra.Completion {
            override fun onSuccess() { loggedIn = true }
            override fun onFailed(code: Code?) {}
        })
        await { loggedIn }
    }

    private fun startLive(): ILiveCore {
        val live: ILiveCore = LiveService()
        live.initialize()
        // Returns only after the peer has recorded initialize()'s ModeQueryReq, so the invitations
        // the tests send come after that query.
        await { peer.requestIds().contains(Auth.ModeQueryReq.CMD_ID) }
        return live
    }

    /**
     * Decodes the bytes of the newest AppCallReq the peer received; the tests expect 1 after an
     * accept and 2 after a reject.
     */
    private fun lastAppCallCode(): Int =
        MessageNano.mergeFrom(Auth.AppCallReq(), peer.lastRequest(Auth.AppCallReq.CMD_ID)).code

    /** An invitation makes the call INVITED, accepting answers the PC, the PC's hang-up ends it. */
    @Test
    fun invitationAcceptHangUpReturnsToIdle() {
        val live = startLive()
        // Counts onLiveEnded calls; after the PC's hang-up exactly one is expected.
        var ended = 0
        live.addEventListener(object : ILiveEvent {
            override fun onPcStatusChanged(pcStatusChangeInfo: PcStatusChangeInfo) {}
            override fun onMicStateChanged(isOpen: Boolean) {}
            override fun onLiveStarted() {}
            override fun onLiveEnded() { ended++ }
        })

        peer.invite("https://img.example/a.png", "3.9")
        await { live.isInvited() }

        // Here clearState() accepts the invitation: an AppCallReq with code 1 must follow and the
        // call must be living.
        live.clearState()
        await { peer.lastRequest(Auth.AppCallReq.CMD_ID) != null }
        assertEquals(1, lastAppCallCode())
        assertTrue(live.isLiving())

        peer.hangUp()
        await { live.getStatus() == LiveStatus.STATUE_UNKNOWN }
        assertEquals(1, ended)
    }

    /** A second invitation during a call leaves it living; rejecting an invitation answers 2 and idles. */
    @Test
    fun inviteDuringCallKeepsItAndRejectIdles() {
        val live = startLive()
        peer.invite("a", "3.9")
        await { live.isInvited() }
        live.clearState()
        peer.invite("b", "3.9")
        // The count stays at 1, so the second invitation sends no new answer; the 100 ms sleep
        // leaves room for a late status change before checking.
        await { peer.requestIds().count { it == Auth.AppCallReq.CMD_ID } == 1 }
        Thread.sleep(100)
        assertTrue(live.isLiving())

        // stopLive() sends the second AppCallReq and cancelInvite() sends the third, which carries
        // reject code 2.
        live.stopLive()
        await { peer.requestIds().count { it == Auth.AppCallReq.CMD_ID } == 2 }
        peer.invite("c", "3.9")
        await { live.isInvited() }
        live.cancelInvite()
        await { peer.requestIds().count { it == Auth.AppCallReq.CMD_ID } == 3 }
        assertEquals(2, lastAppCallCode())
        assertEquals(LiveStatus.STATUE_UNKNOWN, live.getStatus())
    }

    /** The beauty type change and the preview call reach the PC, which answers them. */
    @Test
    fun beautyParamAndPreviewCallReachThePc() {
        var sent: Boolean? = null
        var called: Boolean? = null
        // Both calls run in order on an IO thread. Waiting for called is enough, because sent is
        // assigned before called.
        CoroutineScope(Dispatchers.IO).launch {
            sent = PCRemoteDataTransmissionUtils.changeBeautyParam("2")
            called = CamproPreviewRepository().notifyPc(1)
        }
        await { called != null }
        assertEquals(true, sent)
        assertEquals(true, called)
        val data = MessageNano.mergeFrom(Auth.DataTransmissionReq(), peer.lastRequest(Auth.DataTransmissionReq.CMD_ID))
        // The beauty change travels as DataTransmissionReq code 16 with a JSON message holding
        // beautyParam "2"; notifyPc(1) arrives as PreviewAppCallReq code 1.
        assertEquals(16, data.code)
        assertEquals("2", JSONObject(data.message).getString("beautyParam"))
        assertEquals(1, MessageNano.mergeFrom(Auth.PreviewAppCallReq(), peer.lastRequest(Auth.PreviewAppCallReq.CMD_ID)).code)
    }
}
