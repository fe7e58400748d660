/*
 * Runs this app's startup in two phases, each through the startup task framework.
 * attachBaseContext checks the install paths and kills the process if they are bad, stores the
 * base context in BasicConfig, then runs the two attach tasks. onCreate fills RuntimeInfo and
 * decides whether this is the main process by comparing the process name with the package name. It
 * then builds an ordered task list: the config task first, the main-process tasks next, and the
 * end task last. StartupMonitor timestamps bracket both phases.
 */
package com.yy.dorlania

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Process
import android.text.TextUtils
import android.util.Log
import com.yy.dorlania.init.PrimaryTask
import com.yy.dorlania.startup.AndroidStartupBuilder
import com.yy.dorlania.startup.createAndroidStartup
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
import com.yy.luoxi.startup.ISchedulerTask
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.framework.revenuesdk.RevenueSdkLog
import com.yy.mobile.init.StartupMonitor
import com.yy.mobile.util.perf.AppProcessHelperUtils
import com.yy.mobile.util.FP
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.SharedPreferencesUtils
import tv.athena.util.RuntimeInfo

class DorlaNiaApp  : Application() {

    companion object {
        private const val TAG = "DorlaNiaApp"

        /**
         * Runs when the companion is first initialized, so the native library is loaded before any
         * startup task that may need it.
         */
        init {
            System.loadLibrary("yyshellv2")
        }
    }

    /**
     * Holds the time attachBaseContext finished; it is written once there.
     */
    private var attachTimeMillis: Long = 0

    /**
     * Must run after attachBaseContext, because isDebuggable is read from BasicConfig, whose
     * context that method sets.
     */
    private fun initRuntimeInfo() {
        // withMainProcess reads RuntimeInfo.packageName and processName, so it depends on the
        // earlier calls in this chain having set them. A null process name becomes an empty
        // string, so it cannot equal a package name.
        RuntimeInfo.withAppContext(applicationContext)
                .withPackageName(packageName)
                .withProcessName(AppProcessHelperUtils.getProcessName(applicationContext) ?: "")
                .withDebug(BasicConfig.getInstance().isDebuggable)
                .withMainProcess(FP.equalsNullSafe(RuntimeInfo.packageName, RuntimeInfo.processName))
    }

    /**
     * Returns false when applicationInfo is null or either the APK source path or the native
     * library path is null or rejected by RevenueSdkLog.isValidPath. Each failure is logged
     * separately so the two cases can be told apart.
     */
    private fun isValidInstall(base: Context): Boolean {
        val app = base.applicationInfo ?: return false
        val locSrcDir = app.sourceDir
        val libDir = app.nativeLibraryDir
        if (locSrcDir == null || !RevenueSdkLog.isValidPath(locSrcDir)) {
            MLog.logDebugMessage(TAG, "Application#InvalidApkPath")
            return false
        }
        if (libDir == null || !RevenueSdkLog.isValidPath(libDir)) {
            MLog.logDebugMessage(TAG, "Application#InvalidLibPath")
            return false
        }
        MLog.logInfo(TAG, "null == app.getAssets():" + (assets == null)
                + "null == app.getResources():" + (resources == null))
        return true
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        StartupMonitor.setAttachStartTime(System.currentTimeMillis())
        Log.i(TAG, "Application#attachBaseContext Context")
        // An invalid install ends the process before any startup task is created.
        if (!isValidInstall(base)) {
            MLog.logInfo(TAG, "Application#attachBaseContext killProcess")
            Process.killProcess(Process.myPid())
        }
        // Set before the attach tasks run, so they can reach the context through BasicConfig.
        BasicConfig.getInstance().setAppContext(base)
        // Only the two attach tasks run at this stage; the heavier initialization waits for
        // onCreate.
        createAndroidStartup {
            addTasks { tasks: MutableList<ISchedulerTask> ->
                tasks.add(InitAttachTask(this@DorlaNiaApp))
                tasks.add(BizAttachTask(this@DorlaNiaApp))
            }
        }
                .attachContext(base)
                .start()
        attachTimeMillis = System.currentTimeMillis()
        Log.i(TAG, "end attachBaseContext")
        StartupMonitor.setAttachEndTime(System.currentTimeMillis())
    }

    /**
     * Every name except "multidex.version" goes through SharedPreferencesUtils; that one name is
     * left to the framework's own implementation.
     */
    override fun getSharedPreferences(name: String?, mode: Int): SharedPreferences {
        return if (TextUtils.equals("multidex.version", name)) {
            super.getSharedPreferences(name, mode)
        } else {
            SharedPreferencesUtils.getSharedPreferences(this, name, mode)
        }
    }

    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "#onCreate")
        StartupMonitor.setOnCreateStartTime(System.currentTimeMillis())
        initRuntimeInfo()
        val sProcessName = PrimaryTask.getProcessName(this)
        // For example, a process named after the package alone counts as main, while a process
        // whose name adds a suffix to the package name does not.
        val mainProcess = TextUtils.equals(packageName, sProcessName)
        val list = ArrayList<ISchedulerTask>()
        // The config task runs in every process and gets the main-process flag so it can adjust
        // its own work.
        list.add(InitCfgOnCreateTask(this, mainProcess))
        // the remaining init tasks only run in the main process
        if (mainProcess) {
            list.add(AsyncPreInitSchedulerTask())
            list.add(HomeUICallbackOnCreateTask(this))
            list.add(InitCrashSdkOnCreateTask(this))
            list.add(InitLogOnCreateTask())
            list.add(InitThreadOnCreateTask(this))
            list.add(InitHiidoAndSdkOnCreateTask(this))
            list.add(InitPushSdkOnCreateTask())
        }
        if (mainProcess) {
            list.add(InitHttpTask())
            list.add(InitCoreOnCreateTask())
            list.add(InitBizBaseTask())
            list.add(InitReactNativeTask())

            list.add(InitBizPrimary())
            list.add(InitCommonSdkOnCreateTask(this))
            list.add(WebViewInitTask())
        }
        // Added last in every process, so it follows all other tasks in the list.
        list.add(EndOnCreateTask(this))
        AndroidStartupBuilder()
                .setTasks(list)
                .build()
                .attachContext(this)
                .start()
        StartupMonitor.setOnCreateEndTime(System.currentTimeMillis())
    }

}
