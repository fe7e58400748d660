package com.cyvonor.feedback

import android.app.Application
import android.content.Intent
import android.os.Environment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import stubs.feedback.FeedbackServer
import tv.athena.filetransfer.impl.service.FileTransferProcess

/** The feedback tests' stand-in server, trusted by the JDK's TLS, and the file-transfer service that uploads to it. */
object FeedbackTestServer {
    lateinit var server: FeedbackServer
    lateinit var host: String

    /**
     * From @BeforeClass, before the app starts: its start builds HTTP clients on other threads, and the JDK
     * (17) may hand a client built while it reloads a changed trust store the old one.
     */
    fun start() {
        server = FeedbackServer()
        host = server.start()
        server.trustedByTheJdk()
    }

    fun bindFileTransfer(app: Application) {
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
}
