/*
 * Startup task that sets where WebView keeps its data in the current process, and runs after
 * InitAttachTask. execute resolves the process name and hands it to initWebViewDataDir. In the
 * main process that method runs the data-lock check; in a sub-process it gives WebView its own
 * data directory suffix. A per-instance flag limits the setup to one pass that gets past the guard
 * checks.
 */
package com.yy.dorlania.startup.task.attach

import android.app.Application
import android.content.Context
import android.util.Log
import android.webkit.WebView
import com.yy.luoxi.startup.task.SchedulerBase
import com.yy.mobile.util.AppProcessUtils
import com.yy.mobile.util.MiscUtils
import com.yy.mobile.util.WebviewDataOptUtils
import java.io.File

class BizAttachTask(private val application: Application) : SchedulerBase() {

    companion object {
        private const val TAG = "BizAttachTask"
    }

    /**
     * Set only after the guard checks pass, so an early return leaves a later call free to try
     * again.
     */
    private var webViewInitialized = false

    private fun initWebViewDataDir(processName: String?, context: Context) {
        if (webViewInitialized) return
        val baseDir: File = context.filesDir ?: return
        val filesDir = baseDir.getAbsolutePath()
        if (processName.isNullOrEmpty() || filesDir == null || filesDir.contains("/mnt/expand/")) return
        webViewInitialized = true
        // The main process keeps the default WebView data directory and sets no suffix.
        if ("com.yy.dorlania" == processName) {
            if (MiscUtils.isWebviewDataOptOpen(context)) {
                WebviewDataOptUtils.checkWebViewDataLock(context)
            } else {
                Log.i("WebviewDataOptUtils", "webview opt close")
            }
            return
        }
        // sub-processes use the part after ':' as their WebView data directory suffix
        var suffix = processName
        val colonIndex = suffix.indexOf(":")
        // "com.yy.dorlania:web" gives "web". A name starting or ending with ':' keeps the whole name
        // as its suffix.
        if (colonIndex > 0 && colonIndex < suffix.length-1) {
            suffix = suffix.substring(colonIndex+1)
        }
        if (suffix.isNotEmpty()) {
            // Android accepts a suffix only before WebView is first used in the process, and the
            // suffix keeps each process's WebView data apart.
            WebView.setDataDirectorySuffix(suffix)
        }
    }


    override fun execute(context: Context) {
        val process = AppProcessUtils.getProcessName(application)

        val startTime = System.currentTimeMillis()
        Log.i("YYStartup","swanTime cost : ${(System.currentTimeMillis() - startTime)}")

        val webviewTime = System.currentTimeMillis()
        initWebViewDataDir(process, application)
        Log.i("YYStartup","initWebView cost : ${(System.currentTimeMillis() - webviewTime)}")
    }

    override fun dependencies(): List<String> = mutableListOf(InitAttachTask::class.java.name)
}
