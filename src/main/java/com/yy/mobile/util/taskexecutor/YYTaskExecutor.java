/*
 * Runs Runnables on two priority thread pools (threads named with the CPU and IO prefixes), on the
 * main looper, or when the main thread's message queue next goes idle. enqueue clamps and mirrors
 * the priority and wraps the task in a pooled ExecutorRunnable. It then either dispatches that
 * wrapper at once or posts a main-thread trampoline that resubmits it after the delay. Static maps
 * keyed by the caller's Runnable follow each task from delayed to queued to running, so removeTask
 * can pull it out of whichever stage it is in, and a monitor thread inspects the running maps
 * periodically. QueueRunnableExcuter builds a serial queue on top, posting each task only after
 * the previous one finishes or is removed.
 */
package com.yy.mobile.util.taskexecutor;

import android.os.Looper;
import android.os.MessageQueue;
import android.os.Process;
import android.util.Log;

import com.yy.mobile.config.BasicConfigBuilder;
import com.yy.mobile.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class YYTaskExecutor {
    /**
     * Caller-facing priorities run from ZERO_PRIORITY up to HIGH_PRIORITY; enqueue clamps anything
     * outside 0..14, and MIN_PRIORITY and LOW_PRIORITY share the value 5.
     */
    public static final int HIGH_PRIORITY = 14;
    public static final int DEFAULT_PRIORITY = 10;
    public static final int MIN_PRIORITY = 5;
    public static final int LOW_PRIORITY = 5;
    public static final int ZERO_PRIORITY = 0;
    public static boolean enabled = true;
    public static boolean isColdLoading;
    public static final String CPU_THREAD_PREFIX = "YYTaskCPU-";
    public static final String IO_THREAD_PREFIX = "YYTaskIO-";
    private static final String LOG_TAG = "YYTaskExecutor";
    private static final int CORE_POOL_SIZE;
    private static ThreadPoolExecutor ioExecutor;
    private static final HandlerEx mainHandler;
    private static final int MAX_POOL_SIZE;
    private static ThreadPoolExecutor normalExecutor;
    private static Thread mainThread;
    private static final int CPU_COUNT;
    /**
     * Maps a caller's Runnable to the trampoline posted on the main handler for a delayed submit;
     * it is a plain HashMap, so every access synchronizes on the map itself.
     */
    private static final HashMap<Runnable, Runnable> delayedRunnables;
    /**
     * Tasks handed to the normal pool that have not started yet, keyed by the caller's Runnable; a
     * wrapper moves from here to normalRunningTasks when a pool thread picks it up.
     */
    private static final Map<Runnable, ExecutorRunnable> normalExecutorRunnables;
    private static final Map<Runnable, ExecutorRunnable> ioExecutorRunnables;
    private static final Map<Runnable, ExecutorRunnable> normalRunningTasks;
    private static final Map<Runnable, ExecutorRunnable> ioRunningTasks;
    /**
     * Caller Runnable to its pending idle handler; a plain HashMap guarded by synchronizing on the
     * map, and the entry is dropped by whichever of the idle or timeout paths runs first.
     */
    private static final Map<Runnable, CustomIdleHandler> idleHandlers;
    /**
     * Registered ThreadPoolIdleCallback objects; the set keeps one entry per callback, and a
     * callback leaves once it reports isIdleAllowed during a notification.
     */
    private static final HashSet<ThreadPoolIdleCallback> idleCallbacks;
    private static ThreadPoolBusyCallback busyCallback;

    static {
        CPU_COUNT = RuntimeCompat.getCpuCount();
        // Core size is half the CPU count and max size is one and a half times it, with a floor of
        // 1: for 8 CPUs the pools get 4 core and 12 max threads, for 1 CPU both are 1.
        CORE_POOL_SIZE = (CPU_COUNT <= 1) ? 1 : CPU_COUNT / 2;
        MAX_POOL_SIZE = (CPU_COUNT <= 1) ? 1 : CPU_COUNT / 2 + CPU_COUNT;
        delayedRunnables = new HashMap();
        normalExecutorRunnables = new ConcurrentHashMap<>();
        ioExecutorRunnables = new ConcurrentHashMap<>();
        normalRunningTasks = new ConcurrentHashMap<>();
        ioRunningTasks = new ConcurrentHashMap<>();
        idleHandlers = new HashMap();
        // Both pools are built alike; a debug config picks the THROW strategy for uncaught
        // throwables, otherwise LOG.
        normalExecutor = new FifoPriorityThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
                ConfigManager.INSTANCE.getDebug() ? FifoPriorityThreadPoolExecutor.UncaughtThrowableStrategy.THROW
                        : FifoPriorityThreadPoolExecutor.UncaughtThrowableStrategy.LOG,
                CPU_THREAD_PREFIX);
        ioExecutor = new FifoPriorityThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
                ConfigManager.INSTANCE.getDebug() ? FifoPriorityThreadPoolExecutor.UncaughtThrowableStrategy.THROW
                        : FifoPriorityThreadPoolExecutor.UncaughtThrowableStrategy.LOG,
                IO_THREAD_PREFIX);
        mainHandler = new HandlerEx("MainThreadHandler", Looper.getMainLooper());
        // Resolved lazily by isMainThread from the main looper.
        mainThread = null;
        // Only the IO pool lets idle core threads exit here; useOptThreadPool later enables this
        // for both pools.
        ioExecutor.allowCoreThreadTimeOut(true);
        // Periodically lets the monitor inspect the tasks currently running in both pools.
        new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            @Override
            public final Thread newThread(Runnable run) {
                return new Thread(run, "YYPoolMonitor");
            }
        }).scheduleWithFixedDelay(new Runnable() {
            @Override
            public final void run() {
                // The first check runs 40 seconds after class initialization, then 30 seconds
                // after the previous check finishes, on the single YYPoolMonitor thread.
                ThreadMonitor monitor = ThreadMonitor.INSTANCE;
                monitor.checkNormalExecuting(getNormalRunningTasks());
                monitor.checkIoExecuting(YYTaskExecutor.getIoRunningTasks());
            }
        }, 40, 30, TimeUnit.SECONDS);
        idleCallbacks = new HashSet();
    }

    /**
     * Runs the task once on the main thread, when its message queue next goes idle or after 10
     * seconds, whichever comes first; queueIdle cancels the timeout and the timeout removes the
     * idle handler, so the task runs only once.
     */
    public static void addIdleTask(Runnable runnable) {
        CustomIdleHandler handler = new CustomIdleHandler(runnable);
        synchronized (idleHandlers) {
            // The handler is recorded before it is registered, so cancelIdleTask can find it even
            // if the queue goes idle right after registration.
            idleHandlers.put(runnable, handler);
        }

        MessageQueue queue = CustomIdleHandler.mainQueue;
        if (queue == null) {
            throw new Error("CustomIdleHandler main thread queue is null!");
        } else {
            // Runs the task anyway if the main thread does not become idle within 10 seconds.
            CustomIdleHandler.handler.postDelayed(handler.timeoutRunnable, 10000L);
            queue.addIdleHandler(handler);
        }
    }

    public static void postToMainThread(Runnable runnable) {
        postToMainThreadDelayed(runnable, 0L);
    }

    public static void postToMainThreadDelayed(Runnable runnable, long delay) {
        // A null Runnable is ignored; otherwise the delay goes straight to Handler.postDelayed, so
        // 0 posts to the back of the main queue.
        if (runnable == null) {
            return;
        }
        getMainHandler().postDelayed(runnable, delay);
    }

    /**
     * Also drops the same Runnable if it was posted via postToMainThread, because that goes
     * through the main handler, while idle timeouts go through CustomIdleHandler's own handler.
     */
    public static void cancelIdleTask(Runnable runnable) {
        if (runnable != null) {
            getMainHandler().removeCallbacks(runnable);
            CustomIdleHandler handler;
            synchronized (idleHandlers) {
                handler = idleHandlers.remove(runnable);
            }

            MessageQueue queue;
            // A missing entry means the task already ran through the idle or timeout path, so
            // there is nothing left to unregister.
            if (handler != null && (queue = CustomIdleHandler.mainQueue) != null) {
                queue.removeIdleHandler(handler);
                CustomIdleHandler.handler.removeCallbacks(handler.timeoutRunnable);
            }
        }
    }

    /**
     * Cancels a task at every stage where it can still be waiting: the delayed trampoline, a
     * pending idle handler, and the queue of either pool. Once a pool thread starts a task, run
     * removes it from the queued map, so a task that is already running is left alone here.
     */
    public static void removeTask(Runnable runnable) {
        if (runnable != null) {
            Runnable delayedRunnable;
            synchronized (delayedRunnables) {
                delayedRunnable = delayedRunnables.remove(runnable);
            }

            if (delayedRunnable != null) {
                getMainHandler().removeCallbacks(delayedRunnable);
            }

            ExecutorRunnable executorRunnable = normalExecutorRunnables.remove(runnable);
            cancelIdleTask(runnable);
            if (executorRunnable != null) {
                normalRunningTasks.remove(runnable);

                try {
                    ThreadPoolExecutor executor;
                    if ((executor = normalExecutor) != null) {
                        // The pool holds the ExecutorRunnable wrapper, not the caller's Runnable,
                        // which is why the wrapper looked up from the map is what gets removed.
                        executor.remove(executorRunnable);
                    }
                } catch (Throwable ex) {
                    Logger.error(LOG_TAG, " error ignore: ", ex);
                }
            }

            if ((executorRunnable = ioExecutorRunnables.remove(runnable)) != null) {
                ioRunningTasks.remove(runnable);

                try {
                    ThreadPoolExecutor executor;
                    if ((executor = ioExecutor) != null) {
                        executor.remove(executorRunnable);
                    }
                } catch (Throwable ex) {
                    Logger.error(LOG_TAG, " error ignore: ", ex);
                }
            }
        }
    }

    public static void removeIdleCallback(ThreadPoolIdleCallback callback) {
        if (callback != null) {
            synchronized (idleCallbacks) {
                idleCallbacks.remove(callback);
            }
        }
    }

    public static ThreadPoolExecutor getNormalExecutor() {
        return normalExecutor;
    }

    public static ThreadPoolExecutor getIoExecutor() {
        return ioExecutor;
    }

    /**
     * Static-synchronized so two shutdowns cannot race; afterwards both fields are null, and a
     * later dispatch fails inside its try block and is only logged, so tasks posted then never
     * run.
     */
    public static synchronized void shutdown() {
        ThreadPoolExecutor executor = normalExecutor;
        if (executor != null) {
            try {
                executor.shutdown();
            } catch (Exception ex) {
                Logger.error(LOG_TAG, "Empty Catch on destroy", ex);
            }
            normalExecutor = null;
        }

        executor = ioExecutor;
        if (executor != null) {
            try {
                executor.shutdown();
            } catch (Exception ex) {
                Logger.error(LOG_TAG, "Empty Catch on destroy", ex);
            }
            ioExecutor = null;
        }
    }

    public static void setCorePoolSize(int size) {
        // Affects the normal pool only; the IO pool keeps CORE_POOL_SIZE.
        getNormalExecutor().setCorePoolSize(size);
    }

    public static void setBusyCallback(ThreadPoolBusyCallback callback) {
        busyCallback = callback;
    }

    /**
     * Reports to the busy callback a snapshot of the named pool's queue; the name matches "Normal"
     * or "IO" ignoring case, any other name yields an empty list, and queue items that are not
     * Runnables are skipped.
     */
    public static void reportBusyThreads(String poolName, int count) {
        if (busyCallback != null) {
            ArrayList queued = new ArrayList(2);
            Object[] queue = null;
            if ("Normal".equalsIgnoreCase(poolName)) {
                queue = getNormalExecutor().getQueue().toArray();
            } else if ("IO".equalsIgnoreCase(poolName)) {
                queue = getIoExecutor().getQueue().toArray();
            }

            if (queue != null && queue.length > 0) {
                int length = queue.length;

                for (int index = 0; index < length; ++index) {
                    Object item = queue[index];
                    if (item instanceof Runnable) {
                        queued.add((Runnable) item);
                    }
                }
            }

            busyCallback.onBusy(poolName, count, queued);
        }
    }

    public static Map getNormalRunningTasks() {
        return normalRunningTasks;
    }

    public static Map getIoRunningTasks() {
        return ioRunningTasks;
    }

    public static Map getIdleHandlers() {
        return idleHandlers;
    }

    public static Map getNormalRunnables() {
        return normalExecutorRunnables;
    }

    public static Map getIoRunnables() {
        return ioExecutorRunnables;
    }

    /**
     * Caches the main looper's thread on the first call, so later calls are a single reference
     * comparison.
     */
    public static boolean isMainThread() {
        Thread current = Thread.currentThread();
        if (mainThread == null) {
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) {
                mainThread = mainLooper.getThread();
            }
        }

        return mainThread == current;
    }

    public static HandlerEx obtainHandler() {
        return getMainHandler();
    }

    /**
     * Installs the opt pools before shutting the old ones down. ThreadPoolExecutor.shutdown still
     * runs what was already queued, but removeTask only searches the current pools, so it cannot
     * remove tasks still waiting in the old ones.
     */
    public static void useOptThreadPool() {
        Logger.info2(LOG_TAG, "optThreadPool");
        ThreadPoolExecutor oldNormalExecutor = normalExecutor;
        ThreadPoolExecutor oldIoExecutor = ioExecutor;
        normalExecutor = new FifoPriorityOptThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, ConfigManager.INSTANCE.getDebug() ? FifoPriorityOptThreadPoolExecutor.UncaughtThrowableStrategy.THROW : FifoPriorityOptThreadPoolExecutor.UncaughtThrowableStrategy.LOG, "YYTaskCPU-");
        ioExecutor = new FifoPriorityOptThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, ConfigManager.INSTANCE.getDebug() ? FifoPriorityOptThreadPoolExecutor.UncaughtThrowableStrategy.THROW : FifoPriorityOptThreadPoolExecutor.UncaughtThrowableStrategy.LOG, "YYTaskIO-");
        ioExecutor.allowCoreThreadTimeOut(true);
        normalExecutor.allowCoreThreadTimeOut(true);
        if (oldNormalExecutor != null) {
            oldNormalExecutor.shutdown();
        }
        if (oldIoExecutor != null) {
            oldIoExecutor.shutdown();
        }
    }

    private static HandlerEx getMainHandler() {
        return mainHandler;
    }

    private static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    public static void onIdle() {
        notifyIdleCallbacks();
    }

    public static void onBusy() {
        notifyBusyCallbacks();
    }

    public static void resubmit(ExecutorRunnable runnable) {
        dispatch(runnable);
    }

    public static HashMap getDelayedRunnables() {
        return delayedRunnables;
    }

    /**
     * Called after an IO task finishes with no queued IO tasks left; each callback gets onWakeUp
     * and is dropped if it then reports isIdleAllowed. The lock is held across the callbacks.
     */
    private static void notifyIdleCallbacks() {
        synchronized (idleCallbacks) {
            Iterator iterator = idleCallbacks.iterator();

            while (iterator.hasNext()) {
                ThreadPoolIdleCallback callback = (ThreadPoolIdleCallback) iterator.next();
                callback.onWakeUp();
                if (callback.isIdleAllowed()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Called after a normal task finishes with no queued normal tasks left; it calls each
     * callback's onIdle and removes it under the same isIdleAllowed rule.
     */
    private static void notifyBusyCallbacks() {
        synchronized (idleCallbacks) {
            Iterator iterator = idleCallbacks.iterator();

            while (iterator.hasNext()) {
                ThreadPoolIdleCallback callback = (ThreadPoolIdleCallback) iterator.next();
                callback.onIdle();
                if (callback.isIdleAllowed()) {
                    iterator.remove();
                }
            }
        }
    }

    public static void addIdleCallback(ThreadPoolIdleCallback callback) {
        if (callback != null) {
            synchronized (idleCallbacks) {
                idleCallbacks.add(callback);
            }
        }
    }

    /**
     * Only TaskType.NORMAL uses the normal pool; every other type goes to the IO pool. The wrapper
     * is registered in the queued map before execute, so removeTask can find it while it waits.
     */
    private static void dispatch(ExecutorRunnable runnable) {
        if (runnable != null && runnable.task != null) {
            try {
                if (runnable.type == TaskType.NORMAL) {
                    ThreadPoolExecutor executor;
                    if (!normalExecutor.isShutdown()) {
                        normalExecutorRunnables.put(runnable.task, runnable);
                        // startTime marks submission; run stores its start moment in endTime and
                        // its finish in cpuTime, so endTime minus startTime is the queue wait and
                        // cpuTime minus endTime is the run time.
                        runnable.startTime = System.currentTimeMillis();
                        ThreadMonitor.INSTANCE.checkNormalQueue(getNormalExecutor(), normalRunningTasks);
                        executor = normalExecutor;
                        executor.execute(runnable);
                    }
                } else if (!ioExecutor.isShutdown()) {
                    ioExecutorRunnables.put(runnable.task, runnable);
                    runnable.startTime = System.currentTimeMillis();
                    ThreadMonitor.INSTANCE.checkIoQueue(getIoExecutor(), ioRunningTasks);
                    ThreadPoolExecutor executor;
                    (executor = ioExecutor).execute(runnable);
                }
            } catch (Throwable ex) {
                Logger.error(LOG_TAG, "execute error two:", ex);
            }
        }
    }

    public static void post(Runnable runnable) {
        postDelayed(runnable, 0L);
    }

    /**
     * Plain posts use DEFAULT_PRIORITY and the normal pool.
     */
    public static void postDelayed(Runnable runnable, long delay) {
        enqueue(runnable, null, delay, DEFAULT_PRIORITY, TaskType.NORMAL);
    }

    public static void postWithPriority(Runnable runnable, long delay, int priority) {
        enqueue(runnable, null, delay, priority, TaskType.NORMAL);
    }

    public static void postWithPriorityAndType(Runnable runnable, long delay, int priority, TaskType type) {
        enqueue(runnable, null, delay, priority, type);
    }

    public static void postDelayedWithType(Runnable runnable, long delay, TaskType type) {
        enqueue(runnable, null, delay, DEFAULT_PRIORITY, type);
    }

    public static void postWithType(Runnable runnable, TaskType type) {
        postWithPriorityAndType(runnable, 0L, DEFAULT_PRIORITY, type);
    }

    public static void postWithCallback(Runnable runnable, Runnable callback) {
        postDelayedWithCallback(runnable, callback, 0L);
    }

    public static void postDelayedWithCallback(Runnable runnable, Runnable callback, long delay) {
        enqueue(runnable, callback, delay, DEFAULT_PRIORITY, TaskType.NORMAL);
    }

    public static void postWithCallbackAndPriority(Runnable runnable, Runnable callback, long delay, int priority) {
        enqueue(runnable, callback, delay, priority, TaskType.NORMAL);
    }

    /**
     * Central submit path: a null Runnable is ignored, and a negative delay is treated as 0, which
     * dispatches immediately instead of going through the main handler.
     */
    public static void enqueue(Runnable runnable, Runnable callback, long delay, int priority, TaskType type) {
        if (runnable == null) {
            return;
        }

        if (delay < 0L) {
            delay = 0L;
        }

        // Negative priorities fall back to the default one, any priority above HIGH_PRIORITY is
        // clamped to it. The pools run lower values first, so the value is mirrored for them:
        // HIGH_PRIORITY goes in as 0.
        if (priority < 0) {
            priority = DEFAULT_PRIORITY;
        } else if (priority > HIGH_PRIORITY) {
            priority = HIGH_PRIORITY;
        }
        // Worked values: 10 becomes 4, 5 becomes 9, -3 becomes 10 and then 4, and 20 is clamped to
        // 14 and then becomes 0.
        priority = HIGH_PRIORITY - priority;

        // Reuses a recycled wrapper when the pool has one; a new anonymous subclass is created
        // only when the pool is empty. Since run reads its own type, task and callback fields, a
        // reused instance works with whatever values are set below.
        ExecutorRunnable executorRunnable = ExecutorRunnable.obtain();
        if (executorRunnable == null) {
            executorRunnable = new ExecutorRunnable() {
                @Override
                public final void run() {
                    try {
                        // Every task lowers its pool thread to Android's background priority
                        // before running.
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        threadName = Thread.currentThread().getName();
                        endTime = System.currentTimeMillis();
                        if (type == TaskType.NORMAL) {
                            // Moves the entry from the queued map to the running map, which is
                            // what the periodic monitor inspects.
                            YYTaskExecutor.getNormalRunnables().remove(task);
                            YYTaskExecutor.getNormalRunningTasks().put(task, this);
                            ThreadMonitor.INSTANCE.checkNormalStartDelay(this);
                        } else {
                            YYTaskExecutor.getIoRunnables().remove(task);
                            YYTaskExecutor.getIoRunningTasks().put(task, this);
                            ThreadMonitor.INSTANCE.checkIoStartDelay(this);
                        }

                        task.run();
                        if (type == TaskType.NORMAL) {
                            YYTaskExecutor.getNormalRunningTasks().remove(task);
                        } else {
                            YYTaskExecutor.getIoRunningTasks().remove(task);
                        }

                        // The completion callback is posted to the main thread only when the task
                        // returns normally; a throwing task skips it.
                        if (callback != null) {
                            YYTaskExecutor.obtainHandler().post(callback);
                        }
                    } catch (Throwable ex) {
                        // On failure both maps are cleared for this task, so removeTask and the
                        // monitor never see it again.
                        if (type == TaskType.NORMAL) {
                            YYTaskExecutor.getNormalRunnables().remove(task);
                            YYTaskExecutor.getNormalRunningTasks().remove(task);
                        } else {
                            YYTaskExecutor.getIoRunnables().remove(task);
                            YYTaskExecutor.getIoRunningTasks().remove(task);
                        }

                        Logger.error(LOG_TAG, "execute error one:", ex);
                    } finally {
                        cpuTime = System.currentTimeMillis();
                        if (type == TaskType.NORMAL) {
                            ThreadMonitor.INSTANCE.checkNormalExecuted(this);
                            // An empty queued map for the task's pool triggers the idle
                            // notifications: normal tasks go through onBusy and IO tasks through
                            // onIdle.
                            if (YYTaskExecutor.getNormalRunnables().isEmpty()) {
                                YYTaskExecutor.onBusy();
                            }
                        } else {
                            ThreadMonitor.INSTANCE.checkIoExecuted(this);
                            if (YYTaskExecutor.getIoRunnables().isEmpty()) {
                                YYTaskExecutor.onIdle();
                            }
                        }

                        // recycle must stay last, since obtain can hand this instance to another
                        // enqueue right away and overwrite its fields.
                        recycle();
                    }
                }
            };
        }

        executorRunnable.type = type;
        executorRunnable.task = runnable;
        executorRunnable.callback = callback;
        executorRunnable.priority = priority;
        // The caller's stack is captured only in a debug config, because getStackTrace on every
        // submit is costly.
        if (ConfigManager.INSTANCE.getDebug()) {
            executorRunnable.stackTrace = Thread.currentThread().getStackTrace();
        }

        // A positive delay posts a main-thread trampoline that drops its map entry and then
        // dispatches from the main thread. Posting the same Runnable again with a delay overwrites
        // its entry, so removeTask can only reach the newest trampoline.
        if (delay > 0L) {
            ExecutorRunnable finalExecutorRunnable = executorRunnable;
            Runnable delayRun = new Runnable() {
                @Override
                public final void run() {
                    synchronized (YYTaskExecutor.getDelayedRunnables()) {
                        YYTaskExecutor.getDelayedRunnables().remove(runnable);
                    }

                    YYTaskExecutor.resubmit(finalExecutorRunnable);
                }
            };
            synchronized (delayedRunnables) {
                delayedRunnables.put(runnable, delayRun);
            }

            postToMainThreadDelayed(delayRun, delay);
        } else {
            dispatch(executorRunnable);
        }
    }

    public static BasicConfigBuilder newConfigBuilder() {
        return new BasicConfigBuilder();
    }

    public static IQueueTaskExecutor newQueueExecutor() {
        // Each call returns an independent serial queue; separate queues can run their tasks at
        // the same time.
        return new QueueRunnableExcuter();
    }

    public enum TaskType {
        NORMAL,
        IO
    }

    /**
     * Obtains the main looper's MessageQueue reflectively from its mQueue field, which may be
     * null; addIdleTask throws an Error in that case. Timeouts run on a separate HandlerEx bound
     * to the main looper.
     */
    public static class CustomIdleHandler implements MessageQueue.IdleHandler {
        public static final MessageQueue mainQueue = (MessageQueue) ReflectionHelper.getFieldValue(Looper.getMainLooper(), "mQueue");
        public static final HandlerEx handler = new HandlerEx("IdleHandler", Looper.getMainLooper());
        public final Runnable timeoutRunnable = new Runnable() {
            @Override
            public final void run() {
                if (mainQueue != null) {
                    // Unregisters the idle handler first, so an idle moment after the timeout
                    // cannot run the task a second time.
                    mainQueue.removeIdleHandler(CustomIdleHandler.this);
                }

                task.run();
                synchronized (getIdleHandlers()) {
                    getIdleHandlers().remove(task);
                }
            }
        };
        public final Runnable task;

        public CustomIdleHandler(Runnable runnable) {
            this.task = runnable;
        }

        @Override
        public final boolean queueIdle() {
            handler.removeCallbacks(timeoutRunnable);
            task.run();
            synchronized (getIdleHandlers()) {
                getIdleHandlers().remove(task);
                return false;
            }
        }
    }

    /**
     * Pool wrapper carrying a task, its pool type, its completion callback, its priority and
     * timing data. Recycled instances form a free list through nextInPool, guarded by poolLock and
     * capped at MAX_POOL_SIZE_LIMIT; beyond that cap a recycled instance is left for garbage
     * collection.
     */
    public abstract static class ExecutorRunnable implements Runnable, Prioritized, Comparable<Prioritized> {
        private static final int MAX_POOL_SIZE_LIMIT = 100;
        private static final Object poolLock = new Object();
        public static int poolSize;
        private static ExecutorRunnable poolHead;
        public TaskType type;
        public Runnable task;
        public Runnable callback;
        public int priority;
        public StackTraceElement[] stackTrace;
        public long startTime;
        public long endTime;
        public long cpuTime;
        public String threadName;
        private ExecutorRunnable nextInPool;

        // Takes an instance from the recycled pool, or returns null when the pool is empty.
        public static ExecutorRunnable obtain() {
            synchronized (poolLock) {
                if (poolHead != null) {
                    ExecutorRunnable instance = poolHead;
                    poolHead = instance.nextInPool;
                    instance.nextInPool = null;
                    --poolSize;
                    return instance;
                } else {
                    return null;
                }
            }
        }

        /**
         * Clears the per-task fields before returning the instance to the free list; type is not
         * cleared because enqueue always sets it again.
         */
        public void recycle() {
            reset();
            synchronized (poolLock) {
                if (poolSize < MAX_POOL_SIZE_LIMIT) {
                    nextInPool = poolHead;
                    poolHead = this;
                    ++poolSize;
                }
            }
        }

        private void reset() {
            task = null;
            callback = null;
            priority = DEFAULT_PRIORITY;
            stackTrace = null;
            startTime = 0L;
            endTime = 0L;
            cpuTime = 0L;
            threadName = "";
        }

        @Override
        public int getPriority() {
            return priority;
        }

        @Override
        public int compareTo(Prioritized prioritized) {
            // The subtraction cannot overflow for wrappers filled by enqueue, whose stored
            // priorities stay within 0..14.
            return prioritized.getPriority() - priority;
        }

        @Override
        public int hashCode() {
            // Wrappers with equal priority share a hash code, but equals is not overridden, so
            // maps and pool removal still match by identity.
            return priority;
        }

        @Override
        public String toString() {
            return task == null ? "null" : task.toString();
        }
    }

    /**
     * Serial queue: tasks holds caller Runnables in order, runnableMap maps each one to its
     * QueueExecutorRunnable, and running marks that the head was posted to the normal pool. All
     * three are guarded by this instance's monitor.
     */
    public static class QueueRunnableExcuter implements IQueueTaskExecutor {
        public boolean running;
        public final ArrayList tasks;
        public final HashMap runnableMap;

        public QueueRunnableExcuter() {
            running = false;
            tasks = new ArrayList();
            runnableMap = new HashMap();
        }

        // Starts the first queued task unless one is already running.
        public final void runNext() {
            QueueExecutorRunnable executorRunnable = null;
            synchronized (this) {
                if (!running) {
                    if (tasks.size() > 0) {
                        // The head stays in tasks until its wrapper actually starts, and the post
                        // happens outside the lock so enqueue never runs while holding this
                        // monitor.
                        executorRunnable = (QueueExecutorRunnable) runnableMap.get(tasks.get(0));
                        running = true;
                    }
                } else {
                    return;
                }
            }

            if (executorRunnable != null) {
                postWithCallbackAndPriority(executorRunnable, null, executorRunnable.delay, executorRunnable.priority);
            }
        }

        /**
         * Only a head that was posted but has not started (waiting on its delay or in the pool
         * queue) is cancelled in YYTaskExecutor and replaced by the next task. A task that is
         * already running has left both collections, so removing it does nothing.
         */
        @Override
        public final void removeTask(Runnable task) {
            if (task != null) {
                ExecutorRunnable executorRunnable;
                boolean wasHead;
                synchronized (this) {
                    wasHead = running && tasks.indexOf(task) == 0;
                    tasks.remove(task);
                    executorRunnable = (ExecutorRunnable) runnableMap.remove(task);
                }

                if (executorRunnable != null) {
                    // The QueueExecutorRunnable is the key YYTaskExecutor registered, because
                    // runNext posted it as the task.
                    YYTaskExecutor.removeTask(executorRunnable);
                    if (wasHead) {
                        synchronized (this) {
                            running = false;
                        }
                        runNext();
                    }
                }
            }
        }

        @Override
        public final void execute(Runnable runnable, long delay) {
            execute(runnable, null, delay, YYTaskExecutor.DEFAULT_PRIORITY);
        }

        @Override
        public final void execute(Runnable runnable, long delay, int priority) {
            execute(runnable, null, delay, priority);
        }

        @Override
        public final void execute(Runnable runnable, Runnable callback, long delay) {
            execute(runnable, callback, delay, YYTaskExecutor.DEFAULT_PRIORITY);
        }

        /**
         * Submitting a Runnable already in the queue moves it to the end and replaces its wrapper
         * in runnableMap. A null Runnable is ignored.
         */
        @Override
        public final void execute(Runnable runnable, Runnable callback, long delay, int priority) {
            if (runnable == null) {
                return;
            }

            QueueExecutorRunnable executorRunnable = new QueueExecutorRunnable() {
                @Override
                public final void run() {
                    synchronized (QueueRunnableExcuter.this) {
                        // The task leaves both collections before it runs, so executing the same
                        // Runnable from inside it queues a fresh entry instead of colliding with
                        // this one.
                        QueueRunnableExcuter.this.tasks.remove(task);
                        QueueRunnableExcuter.this.runnableMap.remove(task);
                    }

                    try {
                        task.run();
                    } catch (Throwable ex) {
                        Logger.error(YYTaskExecutor.LOG_TAG, " QueueExecutorRunnableerror ignore: ", ex);
                    }

                    // The flag is cleared even when the task throws, because the throwable was
                    // caught above; without this the queue would stall.
                    synchronized (QueueRunnableExcuter.this) {
                        running = false;
                    }

                    if (callback != null) {
                        obtainHandler().post(callback);
                    }

                    // Starts the next task from this pool thread after the callback is posted, so
                    // the callback may run on the main thread before, during or after the next
                    // task.
                    QueueRunnableExcuter.this.runNext();
                }
            };
            executorRunnable.task = runnable;
            executorRunnable.callback = callback;
            executorRunnable.delay = delay;
            executorRunnable.priority = priority;
            synchronized (this) {
                tasks.remove(runnable);
                tasks.add(runnable);
                runnableMap.put(runnable, executorRunnable);
            }

            runNext();
        }
    }

    /**
     * delay is applied when runNext posts the task, so it counts from when the task reaches the
     * head: two tasks queued together with delay 1000 start at least 1000 ms and 2000 ms later,
     * plus the first task's run time.
     */
    public abstract static class QueueExecutorRunnable extends ExecutorRunnable {
        public long delay;
    }

    /**
     * Runnable base that carries a caller-set tag object; get and set just read and store the
     * reference.
     */
    public abstract static class RunnableEx implements Runnable {
        private Object tag;

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }
    }
}
