package com.yy.mobile.util.taskexecutor

import android.os.Looper
import com.yy.dorlania.awaitAppStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * post runs a task on the executor's pool, postToMainThread on the main thread; the app's start sizes both pools; a delayed
 * task removed before its time never runs, nor holds up the queue behind it.
 */
@RunWith(RobolectricTestRunner::class)
class YYTaskExecutorTest {

    @Test
    fun postRunsInThePoolAndPostToMainThreadOnMain() {
        val done = CountDownLatch(1)
        var poolThread = ""
        YYTaskExecutor.post {
            poolThread = Thread.currentThread().name
            done.countDown()
        }
        assertTrue(done.await(15, TimeUnit.SECONDS))
        assertTrue(poolThread, poolThread.startsWith(YYTaskExecutor.CPU_THREAD_PREFIX))

        var mainRan: Thread? = null
        YYTaskExecutor.postToMainThread { mainRan = Thread.currentThread() }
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

    @Test
    fun aDelayedTaskRemovedBeforeItsTimeNeverRuns() {
        // as IpConfigCache drops its pending refresh before it posts the next one
        val removedRan = AtomicBoolean(false)
        val removed = Runnable { removedRan.set(true) }
        val kept = CountDownLatch(1)
        YYTaskExecutor.postDelayed(removed, 1000)
        YYTaskExecutor.postDelayed({ kept.countDown() }, 1500)
        YYTaskExecutor.removeTask(removed)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(kept.await(15, TimeUnit.SECONDS))
        Thread.sleep(200)
        assertFalse(removedRan.get())
    }

    @Test
    fun removingTheWaitingHeadOfAQueueLetsTheNextTaskRun() {
        // as the stats queue that HiidoExecutor makes drops a task still waiting for its delay
        val queue = YYTaskExecutor.newQueueExecutor()
        val head = Runnable { }
        val next = CountDownLatch(1)
        queue.execute(head, 1000)
        queue.execute({ next.countDown() }, 0)
        queue.removeTask(head)
        assertTrue(next.await(15, TimeUnit.SECONDS))
    }
}
