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
import org.robolectric.android.controller.ActivityController

/**
 * The PC camera preview as the app runs it (DorlaNiaApp behind its install check): the PC's preview
 * notice opens YYCamProPreviewActivity through the app's route table; its button starts the camera
 * preview on the RTC engine stand-in and calls the PC; the PC's outcome sets the page's status.
 */
@RunWith(RobolectricTestRunner::class)
class YYCamProPreviewActivityTest {

    private val pc = PcSession()

    private fun status(page: YYCamProPreviewActivity) = page.findViewById<TextView>(R.id.tv_connect_status).text.toString()

    /** Opens the page from the PC's notice, presses its button and waits until it shows CONNECTING. */
    private fun connect(): ActivityController<YYCamProPreviewActivity> {
        val app = RuntimeEnvironment.getApplication()
        pc.start()
        Robolectric.buildActivity(FragmentActivity::class.java).setup() // the app in the foreground

        pc.peer.callPreview()
        var opened: android.content.Intent? = null
        pc.await { opened = shadowOf(app).nextStartedActivity; opened != null }
        assertEquals(YYCamProPreviewActivity::class.java.name, opened!!.component!!.className)

        val screen = Robolectric.buildActivity(YYCamProPreviewActivity::class.java, opened).setup()
        val page = screen.get()
        assertEquals(PreviewStatus.INIT.connectStatusText, status(page))
        page.findViewById<View>(R.id.main_button).performClick()

        pc.await { pc.peer.lastRequest(Auth.PreviewAppCallReq.CMD_ID) != null }
        assertTrue(ThunderEngine.getInstance().isPreviewing)
        assertEquals("42_android", page.findViewById<ThunderPreviewView>(R.id.thunder_preview).renderingUid)
        assertEquals(1, MessageNano.mergeFrom(Auth.PreviewAppCallReq(), pc.peer.lastRequest(Auth.PreviewAppCallReq.CMD_ID)).code)
        pc.await { status(page) == PreviewStatus.CONNECTING.connectStatusText }
        return screen
    }

    @Test
    fun pcNoticeOpensThePreviewThatStreamsTheCamera() {
        val screen = connect()
        val page = screen.get()
        pc.peer.previewOutcome()
        pc.await { page.findViewById<View>(R.id.video_container).visibility == View.VISIBLE }
        assertEquals(View.GONE, page.findViewById<View>(R.id.connect_status_container).visibility)

        pc.peer.heartbeatTimeout() // the PC is gone: the preview ends
        pc.await { page.isFinishing }
        screen.pause().stop().destroy()
    }

    @Test
    fun refusingPcFailsThePreview() {
        val screen = connect()
        val page = screen.get()
        pc.peer.setRefusePreview(true)
        pc.peer.previewOutcome()
        pc.await { status(page) == PreviewStatus.FAIL.connectStatusText }
        assertEquals(View.GONE, page.findViewById<View>(R.id.main_button).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.fail_tips_container).visibility)
        screen.pause().stop().destroy()
    }
}
