package com.yy.sdk.crashreport

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.yy.dorlania.awaitAppStart
import java.io.File

/**
 * An uncaught exception after the SDK's start is written to a report in the crash folder (the one
 * feedback attaches), with the app's extra info, told to the app's callback, and handed on to the
 * handler that was there before the app's start hooked the SDK in.
 */
@RunWith(RobolectricTestRunner::class)
class CrashReportTest {

    companion object {
        private var handedOn: Throwable? = null
        private var before: Thread.UncaughtExceptionHandler? = null

        /** Runs before Robolectric creates DorlaNiaApp, whose start hooks the crash SDK in front of this handler. */
        @JvmStatic
        @BeforeClass
        fun handlerBeforeTheStart() {
            before = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn = e }
        }

        @JvmStatic
        @AfterClass
        fun restoreHandler() = Thread.setDefaultUncaughtExceptionHandler(before)
    }

    @Test
    fun uncaughtExceptionIsWrittenToldAndHandedOn() {
        awaitAppStart()
        var callbackId: String? = null
        CrashReport.init(CrashReport.CrashReportBuilder().setContext(RuntimeEnvironment.getApplication()).setAppId("app-1").setGuid("hdid-9"))
        CrashReport.addExtInfo(mapOf("foreground" to "true"))
        CrashReport.setCrashCallback(object : CrashReport.CrashCallback {
            override fun preCrashCallback(isNativeCrash: Boolean, dumpFile: String?, dumpSymbolFile: String?, crashType: String?) {}
            override fun crashCallback(crashId: String?, isNativeCrash: Boolean, dumpFile: String?, dumpSymbolFile: String?, crashType: String?) {
                callbackId = crashId
            }
            override fun afterCrashCallback(crashId: String?, isNativeCrash: Boolean, dumpFile: String?, dumpSymbolFile: String?, crashType: String?) {}
        })

        val boom = IllegalStateException("boom")
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), boom)

        val report = File(ReportUtils.getCrashFileDir(), "crash_$callbackId.log")
        val text = report.readText()
        assertTrue(text.contains("IllegalStateException: boom"))
        assertTrue(text.contains("ext.foreground:true"))
        assertTrue(text.contains("hdid:hdid-9"))
        assertEquals(boom, handedOn)
    }
}
