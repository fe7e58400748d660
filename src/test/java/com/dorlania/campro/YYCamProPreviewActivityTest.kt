package com.dorlania.campro

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dorlania.campro.notice.YYCamproPreviewNotice
import com.dorlania.pcpeer.StandInPcPeer
import com.dorlania.thunder.IBeautyThunderDelegate
import com.google.protobuf.nano.MessageNano
import com.pelmezo.livesdk.ThunderEngine
import com.renvaza.Code
import com.renvaza.Hydra
import com.renvaza.Token
import com.pelmezo.livesdk.video.ThunderPreviewView
import com.yy.dorlania.R
import com.yy.miaoyan.auth.domain.pb.nano.Auth
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.util.AllowPrivacyUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The PC camera preview as the app runs it (DorlaNiaApp behind its install check): the PC's preview
 * notice opens YYCamProPreviewActivity through the app's route table; its button starts the camera
 * preview on the RTC engine stand-in and calls the PC.
 */
@RunWith(RobolectricTestRunner::class)
class YYCamProPreviewActivityTest {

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
    fun pcNoticeOpensThePreviewThatStreamsTheCamera() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*IBeautyThunderDelegate.requiredPermissions)
        peer = StandInPcPeer.install()
        if (!AllowPrivacyUtil.isPrivacyAllowed()) AllowPrivacyUtil.allowPrivacy() // the splash's consent starts Hydra and the notices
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
        Robolectric.buildActivity(FragmentActivity::class.java).setup() // the app in the foreground

        peer.callPreview()
        var opened: android.content.Intent? = null
        await { opened = shadowOf(app).nextStartedActivity; opened != null }
        assertEquals(YYCamProPreviewActivity::class.java.name, opened!!.component!!.className)

        val screen = Robolectric.buildActivity(YYCamProPreviewActivity::class.java, opened).setup()
        val page = screen.get()
        val status = page.findViewById<TextView>(R.id.tv_connect_status)
        assertEquals(PreviewStatus.INIT.connectStatusText, status.text.toString())
        page.findViewById<View>(R.id.main_button).performClick()

        await { peer.lastRequest(Auth.PreviewAppCallReq.CMD_ID) != null }
        val engine = ThunderEngine.getInstance()
        assertTrue(engine.isPreviewing)
        assertEquals("42_android", page.findViewById<ThunderPreviewView>(R.id.thunder_preview).renderingUid)
        assertEquals(1, MessageNano.mergeFrom(Auth.PreviewAppCallReq(), peer.lastRequest(Auth.PreviewAppCallReq.CMD_ID)).code)
        screen.pause().stop().destroy()
    }
}
