package com.yy.mobile.util.taskexecutor

import android.os.Looper
import com.yy.dorlania.awaitAppStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * post2 runs a task on the executor's pool, post3 on the main thread; the app's start sizes both pools.
 */
@RunWith(RobolectricTestRunner::class)
class YYTaskExecutorTest {

    @Test
    fun post2RunsInThePoolAndPost3OnMain() {
        val done = CountDownLatch(1)
        var poolThread = ""
        YYTaskExecutor.post2 {
            poolThread = Thread.currentThread().name
            done.countDown()
        }
        assertTrue(done.await(15, TimeUnit.SECONDS))
        assertTrue(poolThread, poolThread.startsWith(YYTaskExecutor.CPU_THREAD_PREFIX))

        var mainRan: Thread? = null
        YYTaskExecutor.post3 { mainRan = Thread.currentThread() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Looper.getMainLooper().thread, mainRan)
    }

    @Test
    fun theStartGrowsBothPoolsPastTheirDefaultMaximum() {
        val ioSize = RuntimeCompat.availableProcessors() * 2 + 1
        val normalSize = RuntimeCompat.availableProcessors() + 1
        awaitAppStart() // InitThreadOnCreateTask sizes both pools through the config builder
        assertEquals(ioSize, YYTaskExecutor.getIoExecutor().corePoolSize)
        assertEquals(ioSize, YYTaskExecutor.getIoExecutor().maximumPoolSize)
        assertEquals(normalSize, YYTaskExecutor.getNormalExecutor().corePoolSize)
    }
}
