/*
 * Gives startup tasks a latch counted from dependencies(), so awaitTask blocks until notifyTask
 * has run once per dependency.
 */
package com.yy.luoxi.startup.task

import android.util.Log
import com.yy.luoxi.startup.ISchedulerTask
import java.util.concurrent.CountDownLatch

/**
 * A base implementation for startup tasks.
 */
abstract class SchedulerBase : ISchedulerTask {

    /**
     * Lazy, so dependencies() is read on first use; an empty list gives a count of 0, and
     * awaitTask then returns at once.
     */
    private val _awaitCountDown by lazy { CountDownLatch(dependencies().size) }

    override fun awaitTask() {
        try {
            _awaitCountDown.await()
        } catch (e: InterruptedException) {
            Log.i("YYStartup", "toAwait error msg: $e")
        }
    }

    override fun notifyTask() {
        Log.i("YYStartup", "toNotify task:${name()} count:${_awaitCountDown.count}")
        _awaitCountDown.countDown()

    }

}
