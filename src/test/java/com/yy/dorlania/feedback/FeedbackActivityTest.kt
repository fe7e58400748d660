package com.yy.dorlania.feedback

import android.app.Application
import android.view.View
import android.widget.EditText
import com.yy.dorlania.R
import com.cyvonor.feedback.FeedbackTestServer
import com.yy.dorlania.awaitAppStart
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref
import java.util.concurrent.TimeUnit
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowLooper
import tv.athena.core.axis.Axis
import tv.athena.klog.api.ILogService

/**
 * The feedback screen: the text a user types is sent with the app's logs, zipped, to the feedback server (the debug
 * domain setting points FEEDBACK_SDK at the stand-in) through the file-transfer service.
 */
// The JDK's TLS reads the stand-in server's certificate from javax.net.ssl.trustStore.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = FeedbackTestServer.start()

        @AfterClass
        @JvmStatic
        fun stopServer() = FeedbackTestServer.server.stop()
    }

    private val server get() = FeedbackTestServer.server
    private val host get() = FeedbackTestServer.host

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun typedFeedbackReachesTheServerWithTheLogs() {
        awaitAppStart()
        BasicConfig.getInstance().setDebuggable(true)
        CommonPref.getInstance().putString("PREF_DOMAIN_FEEDBACK_SDK", host)
        FeedbackTestServer.bindFileTransfer(app)
        MLog.logInfo("FeedbackActivityTest", "a line the user's feedback should carry")

        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.et_feedback).setText("the filter looks pale")
        screen.findViewById<View>(R.id.btn_submit_feedback).performClick()

        val end = System.currentTimeMillis() + 60_000
        while (server.uploads().isEmpty() && System.currentTimeMillis() < end) {
            // The log flush waits on main-looper timers, so the clock moves on too.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        val upload = server.uploads().single()
        assertTrue(upload.nyy, upload.nyy.contains("the filter looks pale"))
        val logs = Axis.getService(ILogService::class.java)!!.fileLogList()!!.map { it.name }
        assertTrue("${upload.zipEntries} / $logs", upload.zipEntries.any { entry -> logs.any { entry.endsWith(it) } })
    }
}
