package com.cyvonor.feedback

import android.app.Application
import android.content.Intent
import android.os.Environment
import com.cyvonor.feedback.impl.IFeedBackReportService
import com.yy.pushext.FeedbackHandleProxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowStatFs
import stubs.feedback.FeedbackServer
import tv.athena.core.axis.Axis
import tv.athena.filetransfer.impl.service.FileTransferProcess
import tv.athena.util.RuntimeInfo
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The "feedbackLog" push: the feedback report service (as HomeUICallbackOnCreateTask starts it)
 * fetches the log tasks the stand-in server ordered, uploads the asked log through the file
 * transfer service and reports the task done.
 */
// The JDK's TLS reads the stand-in server's certificate from javax.net.ssl.trustStore.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner::class)
class FeedbackLogTaskTest {
    private lateinit var server: FeedbackServer
    private lateinit var host: String
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = FeedbackServer()
        host = server.start()
        System.setProperty("javax.net.ssl.trustStore", server.trustStore().absolutePath)
        System.setProperty("javax.net.ssl.trustStorePassword", FeedbackServer.PASSWORD)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        RuntimeInfo.withAppContext(app)
        // Robolectric's StatFs reports no free space unless told: the log zip needs room on the card.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000)
        // Robolectric starts no bound service itself: it hands the file-transfer service's binder
        // to the intent that ClientMessageManager binds with.
        val bind = Intent(app, FileTransferProcess::class.java)
            .setAction("tv.athena.filetransfer.impl.service.FileTransferProcess")
            .addCategory(Intent.CATEGORY_DEFAULT)
        val transfer = Robolectric.setupService(FileTransferProcess::class.java).onBind(bind)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.component, transfer)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun feedbackLogPushUploadsTheOrderedLogsAndReportsTheTaskDone() {
        val uid = 1234L
        val log = File(app.filesDir, "ordered.log").apply { writeText("a line the server asked for\n") }
        server.orderTask(uid, """{"taskId":7,"uid":$uid,"appId":"fb","taskName":"logs","taskStatus":1,"fileUrls":"${log.path}"}""")
        val service = Axis.getService(IFeedBackReportService::class.java)!!
        service.init(app, FeedBackConfig(true, "fb", uid, "official", "hdid", host, FeedBackHttpImpl()))
        service.setFeedbackListener(uid)

        FeedbackHandleProxy.Instance.handleMsg("somethingElse")
        FeedbackHandleProxy.Instance.handleMsg("feedbackLog")

        val end = System.currentTimeMillis() + 20_000
        while (server.statuses().isEmpty() && System.currentTimeMillis() < end) {
            // The log flush waits on main-looper timers (500 ms, 3 s), so the clock moves on too.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        assertEquals(1, server.uploads().size)
        assertTrue(server.uploads()[0].zipEntries.toString(), server.uploads()[0].zipEntries.any { it.contains("ordered") })
        assertEquals("7", server.statuses()[0]["taskId"])
        assertEquals("3", server.statuses()[0]["taskStatus"])
    }
}
