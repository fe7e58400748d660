package com.yy.mobile.util.log

import android.app.Application
import com.yy.dorlania.utils.LogConfig
import com.yy.mobile.config.BasicConfig
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.athena.core.axis.Axis
import tv.athena.klog.api.ILogService
import tv.athena.util.RuntimeInfo

/**
 * Logging as the app starts it (LogConfig.initLogging): a line given to MLog lands in a log file
 * of the log folder, through the log service that Axis hands out.
 * Stopgap: plain Application until DorlaNiaApp compiles.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MLogTest {

    @Test
    fun lineReachesTheLogFile() {
        val app = RuntimeEnvironment.getApplication()
        BasicConfig.getInstance().setAppContext(app)
        RuntimeInfo.setAppContext(app)

        LogConfig.initLogging(true)
        MLog.logInfo("MLogTest", "written to the log file")
        MLog.flushLogs()

        val files = Axis.getService(ILogService::class.java)!!.fileLogList(MLog.getLogOptions().mainProcessLogFileName)
        assertTrue(files!!.any { it.readText().contains("[MLogTest] written to the log file") })
    }
}
