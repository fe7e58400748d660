/*
 * Periodically inspects the head of the main thread's MessageQueue through reflection. When that
 * head is a message with no target and is older than the threshold, the code confirms the blockage
 * with probe messages and removes it. A shared Timer runs AutoCheckerTask, which calls
 * checkSyncBarrier on the timer thread. That method passes the head's arg1 token to
 * retryRemoveBarrier, which alternates postProbes with sleeps until the probes confirm a barrier,
 * then calls removeSyncBarrier. barrierCount is shared between the timer thread and probe handlers
 * that run on the main thread.
 */
package com.yy.sdk.crashreport.anr;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import androidx.annotation.RequiresApi;

import com.yy.sdk.crashreport.ActivityHistory;
import com.yy.sdk.crashreport.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 检测主线程MessageQueue中未被移除的SyncBarrier
 * 当SyncBarrier没有被移除时，其后的同步消息会一直被阻塞，导致UI线程无响应
 */
public class SyncBarrierMonitor {
    private static final String TAG = "SyncBarrierMonitor";
    private long threshold = 3000L; // UI线程阻塞超过3秒则尝试检查和移除SyncBarrier
    private int maxRetries = 3; // 尝试移除SyncBarrier的最大次数
    private long retryDelay; // 每次尝试移除的间隔
    private long interval = 2000L; // 默认检查周期
    private final static long DEFAULT_TIMEOUT_MS = 3000L;
    private final static int DEFAULT_DELAY_MS = 2000;
    private final static int DEFAULT_MAX_RETRIES = 3;

    private static Timer timer; // 多个SyncBarrierMonitor共用一个Timer
    /**
     * Number of asynchronous probes handled since the last synchronous probe ran or since
     * retryRemoveBarrier reset it; reaching 2 makes postProbes report a barrier.
     */
    private int barrierCount = 0;
    private AtomicBoolean started = new AtomicBoolean(false);
    private BarrierListener listener = null;

    /**
     * 构造一个SyncBarrier检查器，并启动循环检查
     *
     * @param threshold 判为阻塞的时间
     * @param retryTimes 检查的次数
     * @param retryInterval 检查的周期
     */
    public SyncBarrierMonitor(long threshold, int retryTimes, long retryInterval, BarrierListener listener) {
        this.retryDelay = 500L;
        if (started.getAndSet(true)) {
            return;
        }
        this.threshold = threshold;
        this.maxRetries = retryTimes;
        this.interval = retryInterval;
        // The first check runs one retryInterval after construction and then repeats at that
        // spacing; this replaces the shared timer, so checks scheduled by an earlier monitor stop.
        scheduleAutoCheck(retryInterval);
        this.listener = listener;
    }

    /**
     * 构造一个SyncBarrier检查器，并启动循环检查
     *
     * @param threshold 判为阻塞的时间
     * @param retryDelay 检查的间隔
     */
    public SyncBarrierMonitor(long threshold, long retryDelay, BarrierListener listener) {
        this.threshold = threshold;
        this.retryDelay = retryDelay;
        if (started.getAndSet(true)) {
            return;
        }
        // This constructor takes no period, so the field's 2000 ms default is used.
        scheduleAutoCheck(interval);
        this.listener = listener;
    }

    /**
     * 需要有23及以上的API支持
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private void checkSyncBarrier() {
        try {
            MessageQueue mainQueue = Looper.getMainLooper().getQueue();
            Field field = mainQueue.getClass().getDeclaredField("mMessages");
            field.setAccessible(true);
            Message currentMsg = (Message) field.get(mainQueue);

            // 消息阻塞时间超过
            if (currentMsg != null && (SystemClock.uptimeMillis() - currentMsg.getWhen() > threshold)) {
                // A message without a target is a sync barrier; its arg1 is used as the token that
                // identifies it for removal.
                if (currentMsg.getTarget() == null) {
                    retryRemoveBarrier(currentMsg.arg1);
                }
            }
        } catch (Exception e) {
            Log.c(TAG, e.toString());
        }
    }


    /**
     * 向主线程先后各发送一条消息，分析：
     * 1、如果前后两条消息都未执行到，或者- 前一消息已经执行到，后一条未执行到，说明有SyncBarrier
     * 2、如果前后两条消息都已经执行到，说明没有SyncBarrier
     *
     * @return true 表示有SyncBarrier阻塞，false则表示没有阻塞
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private boolean postProbes() {
        // A fresh Handler is created on each call, but every one of them updates this monitor's
        // barrierCount from the main thread.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                // arg1 0 marks the asynchronous probe, which a barrier lets through; arg1 1 marks
                // the synchronous probe, which a barrier holds back, so its arrival clears the
                // count.
                if (msg.arg1 == 0) {
                    barrierCount++;
                } else if  (msg.arg1 == 1) {
                    barrierCount = 0;
                }
            }
        };

        // Two asynchronous probes handled with no synchronous probe in between means sync messages
        // are still held back.
        if (barrierCount > 1) {
            return true;
        }

        Message asyncMessage = Message.obtain();
        asyncMessage.setAsynchronous(true);
        asyncMessage.setTarget(handler);
        asyncMessage.arg1 = 0;

        Message syncMessage = Message.obtain();
        syncMessage.arg1 = 1;

        // Both probes are sent in the same call, so with no barrier the sync probe runs right
        // after the async one and resets the count.
        handler.sendMessage(asyncMessage);
        handler.sendMessage(syncMessage);
        return false;
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private int getBarrierToken() {
        try {
            MessageQueue mainQueue = Looper.getMainLooper().getQueue();
            Field field = mainQueue.getClass().getDeclaredField("mMessages");
            field.setAccessible(true);
            Message currentMsg = (Message) field.get(mainQueue);
            // Returns the head's arg1 whether or not the head is a barrier, and 0 when the queue
            // is empty or reflection fails.
            if (currentMsg != null) {
                return currentMsg.arg1;
            }
        } catch (Exception e) {
            Log.c(TAG, e.toString());
        }
        return 0;
    }

    /**
     * 移除一个SyncBarrier
     *
     * @param token SyncBarrier的token
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private void removeSyncBarrier(int token) {
        try {
            MessageQueue mainQueue = Looper.getMainLooper().getQueue();
            // removeSyncBarrier(int) is not public API, so it is looked up and invoked
            // reflectively on the main queue.
            Method method = mainQueue.getClass().getDeclaredMethod("removeSyncBarrier", Integer.TYPE);
            method.setAccessible(true);
            method.invoke(mainQueue, token);
            // The listener is called only while ActivityHistory reports the app in the foreground;
            // an exception from the removal or from the callback is caught and logged.
            if (ActivityHistory.INSTANCE.isForeground()) {
                listener.onBarrierRemoved();
            }
        } catch (Exception e) {
            Log.c(TAG, e.toString());
        }
    }

    public static void triggerCheck(SyncBarrierMonitor syncBarrierMonitor) {
        syncBarrierMonitor.checkSyncBarrier();
    }

    public static int setBarrierCount(SyncBarrierMonitor syncBarrierMonitor, int positiveCount) {
        syncBarrierMonitor.barrierCount = positiveCount;
        return positiveCount;
    }

    public static int incrementBarrierCount(SyncBarrierMonitor syncBarrierMonitor) {
        // Postfix increment: returns the count as it was before being raised.
        return syncBarrierMonitor.barrierCount++;
    }

    /**
     * 按周期循环检查，如果发现有SyncBarrier阻塞消息，移除SyncBarrier
     */
    private void scheduleAutoCheck(long interval) {
        // One timer serves all monitors, so scheduling here cancels whatever any other instance
        // had running.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer("syncBarrier");
        // Timer.schedule uses fixed delay, so when a check sleeps inside retryRemoveBarrier, later
        // runs shift back by that time.
        timer.schedule(new AutoCheckerTask(), interval, interval);
    }

    public static void stop() {
        // The timer is static, so this stops the checks of every monitor.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public class AutoCheckerTask extends TimerTask {
        @Override
        public final void run() {
            SyncBarrierMonitor.triggerCheck(SyncBarrierMonitor.this);
        }
    }

    /*
     * 如果当前有SyncBarrier，多次探测确认后将其移除
     * */
    @RequiresApi(Build.VERSION_CODES.M)
    private void retryRemoveBarrier(int barrierToken) {
        // The count restarts for each suspected barrier. With maxRetries 3, pass 0 posts probes
        // and sleeps, and the async probe raises the count to 1. Pass 1 posts again and the count
        // reaches 2 while the sync probes stay blocked, so pass 2 removes the barrier. With
        // maxRetries below 3 the count cannot exceed 1 inside the loop, so nothing is removed.
        barrierCount = 0;
        for (int i = 0; i < maxRetries; i++) {
            int token = getBarrierToken();
            // A different head token means the barrier was removed or replaced in the meantime, so
            // the loop stops without acting.
            if (barrierToken == token) {
                if (!postProbes()) {
                    try {
                        // An interrupted sleep just moves on to the next pass.
                        Thread.sleep(retryDelay);
                    } catch (Exception e) {
                        continue;
                    }
                } else {
                    removeSyncBarrier(barrierToken);
                    break;
                }
            } else {
                break;
            }
        }
    }

    /**
     * Called after a barrier has been removed while the app is in the foreground.
     */
    public interface BarrierListener {
        void onBarrierRemoved();
    }
}
