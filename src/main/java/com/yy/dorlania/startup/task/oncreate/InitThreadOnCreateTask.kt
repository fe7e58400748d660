/*
 * Configures YYTaskExecutor's io and normal thread pools from the processor count and logs the
 * resulting pool sizes. The task declares InitLogOnCreateTask as its dependency, and other tasks
 * list it as theirs.
 */
package com.yy.dorlania.startup.task.oncreate

import android.app.Application
import android.content.Context
import com.duowan.basesdk.taskexecutor.YYTaskExecutorLogger
import com.yy.luoxi.startup.task.SchedulerBase
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.taskexecutor.DefaultWarningStrategy
import com.yy.mobile.util.taskexecutor.RuntimeCompat
import com.yy.mobile.util.taskexecutor.YYTaskExecutor

class InitThreadOnCreateTask(private val application: Application) : SchedulerBase() {

    override fun dependencies(): MutableList<String> {
        return mutableListOf(InitLogOnCreateTask::class.java.name)
    }

    override fun execute(context: Context) {
        onInitStart()
        initTaskExecutor()
    }

    companion object {
        private const val logTag = "InitThreadOnCreateTask"
    }

    private fun onInitStart() {
    }

    private fun initTaskExecutor() {
        // Example: with 8 available processors the io pool gets 17 threads and the normal pool
        // gets 9. Each pool's core and max sizes are given the same value.
        val ioPoolSize = RuntimeCompat.availableProcessors() * 2 + 1
        val normalPoolSize = RuntimeCompat.availableProcessors() + 1

        YYTaskExecutor.newConfigBuilder()
            .setLogger(YYTaskExecutorLogger)
            .setIoCoreSize(ioPoolSize)
            .setIoMaxSize(ioPoolSize)
            .setNormalCoreSize(normalPoolSize)
            .setNormalMaxSize(normalPoolSize)
            .setIoWarningStrategy(DefaultWarningStrategy(ioPoolSize, 2000, 2000, 5000))
            .setNormalWarningStrategy(DefaultWarningStrategy(normalPoolSize, 400, 1000, 2000))
            .setDebug(BasicConfig.getInstance().isDebuggable())
            .setInitInApplication(true)
            .build()
        // Reads the sizes back from the built executors, so the log shows what YYTaskExecutor
        // actually applied rather than the requested values.
        val builder = StringBuilder()
        builder.append("YYTaskExecutor availableProcessors:")
            .append(RuntimeCompat.availableProcessors()).append(" ioCoreSize:")
            .append(YYTaskExecutor.getIoExecutor().corePoolSize).append(" ioMaxSize:")
            .append(YYTaskExecutor.getIoExecutor().maximumPoolSize)
            .append(" normalCoreSize:")
            .append(YYTaskExecutor.getNormalExecutor().corePoolSize).append(" normalMaxSize:")
            .append(YYTaskExecutor.getNormalExecutor().maximumPoolSize)
        MLog.logInfo(logTag, builder.toString())
    }
}
