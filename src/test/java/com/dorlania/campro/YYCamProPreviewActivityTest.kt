package com.dorlania.campro

import com.dorlania.PcSession
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.protobuf.nano.MessageNano
import com.pelmezo.livesdk.ThunderEngine
import com.pelmezo.livesdk.video.ThunderPreviewView
import com.yy.dorlania.R
import com.yy.miaoyan.auth.domain.pb.nano.Auth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The PC camera preview as the app runs it (DorlaNiaApp behind its install check): the PC's preview
 * notice opens YYCamProPreviewActivity through the app's route table; its button starts the camera
 * preview on the RTC engine stand-in and calls the PC.
 */
@RunWith(RobolectricTestRunner::class)
class YYCamProPreviewActivityTest {

    private val pc = PcSession()

    @Test
    fun pcNoticeOpensThePreviewThatStreamsTheCamera() {
        val app = RuntimeEnvironment.getApplication()
        pc.start()
        Robolectric.buildActivity(FragmentActivity::class.java).setup() // the app in the foreground

        pc.peer.callPreview()
        var opened: android.content.Intent? = null
        pc.await { opened = shadowOf(app).nextStartedActivity; opened != null }
        assertEquals(YYCamProPreviewActivity::class.java.name, opened!!.component!!.className)

        val screen = Robolectric.buildActivity(YYCamProPreviewActivity::class.java, opened).setup()
        val page = screen.get()
        val status = page.findViewById<TextView>(R.id.tv_connect_status)
        assertEquals(PreviewStatus.INIT.connectStatusText, status.text.toString())
        page.findViewById<View>(R.id.main_button).performClick()

        pc.await { pc.peer.lastRequest(Auth.PreviewAppCallReq.CMD_ID) != null }
        val engine = ThunderEngine.getInstance()
        assertTrue(engine.isPreviewing)
        assertEquals("42_android", page.findViewById<ThunderPreviewView>(R.id.thunder_preview).renderingUid)
        assertEquals(1, MessageNano.mergeFrom(Auth.PreviewAppCallReq(), pc.peer.lastRequest(Auth.PreviewAppCallReq.CMD_ID)).code)
        screen.pause().stop().destroy()
    }
}
