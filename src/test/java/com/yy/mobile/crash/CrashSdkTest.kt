package com.yy.mobile.crash

import com.yy.dorlania.awaitAppStart
import com.yy.mobile.config.BasicConfig
import com.yy.sdk.crashreport.ReportUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * InitCrashSdkOnCreateTask starts the crash SDK through CrashSdk and hands CrashUploadImpl to the
 * proxy: a stack the app reports is written as a report with the app's tags, the caller's extra
 * info and the app's log files listed for upload.
 */
@RunWith(RobolectricTestRunner::class)
class CrashSdkTest {

    @Test
    fun reportedStackIsWrittenWithTheAppsTagsAndLogs() {
        val app = RuntimeEnvironment.getApplication()
        awaitAppStart()

        CrashUploadProxy.uploadStack("java.lang.IllegalStateException: stuck", mapOf("scene" to "call"))

        val reports = File(ReportUtils.getCrashFileDir()).listFiles()!!.filter { it.name.startsWith("crash_") }
        assertEquals(1, reports.size)
        val text = reports[0].readText()
        assertTrue(text, text.contains("java.lang.IllegalStateException: stuck"))
        assertTrue(text, text.contains("ext.processName:" + app.packageName))
        assertTrue(text, text.contains("ext.scene:call"))
        assertTrue(text, text.contains("log:" + BasicConfig.getInstance().logDirPath + File.separator + "uncaught_exception.txt"))
    }
}
