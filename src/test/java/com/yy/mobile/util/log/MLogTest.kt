package com.yy.mobile.util.log

import android.os.Looper
import com.yy.dorlania.awaitAppStart
import com.yy.mobile.config.BasicConfig
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis
import tv.athena.klog.api.ILogService

/**
 * Logging as the app starts it (InitLogOnCreateTask runs LogConfig.initLogging): a line given to MLog
 * lands in a log file of the log folder, through the log service that Axis hands out.
 */
@RunWith(RobolectricTestRunner::class)
class MLogTest {

    private fun waitUntil(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        return done()
    }

    /** Whether [line] reaches the main process's log file (flushLogs waits at most 1 s; under load the line may be written later). */
    private fun reachesTheLogFile(line: String): Boolean {
        val logs = Axis.getService(ILogService::class.java)!!
        return waitUntil {
            MLog.flushLogs()
            logs.fileLogList(MLog.getLogOptions().mainProcessLogFileName)!!.any { it.readText().contains(line) }
        }
    }

    @Test
    fun lineReachesTheLogFile() {
        awaitAppStart()

        MLog.logInfo("MLogTest", "written to the log file")
        assertTrue(reachesTheLogFile("[MLogTest] written to the log file"))
    }

    @Test
    fun aDebuggableBuildWritesDebugLines() {
        awaitAppStart()
        // as a debuggable build runs: its log level is the one LogConfig gives such a build
        BasicConfig.getInstance().setDebuggable(true)
        try {
            MLog.setLogLevel(MLog.LogOptions.LEVEL_VERBOSE)
            MLog.logDebug("MLogTest", "a debug line")
            assertTrue(reachesTheLogFile("[MLogTest] a debug line"))
        } finally {
            BasicConfig.getInstance().setDebuggable(false)
        }
    }

    @Test
    fun aWarnLevelStillWritesWarnings() {
        awaitAppStart()
        // a release build set to log warnings and errors only
        BasicConfig.getInstance().setDebuggable(false)
        MLog.setLogLevel(MLog.LogOptions.LEVEL_WARN)
        try {
            MLog.logWarn("MLogTest", "a warning line")
            assertTrue(reachesTheLogFile("[MLogTest] a warning line"))
        } finally {
            MLog.setLogLevel(MLog.LogOptions.LEVEL_INFO)
        }
    }
}
