/*
 * Starts a Scheduler once and lets callers block until its awaited tasks finish. start sizes a
 * CountDownLatch from the scheduler's needAwaitCount and hands it to dispatch, and await blocks on
 * that latch. The no-argument start needs attachContext to have been called first, or the !!
 * throws.
 */
package com.yy.dorlania.startup

import android.content.Context
import android.util.Log
import java.util.concurrent.CountDownLatch

class AndroidStartup(private val scheduler: Scheduler) {

    private var awaitLauncher: CountDownLatch? = null

    private var context: Context? = null

    /**
     * Keeps the context that the no-argument start hands to the tasks.
     */
    fun attachContext(context: Context): AndroidStartup {
        this.context = context
        return this
    }

    fun start(): AndroidStartup = start(context!!)

    /**
     * 启动任务编排框架。
     *
     * @param context
     * @return
     */
    fun start(context: Context): AndroidStartup {
        if (null == awaitLauncher) {
            // The latch is sized once. For example, 2 awaited tasks give a latch of 2, and 0 makes
            // await return at once. Any later start is only logged.
            awaitLauncher =
                CountDownLatch(scheduler.needAwaitCount.get())
            scheduler.dispatch(context, awaitLauncher)
        } else {
            Log.i("YYStartup", "launch repeat exec")
        }
        return this
    }

    /**
     * 阻塞当前线程，等待处理的任务完成。
     *
     */
    fun await() {
        // Calling await before start does not block.
        if (awaitLauncher == null) {
            Log.i("YYStartup", "awaitCountDownLatch is null")
        } else {
            try {
                awaitLauncher!!.await()
            } catch (e: InterruptedException) {
                Log.e("YYStartup", "await error msg: %s", e)
            }
        }
    }
}
