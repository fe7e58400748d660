/*
 * Drives the file-transfer service from Axis against a local feedback test server over HTTPS, then
 * reads what that server recorded, and separately feeds a download task group its results by hand.
 * The companion starts the server once for the class, so both upload cases post to the same server
 * and its list of uploads grows across them. Each upload case waits by pumping the main looper
 * until its callback sets the reply or 30 seconds pass.
 */
package tv.athena.filetransfer

import android.app.Application
import com.cyvonor.feedback.FeedbackTestServer
import com.yy.dorlania.awaitAppStart
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowLooper
import tv.athena.core.axis.Axis
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.api.IFileTransferService
import tv.athena.filetransfer.api.IMultipleFileTransferCallback
import tv.athena.filetransfer.api.Multipart
import tv.athena.filetransfer.api.UploadInfo
import tv.athena.filetransfer.impl.group.DownloadTaskGroup

/**
 * An upload through the file-transfer service reaches the feedback stand-in as a form, and the caller hears the
 * server's reply.
 */
// The JDK's TLS reads the stand-in server's certificate from javax.net.ssl.trustStore.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner::class)
class FileTransferUploadTest {
    companion object {
        /**
         * Started once before any case runs, so every case shares the server's host and its
         * recorded uploads.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() = FeedbackTestServer.start()

        /**
         * Stopped once after every case has run.
         */
        @AfterClass
        @JvmStatic
        fun stopServer() = FeedbackTestServer.server.stop()
    }

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun uploadGoesAsAFormAndTheCallerGetsTheReply() {
        awaitAppStart()
        // Bound in each case before the service is fetched from Axis below.
        FeedbackTestServer.bindFileTransfer(app)
        val zip = File(app.filesDir, "note.zip")
        // The zip holds one entry, note.txt, with the five bytes hello.
        ZipOutputStream(zip.outputStream()).use { it.putNextEntry(ZipEntry("note.txt")); it.write("hello".toByteArray()) }
        var reply: String? = null
        // The fields map carries nyy, which the server's recorded upload exposes under the same
        // name; the last map is passed empty.
        val info = UploadInfo("https://${FeedbackTestServer.host}/userFeedback",
            arrayListOf(Multipart(zip.path, zip.name, "application/zip", "file")), hashMapOf("nyy" to "a note"), HashMap())
        // onComplete's argument is kept as the reply, and the assertion below expects it to be the
        // server's body {"code":0}; a failure is kept with a prefix so the assertion shows its
        // message.
        Axis.getService(IFileTransferService::class.java)!!.uploadFile(info, object : IFileTransferCallback {
            override fun onComplete(url: String) { reply = url }
            override fun onFailure(errorCode: Int, errorMessage: String) { reply = "failed: $errorMessage" }
            override fun onCanceled() {}
            override fun onProgressChange(percent: Int) {}
            override fun onPaused() {}
        })

        // The callback may come through the main looper, so the loop idles it in 100 ms steps and
        // sleeps between them; after 30 s it stops and the assertion reports a null reply.
        val end = System.currentTimeMillis() + 30_000
        while (reply == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        assertEquals("{\"code\":0}", reply)
        // single() fails unless the server holds exactly one upload, which is true only while this
        // case runs first.
        val upload = FeedbackTestServer.server.uploads().single()
        // The content type doubles as the failure message, so a wrong type shows up in the report.
        assertTrue(upload.contentType, upload.contentType.startsWith("multipart/form-data"))
        assertEquals("a note", upload.nyy)
    }

    // Runs after the case above (JUnit's default order), which reads the server's first upload.
    @Test
    fun everyFilePartGoesInTheOneUpload() {
        awaitAppStart()
        FeedbackTestServer.bindFileTransfer(app)
        // Two zips, a.zip and b.zip, each holding one empty entry named after it.
        val parts = listOf("a", "b").map { name ->
            val zip = File(app.filesDir, "$name.zip")
            ZipOutputStream(zip.outputStream()).use { it.putNextEntry(ZipEntry("$name.txt")) }
            Multipart(zip.path, zip.name, "application/zip", "file")
        }
        var reply: String? = null
        // Both parts go under the same form field name, file, in one UploadInfo.
        val info = UploadInfo("https://${FeedbackTestServer.host}/userFeedback", ArrayList(parts), hashMapOf("nyy" to "two files"), HashMap())
        Axis.getService(IFileTransferService::class.java)!!.uploadFile(info, object : IFileTransferCallback {
            override fun onComplete(url: String) { reply = url }
            override fun onFailure(errorCode: Int, errorMessage: String) { reply = "failed: $errorMessage" }
            override fun onCanceled() {}
            override fun onProgressChange(percent: Int) {}
            override fun onPaused() {}
        })

        val end = System.currentTimeMillis() + 30_000
        while (reply == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        assertEquals("{\"code\":0}", reply)
        // The server may also hold the first case's upload, so the one whose nyy is two files is
        // picked; its zip entries must be a.txt then b.txt, in that order.
        assertEquals(listOf("a.txt", "b.txt"), FeedbackTestServer.server.uploads().single { it.nyy == "two files" }.zipEntries)
    }

    @Test
    fun aRepeatedResultCompletesTheGroupOnce() {
        // Collects the success flag of every onComplete call, so a second call would show as a
        // second element.
        val completes = arrayListOf<Boolean>()
        val group = DownloadTaskGroup(listOf(DownloadInfo("https://files.example/a", app.filesDir.path, "a")),
            object : IMultipleFileTransferCallback {
                override fun onSingleComplete(url: String, filePath: String) {}
                override fun onSingleFail(url: String, errorCode: Int, errorInfo: String) {}
                override fun onSingleProgressChange(url: String, progress: Int) {}
                override fun onComplete(success: Boolean, failedUrls: List<String>) { completes.add(success) }
            })
        // A success for the group's only url, then a late failure for that same url: the group
        // must report once, with success true.
        group.onTaskComplete("https://files.example/a", "a")
        group.onTaskFail("https://files.example/a", 1, "late")
        assertEquals(listOf(true), completes)
    }
}
