package com.yy.dorlania.startup.task

import com.yy.dorlania.appid.BeautyAppId
import com.yy.dorlania.startup.task.oncreate.AsyncPreInitSchedulerTask
import com.yy.dorlania.startup.utils.ProcessUtils
import com.yy.mobile.baseapi.AppId
import com.yy.mobile.baseapi.HostId
import com.yy.mobile.baseapi.HostName
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.AppidPlatform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import tv.athena.util.RuntimeInfo

/**
 * The head of the start graph as DorlaNiaApp, the manifest's Application, runs it: attachBaseContext
 * sets the app context and runs the attach graph, onCreate then runs InitCfgOnCreateTask and, in
 * the main process, AsyncPreInitSchedulerTask.
 */
@RunWith(RobolectricTestRunner::class)
class InitCfgOnCreateTaskTest {

    @Test
    fun attachThenOnCreateGraphSetsTheAppConfig() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(app.packageName, ProcessUtils.resolveProcessName(app))
        assertSame(app, BasicConfig.getInstance().appContext)
        assertEquals(AppidPlatform.getYyAppId(), BasicConfig.getInstance().appId)
        assertEquals(app.packageName, RuntimeInfo.processName)
        assertTrue(RuntimeInfo.mainProcess)
        assertEquals("dorlania", HostName.getHostName())
        assertEquals("1", HostId.getHostId())
        assertEquals(BeautyAppId().getAppKey(), AppId.getAppKey())

        // the preinit task runs after InitCfg, on the startup pool
        val end = System.currentTimeMillis() + 15_000
        var run: String? = null
        while (run == null && System.currentTimeMillis() < end) {
            run = ShadowLog.getLogsForTag(AsyncPreInitSchedulerTask.TAG).firstOrNull()?.msg
            Thread.sleep(20)
        }
        assertTrue(run, run!!.contains("StartupScheduler#"))
    }
}
