/*
 * Provides shared asynchronous execution for the push code: one-shot tasks, queued tasks,
 * main-thread posts and repeating tasks keyed by id. One-shot and queued work goes first to an
 * executor supplied by ExecutorProvider. It falls back to lazily created inner pools when none is
 * supplied or the external call throws. Once an external executor is seen, the inner general pool
 * is shut down and dropped, and it is rebuilt only if a later fallback needs it. Repeating tasks
 * run on a single-thread scheduled executor and are tracked in taskMap until cancelled or until
 * their condition reports completion.
 */
package com.yy.pushsvc.base;

import android.os.Handler;
import android.os.Looper;

import com.yy.hiidostatis.api.ExecutorProvider;
import com.yy.mobile.perf.taskexecutor.IQueueTaskExecutor;
import com.yy.mobile.perf.taskexecutor.ITaskExecutor;
import com.yy.mobile.perf.taskexecutor.IYYTaskExecutor;
import com.yy.pushsvc.util.PushLog;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PushThreadPool {
    private static final String TAG = "PushThreadPool";
    private static PushThreadPool sPushThreadPool;

    private ExecutorService mInnerExecutors;
    private ExecutorService mInnerSingleExecutors;
    private ScheduledExecutorService mInnerScheduledExecutor;
    private Handler mainThread;

    /**
     * Runs once, through getPool. The Handler binds to the main Looper, so work posted by
     * executeOnMain runs on the UI thread.
     */
    private PushThreadPool() {
        if (mainThread == null) {
            mainThread = new Handler(Looper.getMainLooper());
        }
        taskMap = new ConcurrentHashMap();
    }


    /**
     * Returns null when ExecutorProvider supplies no executor. executeQueue relies on the
     * resulting exception to fall back.
     */
    private IQueueTaskExecutor getExterQueueExcuter() {
        // from Extern
        IYYTaskExecutor t = getTaskExecutor();
        if (t != null) {
            return t.createAQueueExcuter();
        } else {
            return null;
        }
    }

    /**
     * 内部池。注意： 内部池 + yyextern都用。
     */
    private ExecutorService getInnerExecutor() {
        if (mInnerExecutors != null) {
            return mInnerExecutors;
        }
        // Double-checked creation under the instance lock, the same lock getTaskExecutor takes
        // when it drops this pool.
        synchronized (this) {
            if (mInnerExecutors == null) {
                // Fixed five threads with a bounded queue of 100. With all threads busy and the
                // queue full, the default rejection policy throws, and execute catches that to try
                // the single-thread executor.
                mInnerExecutors = new ThreadPoolExecutor(5, 5, 0L, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(100), new PushDefaultThreadFactory());
            }
            return mInnerExecutors;
        }
    }

    private ScheduledExecutorService getInnerScheduledExecutor() {
        if (mInnerScheduledExecutor != null) {
            return mInnerScheduledExecutor;
        }
        synchronized (this) {
            if (mInnerScheduledExecutor == null) {
                // A single thread, so repeating tasks and executeQueue fallbacks never run
                // concurrently with one another.
                mInnerScheduledExecutor = Executors.newScheduledThreadPool(1, new PushDefaultThreadFactory());
            }
            return mInnerScheduledExecutor;
        }
    }

    private ExecutorService getInnerSingleExecutor() {
        if (mInnerSingleExecutors != null) {
            return mInnerSingleExecutors;
        }
        synchronized (this) {
            if (mInnerSingleExecutors == null) {
                // Last-resort executor for execute when the five-thread pool throws. Its queue is
                // unbounded.
                mInnerSingleExecutors = Executors.newSingleThreadExecutor(new PushDefaultThreadFactory());
            }
            return mInnerSingleExecutors;
        }
    }

    public static PushThreadPool getPool() {
        if (sPushThreadPool == null) {
            synchronized (PushThreadPool.class) {
                if (sPushThreadPool == null)// 双重鉴定
                    sPushThreadPool = new PushThreadPool();
            }
        }

        return sPushThreadPool;
    }

    /**
     * 外部执行器；拿到时关闭内部池。
     */
    private IYYTaskExecutor getTaskExecutor() {

        IYYTaskExecutor mTaskExecutor;
        // Queried on every call, so an executor that becomes available later is picked up at the
        // next submission.
        mTaskExecutor = ExecutorProvider.getExecutor();

        if (mTaskExecutor != null) {
            synchronized (this) {
                if (mInnerExecutors != null) {
                    // shutdown lets tasks already queued on the inner pool finish while rejecting
                    // new ones. Clearing the field makes getInnerExecutor build a fresh pool if a
                    // fallback later needs one.
                    mInnerExecutors.shutdown();
                    mInnerExecutors = null;
                }
            }
            return mTaskExecutor;
        }

        return null;
    }


    /**
     * Exceptions from the task are printed and swallowed, because one that escaped would make
     * scheduleWithFixedDelay suppress all further runs. When cond is null, the task repeats until
     * cancelled.
     */
    private void runAndCancelIfComplete(Callable task, PushTaskCondition cond, String taskId) {
        try {
            final Object result = task.call();
            if (cond != null && cond.isTaskComplete(result)) {
                cancelTask(taskId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each task id to the future of its repeating schedule. It is concurrent because the
     * scheduler thread removes entries through cancelTask while callers add them.
     */
    private Map<String, ScheduledFuture<?>> taskMap;


    /**
     * add a scheduled task
     *
     * @param taskId       identify the task
     * @param task         runnable task
     * @param initialDelay the time to delay first execution
     * @param period       the period between successive executions
     * @param unit         the time unit of the initialDelay and period parameters
     * @param cond         condition to finish the task
     */
    public <T> void addScheduledTask(String taskId, Callable<T> task, long initialDelay, long period, TimeUnit unit,
                                     PushTaskCondition cond) {
        PushLog.log(TAG, "addScheduledTask, taskId=" + taskId + ", initialDelay=" + initialDelay + ", period=" + period);
        // A duplicate id replaces the old schedule only if cancellation succeeds. If the old
        // future is already done or cancelled, no new task is created and the old entry stays.
        if (taskMap.containsKey(taskId)) {
            if (!cancelTask(taskId)) {
                PushLog.log(TAG, "addScheduledTask: task " + taskId + " cannot be canceled, skip creating new task");
                return;
            }
        }
        // With a fixed delay, the period is measured from the end of one run to the start of the
        // next. For example, initialDelay 0, period 5 seconds and runs lasting 2 seconds give
        // starts at 0, 7 and 14 seconds.
        ScheduledFuture<?> future = getInnerScheduledExecutor().scheduleWithFixedDelay(
                () -> runAndCancelIfComplete(task, cond, taskId), initialDelay, period, unit);
        taskMap.put(taskId, future);
    }

    /**
     * cancel a scheduled task
     *
     * @param taskId identify a task
     * @return true if cancel succeed, false if cancel failed
     */
    public boolean cancelTask(String taskId) {
        ScheduledFuture<?> future = taskMap.get(taskId);
        if (future != null) {
            // Passing false lets a run already in progress finish. A false result leaves the id in
            // taskMap.
            boolean ret = future.cancel(false);
            PushLog.log(TAG, "cancelTask, taskId=" + taskId + ", canceled=" + ret);
            if (ret) {
                taskMap.remove(taskId);
            }
            return ret;
        }
        return false;
    }

    /**
     * check if contains a task
     *
     * @param taskId identify a task
     * @return true if contains
     */
    public boolean containsTask(String taskId) {
        return taskMap.containsKey(taskId);
    }

    /**
     * 异步执行任务
     */
    public void execute(Runnable r) {
        // Looking up the external executor here also shuts down any inner pool that exists.
        ITaskExecutor executor = getTaskExecutor();
        if (executor != null) {
            try {
                executor.execute(r, 0);
            } catch (Throwable e) {

                // If the external executor throws, the task goes to the inner pool instead. An
                // exception from that call propagates to the caller.
                getInnerExecutor().execute(r);
            }
        } else {
            try {
                getInnerExecutor().execute(r);
            } catch (Throwable e) {
                // Reached when the inner pool throws, for example when all five threads are busy
                // and 100 tasks are queued.
                getInnerSingleExecutor().execute(r);
            }
        }
    }

    /**
     * 切换到主线程
     */
    public void executeOnMain(Runnable r, int delayTime) {
        if (mainThread != null) {
            // delayTime is in seconds and is converted to milliseconds. For example, 3 posts after
            // 3000 ms, and 0 posts to the end of the main queue at once.
            mainThread.postDelayed(r, delayTime * 1000L);
        }
    }

    /**
     * 异步执行任务
     */
    public void executeQueue(Runnable r) {
        IQueueTaskExecutor queue = getExterQueueExcuter();

        try {
            // With no external executor, queue is null and this call throws, so the catch hands
            // the task to the single-thread scheduled executor.
            queue.execute(r, 0);
        } catch (Throwable e) {
            getInnerScheduledExecutor().execute(r);
        }
    }

    /**
     * @return int return task count
     */
    public int getTaskCount() {
        return taskMap.size();
    }

    public void shutdown() {
        // Cancels repeating tasks without interrupting them. shutdownNow then interrupts running
        // workers and discards queued tasks. The fields are nulled so later calls on the same
        // singleton lazily rebuild the pools.
        for (ScheduledFuture<?> future : taskMap.values()) {
            future.cancel(false);
        }
        taskMap.clear();

        if (mInnerExecutors != null) {
            mInnerExecutors.shutdownNow();
            mInnerExecutors = null;
        }
        if (mInnerScheduledExecutor != null) {
            mInnerScheduledExecutor.shutdownNow();
            mInnerScheduledExecutor = null;
        }
        if (mInnerSingleExecutors != null) {
            mInnerSingleExecutors.shutdownNow();
            mInnerSingleExecutors = null;
        }
    }


    public <T> Future<T> submitQueue(Callable<T> task) {
        // Wrapping the task in FutureTask lets the caller wait on or cancel the result, since
        // executeQueue takes only a Runnable.
        FutureTask<T> future = new FutureTask<T>(task);
        executeQueue(future);
        return future;
    }

    public static class PushDefaultThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        /**
         * 优先级。
         */
        private final static int priorty = Thread.NORM_PRIORITY;

        public PushDefaultThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            // New threads join the security manager's thread group when one is installed,
            // otherwise the creating thread's group.
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            // Each factory takes the next pool number, so the third thread of the second factory
            // created is named yypush-2-thread-3.
            namePrefix = "yypush-" +
                    poolNumber.getAndIncrement() +
                    "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 leaves the size to the VM. Threads are forced to be non-daemon and
            // to normal priority, because a new thread otherwise inherits both from the thread
            // that creates it.
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != priorty)
                t.setPriority(priorty);
            return t;
        }
    }
}
