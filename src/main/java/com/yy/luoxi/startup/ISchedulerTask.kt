package com.yy.luoxi.startup

import android.content.Context
import androidx.annotation.IntRange

/**
 * task interface.
 */
interface ISchedulerTask {

    /***
     * 启动任务，子类应该实现该块初始化等任务
     * @param context 传递进来的上下文
     */
    fun execute(context: Context)

    /**
     * 阻塞自己任务，等待依赖的任务执行完毕
     */
    fun awaitTask()

    /**
     * 任务优先级,默认0
     */
    @IntRange(from = 0, to = 100)
    fun priority(): Int = 0

    /**
     * 指定任务的依赖
     * @return 默认不依赖
     */
    fun dependencies(): List<String> = emptyList()

    /**
     * Tasks that don't override this report false; only overrides can mark a task as deferred.
     */
    fun isDeferred(): Boolean = false

    /**
     * task name
     */
    fun name(): String = javaClass.name

    /**
     * task 所屬線程
     */
    fun getThreadMode(): ThreadMode = ThreadMode.MAIN

    /**
     * tell task to start
     */
    fun notifyTask()


}
