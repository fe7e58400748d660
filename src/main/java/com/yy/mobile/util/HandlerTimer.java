/*
 * Repeats a Runnable on the creating thread's Looper: start posts a timer message, handleMessage
 * runs the task and onTick and re-posts after interval milliseconds, and cancel drops all pending
 * messages. The running flag and executedCount are shared by these methods; a targetCount of 0
 * means run forever, otherwise the timer stops itself after that many runs. The fields are not
 * synchronized, and handleMessage runs on the looper thread.
 */
package com.yy.mobile.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yy.mobile.util.log.MLog;

/**
 * 处理定时器功能，以循环或执行目标次数的方式运行。
 */
public class HandlerTimer implements Handler.Callback {
    private static final String TAG = "HandlerTimer";

    /**
     * The only message code; handleMessage ignores any other what value.
     */
    private static final int MSG_TIMER = 4097;

    private static final int DEFAULT_INTERVAL = 1000;

    private int interval;
    private int targetCount;
    private Runnable task;
    private boolean running = false;
    protected Handler handler = null;
    /**
     * Counts ticks since the last start and is reset to zero by cancel.
     */
    private int executedCount = 0;

    public HandlerTimer(int interval) {
        this(interval, null);
    }

    private int getInterval() {
        return interval;
    }

    private void runTask(Runnable task) {
        if (task != null) {
            task.run();
        }
        // onTick runs after the task even when the task is null or cleared, so subclasses can rely
        // on it alone.
        onTick();
    }

    /**
     * 取消Timer运行，Timer将重置为默认状态，即还能被再次使用。
     */
    public void cancel() {
        MLog.logInfo(TAG, "cancle");
        // Does nothing when idle, so calling it on a stopped timer is harmless.
        if (running) {
            // A null token removes every pending callback and message on this handler, including
            // any a subclass posted through the protected field.
            handler.removeCallbacksAndMessages(null);
            running = false;
            executedCount = 0;
        }
    }

    /** 清除Task。 */
    public void clearTask() {
        task = null;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * 回调方法，在每一次运行时会调用它
     */
    public void onTick() {
    }

    /** 重新开始计时器，取消掉之前的定时任务，然后重新开始计时。 */
    public void restart() {
        // The count restarts from zero and the first run happens immediately.
        cancel();
        start();
    }

    /**
     * 开始计时器。
     * 
     * <p>
     * 调用此方法，会按照初始化时传来的时间间隔，不断的执行初始化时带来的要执行的task（runnable）。<br>
     * 直到执行次数达到初始化时的次数或者调用<code>cancel()</code>为止。
     * </p>.
     */
    public void start() {

        if (!running) {
            running = true;
            // The first run happens immediately rather than after one interval.
            handler.sendEmptyMessage(MSG_TIMER);
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Messages that still arrive while not running are consumed without running the task.
        if (!running) {
            return true;
        }

        switch (msg.what) {
        case MSG_TIMER:
            // 不限次数
            if (targetCount == 0) {
                runTask(task);
                // The next delay starts after the task finishes, so a slow task stretches the
                // period.
                int delay = getInterval();
                handler.sendEmptyMessageDelayed(MSG_TIMER, delay);
            } else {
                MLog.logPrintFormat(TAG, "mExecutedCount = %s mNeedExecuteCount = %s", executedCount, targetCount);
                // With targetCount 3, ticks 1 to 3 run; the fourth message makes the count 4,
                // which is above 3, so the timer cancels one interval after the last run. A
                // negative targetCount cancels on the first message without running.
                if (++executedCount > targetCount) {
                    cancel();
                } else {
                    runTask(task);
                    int delay = getInterval();
                    handler.sendEmptyMessageDelayed(MSG_TIMER, delay);
                }
            }
            break;
        }
        return true;
    }
    
    /**
     * 延迟开始计时器。
     * 
     * <p>
     * 调用此方法，会按照初始化时传来的时间间隔，不断的执行初始化时带来的要执行的task（runnable）。<br>
     * 直到执行次数达到初始化时的次数或者调用<code>cancel()</code>为止。
     * </p>.
     * 
     * @param delay
     *            <br/>
     *            延迟发消息的时间
     */
    public void startDelayed(long delay) {

        if (!running) {
            running = true;
            handler.sendEmptyMessageDelayed(MSG_TIMER, delay);
        }
    }

    /**
     * 创建一个不限执行次数的HandlerTimer实例。
     * 
     * @param interval
     *            定时时间
     * @param task
     *            定时任务
     */
    public HandlerTimer(int interval, Runnable task) {
        this(interval, task, 0);
    }

    /**
     * 构造方法，需要在有Looper的线程中调用。
     * 
     * @param interval
     *            定时时间
     * @param task
     *            定时任务
     * @param targetCount
     *            需要执行次数，为0时会一直执行。
     */
    public HandlerTimer(int interval, Runnable task, int targetCount) {
        this.interval = interval;
        this.task = task;
        this.targetCount = targetCount;
        // The Handler below binds to this thread's Looper, so without one construction fails here.
        if (Looper.myLooper() == null) {
            throw new RuntimeException("Can not create HandlerTimer instance inside thread that has not Looper instance.");
        }
        handler = new Handler(this);
    }
}
