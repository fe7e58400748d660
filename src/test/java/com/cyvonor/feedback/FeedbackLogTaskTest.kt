package com.cyvonor.feedback

import android.app.Application
import android.net.Uri
import android.provider.OpenableColumns
import com.cyvonor.feedback.impl.IFeedBackReportService
import com.yy.pushsvc.dispatch.PushMsgDispatcher
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowLooper
import tv.athena.core.axis.Axis
import tv.athena.feedback.api.IFeedbackService
import tv.athena.feedback.hide.FeedbackImpl
import tv.athena.feedback.hide.logupload.ImageUtils
import tv.athena.feedback.hide.logflush.LogFlushTask
import tv.athena.util.RuntimeInfo
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import kotlin.random.Random

/**
 * The "feedbackLog" push: the feedback report service (as HomeUICallbackOnCreateTask starts it)
 * fetches the log tasks the stand-in server ordered, uploads the asked log through the file
 * transfer service and reports the task done.
 */
// The JDK's TLS reads the stand-in server's certificate from javax.net.ssl.trustStore.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner::class)
// The stand-in server keeps every upload and status of the class: the first case reads the first ones.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class FeedbackLogTaskTest {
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

    @Before
    fun setUp() {
        RuntimeInfo.withAppContext(app)
        FeedbackTestServer.bindFileTransfer(app)
    }

    /** The server orders task [taskId] of [uid] for the logs [paths]; the report service starts and listens for [uid]. */
    private fun orderLogs(uid: Long, taskId: Int, paths: String) {
        server.orderTask(uid, """{"taskId":$taskId,"uid":$uid,"appId":"fb","taskName":"logs","taskStatus":1,"fileUrls":"$paths"}""")
        val service = Axis.getService(IFeedBackReportService::class.java)!!
        service.init(app, FeedBackConfig(true, "fb", uid, "official", "hdid", host, FeedBackHttpImpl()))
        service.setFeedbackListener(uid)
    }

    /** A pass-through push, as a phone maker's push service hands it to the push SDK's dispatcher. */
    private fun push(msgId: Long, event: String) = PushMsgDispatcher.getInstance().dispactherMsg(app, "HUAWEI",
        JSONObject().put("msgid", msgId).put("payload", JSONObject().put("midsDispatchEvent", event).toString()))

    /** Waits (60 s at most) for task [taskId]'s status to reach the server. */
    private fun awaitStatus(taskId: Int) {
        val end = System.currentTimeMillis() + 60_000
        while (server.statuses().none { it["taskId"] == "$taskId" } && System.currentTimeMillis() < end) {
            // The log flush waits on main-looper timers (500 ms, 3 s), so the clock moves on too.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    @Test
    fun feedbackLogPushUploadsTheOrderedLogsAndReportsTheTaskDone() {
        val uid = 1234L
        val log = File(app.filesDir, "ordered.log").apply { writeText("a line the server asked for\n") }
        orderLogs(uid, 7, log.path)
        push(31, "somethingElse")
        push(32, "feedbackLog")

        awaitStatus(7)
        assertEquals(1, server.uploads().size)
        assertTrue(server.uploads()[0].zipEntries.toString(), server.uploads()[0].zipEntries.any { it.contains("ordered") })
        assertEquals("7", server.statuses()[0]["taskId"])
        assertEquals("3", server.statuses()[0]["taskStatus"])
    }

    @Test
    fun logUploadGoesOnWhenAProcessAnswersLateAndNeverEnds() {
        val uid = 1236L
        val log = File(app.filesDir, "late.log").apply { writeText("a line asked for while a process died\n") }
        orderLogs(uid, 9, log.path)
        push(52, "feedbackLog")

        // this process has flushed its log: the upload waits 500 ms for processes that answer late
        var task: LogFlushTask? = null
        val flushed = System.currentTimeMillis() + 30_000
        while (task?.mainHandler?.hasCallbacks(task.tryStartUploadRunnable) != true && System.currentTimeMillis() < flushed) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
            task = FeedbackImpl.currentLogFlushTask
        }
        // as FeedbackEventBroadcastreceiver passes on another process's answer; that process then dies
        task!!.onProcessStartFlush("com.yy.dorlania:push")

        awaitStatus(9)
        assertEquals("3", server.statuses().single { it["taskId"] == "9" }["taskStatus"])
    }

    @Test
    fun orderedLogOverTheZipSizeLimitIsLeftOut() {
        val uid = 1235L
        val kept = File(app.filesDir, "kept.log").apply { writeText("a line that fits\n") }
        val huge = File(app.filesDir, "huge.log").apply { writeBytes(ByteArray(2 * 1024 * 1024)) }
        // as FeedbackManager passes on the configured zip size limit: 1 MB
        Axis.getService(IFeedbackService::class.java)!!.setFeedbackZipMaxSize(1f)
        try {
            orderLogs(uid, 8, "${kept.path},${huge.path}")
            val uploads = server.uploads().size
            push(42, "feedbackLog")

            awaitStatus(8)
            val entries = server.uploads().drop(uploads).single().zipEntries
            assertTrue(entries.toString(), entries.any { it.contains("kept") })
            assertTrue(entries.toString(), entries.none { it.contains("huge") })
        } finally {
            Axis.getService(IFeedbackService::class.java)!!.setFeedbackZipMaxSize(50f)
        }
    }

    @Test
    fun pictureOverTheSizeLimitWhoseStreamShowsNoBytesIsCompressed() {
        val noise = BufferedImage(1100, 1100, BufferedImage.TYPE_INT_RGB)
        val random = Random(1)
        for (x in 0 until 1100) for (y in 0 until 1100) noise.setRGB(x, y, random.nextInt())
        val png = ByteArrayOutputStream().also { ImageIO.write(noise, "png", it) }.toByteArray()
        assertTrue(png.size > 3 * 1024 * 1024)
        val uri = Uri.parse("content://gallery.example/picture/1")
        // as from a pipe: no bytes are available before a read; the provider knows the size
        shadowOf(app.contentResolver).registerInputStream(uri, object : ByteArrayInputStream(png) { override fun available() = 0 })
        shadowOf(app.contentResolver).setCursor(uri, RoboCursor().apply {
            setColumnNames(listOf(OpenableColumns.SIZE))
            setResults(arrayOf(arrayOf<Any>(png.size.toLong())))
        })

        val saved = File(ImageUtils.saveCompressedImageToCache(app, app.cacheDir.path, uri))
        assertTrue(saved.length().toString(), saved.length() < png.size)
    }
}
