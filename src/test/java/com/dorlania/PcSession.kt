package com.dorlania

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dorlania.campro.notice.YYCamproPreviewNotice
import com.dorlania.pcpeer.StandInPcPeer
import com.dorlania.rtc.RtcVideoActivity
import com.dorlania.thunder.IBeautyThunderDelegate
import com.duowan.basesdk.live.ILiveCore
import com.duowan.companion.webview.method.ui.GotoMethods
import com.renvaza.Code
import com.renvaza.Hydra
import com.renvaza.Token
import com.yy.dorlania.R
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.luoxi.framework.service.CoreFactory
import com.yy.mobile.util.AllowPrivacyUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * The app's side of a PC session as the PC screens' tests begin it: consent given, user 42 signed in
 * and online on Hydra, the app's return-to-app check done, the stand-in PC peer on the line.
 */
class PcSession {
    lateinit var peer: StandInPcPeer
    private var loginCode: Code? = null

    fun await(done: () -> Boolean) {
        repeat(1500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        assertTrue("PC peer got ${peer.requestIds()}, hydra ${Hydra.getState()}, login $loginCode", done())
    }

    fun start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*IBeautyThunderDelegate.requiredPermissions)
        peer = StandInPcPeer.install()
        if (!AllowPrivacyUtil.isPrivacyAllowed()) AllowPrivacyUtil.allowPrivacy() // the splash's consent starts Hydra, LiveService and the notices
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
    }

    /** The PC invites (manual mode), and its link opens the call page through the app's route table; returns once its accept button is enabled. */
    fun openInvitedCall(): ActivityController<RtcVideoActivity> {
        peer.invite("https://img.example/pc.png", "3.9")
        await { CoreFactory.getService(ILiveCore::class.java).isInvited() }
        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        GotoMethods().invoke("""{"uri":"dorlania://Beauty/VideoChat?mode=manual&clientVersion=3.9"}""", home, null, null)
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(RtcVideoActivity::class.java.name, opened.component!!.className)
        val screen = Robolectric.buildActivity(RtcVideoActivity::class.java, opened).setup()
        await { screen.get().findViewById<View>(R.id.call_inviting_agree).isEnabled }
        return screen
    }
}
