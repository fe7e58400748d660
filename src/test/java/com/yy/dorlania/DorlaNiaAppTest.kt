/*
 * Checks that DorlaNiaApp, as Robolectric starts it, is not killed and runs each attach and
 * onCreate task after its dependencies. The order is read from the AppStartup log tag's "execute
 * task: <name> start" and "... cost:" lines. A second test gives attachBaseContext an application
 * info whose native library folder is in another app's data folder, and expects the process to be
 * killed.
 */
package com.yy.dorlania

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ApplicationInfo
import android.os.Process
import com.yy.dorlania.startup.task.WebViewInitTask
import com.yy.dorlania.startup.task.attach.BizAttachTask
import com.yy.dorlania.startup.task.attach.InitAttachTask
import com.yy.dorlania.startup.task.oncreate.AsyncPreInitSchedulerTask
import com.yy.dorlania.startup.task.oncreate.EndOnCreateTask
import com.yy.dorlania.startup.task.oncreate.HomeUICallbackOnCreateTask
import com.yy.dorlania.startup.task.oncreate.InitBizPrimary
import com.yy.dorlania.startup.task.oncreate.InitCfgOnCreateTask
import com.yy.dorlania.startup.task.oncreate.InitCommonSdkOnCreateTask
import com.yy.dorlania.startup.task.oncreate.InitCoreOnCreateTask
import com.yy.dorlania.startup.task.oncreate.InitCrashSdkOnCreateTask
import com.yy.dorlania.startup.task.oncreate.InitHiidoAndSdkOnCreateTask
import com.yy.dorlania.startup.task.oncreate.InitLogOnCreateTask
import com.yy.dorlania.startup.task.oncreate.InitPushSdkOnCreateTask
import com.yy.dorlania.startup.task.oncreate.InitReactNativeTask
import com.yy.dorlania.startup.task.oncreate.InitThreadOnCreateTask
import com.yy.dorlania.startup.task.oncreate.base.InitBizBaseTask
import com.yy.dorlania.startup.task.oncreate.base.InitHttpTask
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowProcess

/**
 * The app as the manifest starts it: DorlaNiaApp passes its install check, then its attach graph
 * and, in the main process, its whole onCreate graph run, each task after those it depends on.
 */
@RunWith(RobolectricTestRunner::class)
class DorlaNiaAppTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun startRunsTheAttachAndOnCreateGraphsInOrder() {
        assertTrue(app is DorlaNiaApp)
        // A killed pid here would mean the install check rejected the app that Robolectric
        // installed.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
        // the tasks DorlaNiaApp hands to the startup graph in the main process
        val tasks = listOf(
            InitAttachTask(app), BizAttachTask(app),
            InitCfgOnCreateTask(app, true), AsyncPreInitSchedulerTask(), HomeUICallbackOnCreateTask(app),
            InitCrashSdkOnCreateTask(app), InitLogOnCreateTask(), InitThreadOnCreateTask(app),
            InitHiidoAndSdkOnCreateTask(app), InitPushSdkOnCreateTask(), InitHttpTask(), InitCoreOnCreateTask(),
            InitBizBaseTask(), InitReactNativeTask(), InitBizPrimary(), InitCommonSdkOnCreateTask(app),
            WebViewInitTask(), EndOnCreateTask(app)
        )
        fun logs() = ShadowLog.getLogsForTag("AppStartup").map { it.msg }
        fun done(name: String) = "execute task: $name cost:"
        // The graph runs tasks on other threads, so the test polls the log for up to 10 s until
        // each listed task has a cost line. On timeout it goes on, and the asserts below name the
        // missing task.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end && tasks.any { t -> logs().none { it.startsWith(done(t.name())) } }) {
            Thread.sleep(50)
        }
        val log = logs()
        for (task in tasks) {
            // This is -1 when the task never started, which the next assert reports as not run.
            val started = log.indexOf("execute task: ${task.name()} start")
            assertTrue("${task.name()} ran", started >= 0 && log.any { it.startsWith(done(task.name())) })
            for (dependency in task.dependencies()) {
                // A dependency passes only if its first cost line comes strictly before the task's
                // start line. If it finishes at index 4 and the task starts at 7, it passes; a
                // finish at 7 or later, or a missing one (-1), fails.
                val finished = log.indexOfFirst { it.startsWith(done(dependency)) }
                assertTrue("${task.name()} after $dependency", finished in 0 until started)
            }
        }
    }

    @Test
    fun anInstallOutsideTheSystemsAppFoldersIsStopped() {
        // a repacked copy, its native libraries unpacked in an app's private data folder
        val moved = ApplicationInfo(app.applicationInfo).apply { nativeLibraryDir = "/data/data/com.other/lib" }
        // Only getApplicationInfo is replaced; every other call goes to the real base context.
        val base = object : ContextWrapper(app.baseContext) {
            override fun getApplicationInfo() = moved
        }
        // attachBaseContext is protected in ContextWrapper, so it is called by reflection on a
        // fresh, unattached DorlaNiaApp.
        val attach = ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
        attach.isAccessible = true
        attach.invoke(DorlaNiaApp(), base)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
