/*
 * Dispatches periodic heartbeat callbacks to subscribers. onCreate starts a single-thread
 * scheduler that calls run once a second, and run fires each subscriber whose own interval in
 * seconds has passed since its last tick. subscribeHeartbeat adds a wrapper or updates an existing
 * one's interval, and resetHeartbeatTime pushes a subscriber's next tick a full interval away. The
 * subscriber list is a copy-on-write list, created on first subscribe and shared between caller
 * threads and the scheduler thread. Since run only happens once a second, an interval of 0 or less
 * fires every second.
 */
package tv.athena.live.room.provider

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

import tv.athena.live.base.arch.ISimpleLifecycle
import tv.athena.live.room.api.IHeartbeatProvider

/**
 * [IHeartbeatProvider]实现类
 * 一秒钟派发一次心跳，调用者在[subscribeHeartbeat]可自行设置间隔秒数。这里的间隔秒数是大于等于1秒，无法小于1秒
 *
 */
class HeartbeatProvider : IHeartbeatProvider, ISimpleLifecycle, Runnable {
    companion object {
        private const val logTag = "HeartbeatProvider"
        private const val defaultInterval = 1
    }

    internal class TickerWrapper {
        var callback: IHeartbeatProvider.OnHeartbeatCallback? = null
        var lastTickTime: Long = 0
        var intervalSecond: Int = -1
    }

    private var executor: ScheduledExecutorService? = null
    private var tickers: CopyOnWriteArrayList<TickerWrapper>? = null

    override fun onCreate() {
        // When executor is null, isShutdown is null, so this branch runs and the safe call does
        // nothing; an existing live executor is shut down so that a repeated onCreate leaves only
        // one scheduler.
        if (executor?.isShutdown != true) {
            executor?.shutdown()
        }
        tickers?.clear()
        executor = Executors.newSingleThreadScheduledExecutor()
        // Initial delay 0 makes the first pass run at once.
        executor!!.scheduleAtFixedRate(this, 0, 1, TimeUnit.SECONDS)
    }

    override fun onDestroy() {
        tickers?.clear()
        executor?.shutdown()
    }

    override fun resetHeartbeatTime(targetTicker: IHeartbeatProvider.OnHeartbeatCallback) {
        tickers?.forEach { tickerWrapper ->
            if (tickerWrapper.callback == targetTicker) {
                tickerWrapper.lastTickTime = System.currentTimeMillis()
            }
        }
    }

    override fun run() {
        val currentTimeMillis = System.currentTimeMillis()
        tickers?.forEach { tickerWrapper ->
            if (currentTimeMillis - tickerWrapper.lastTickTime >= tickerWrapper.intervalSecond * 1000) {
                tickerWrapper.lastTickTime = currentTimeMillis
                try {
                    tickerWrapper.callback?.onTick()
                } catch (e: Exception) {
                    // A failing subscriber must not stop the scheduled task for the others.
                }
            }
        }
    }

    override fun subscribeHeartbeat(
        intervalSecond: Int,
        tickCallback: IHeartbeatProvider.OnHeartbeatCallback
    ) {
        if (tickers == null) {
            tickers = CopyOnWriteArrayList()
        }
        var target: TickerWrapper? = null
        tickers?.forEach {
            if (it.callback == tickCallback) {
                target = it
                // Only ends this lambda call, not the loop; subscribe keeps at most one wrapper
                // per callback, so a later match cannot occur.
                return@forEach
            }
        }
        if (target != null) {
            target!!.intervalSecond = intervalSecond
            return
        }
        target = TickerWrapper()
        target!!.callback = tickCallback
        target!!.intervalSecond = intervalSecond
        // With -1 as the last tick, the elapsed time exceeds any interval, so the first run after
        // subscribing fires this callback.
        target!!.lastTickTime = -1
        tickers?.add(target!!)
    }

    override fun unSubscribeHeartbeat(tickCallback: IHeartbeatProvider.OnHeartbeatCallback) {
        tickers?.forEach {
            if (it.callback == tickCallback) {
                // Removing inside forEach works because the copy-on-write iterator walks a
                // snapshot of the list.
                tickers?.remove(it)
            }
        }
    }
}
