/*
 * Startup task that initializes the WebView component through WebViewInit, declared to run after
 * InitLogOnCreateTask through its dependency list.
 */
package com.yy.dorlania.startup.task

import android.content.Context
import com.duowan.companion.webview.WebViewInit
import com.yy.dorlania.startup.task.oncreate.InitLogOnCreateTask
import com.yy.luoxi.startup.task.SchedulerBase

class WebViewInitTask : SchedulerBase() {
    override fun execute(context: Context) {
        WebViewInit.init()
    }

    override fun dependencies(): List<String> = mutableListOf(InitLogOnCreateTask::class.java.name)
}
