/*
 * Limits how many tasks run at once on the shared IO pool of YYTaskExecutor. Tasks with no delay
 * go into a first-in-first-out pending list and are wrapped in HiidoRunnable. They are dispatched
 * only while activeCount is below maxConcurrentTasks. When a wrapper finishes, it calls release,
 * which frees its slot and pulls the next pending task. Tasks with a positive delay skip the list:
 * they are counted as active at once and recorded in runnableMap so removeTask can find them.
 * Main-thread and queue requests go straight to YYTaskExecutor with no counting.
 */
package com.yy.dorlania.stat;

import com.yy.mobile.perf.taskexecutor.IQueueTaskExecutor;
import com.yy.mobile.perf.taskexecutor.IYYTaskExecutor;
import com.yy.mobile.util.MiscUtils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.RuntimeCompat;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @description: Hiido的线程配置管理类
 */
public class HiidoExecutor implements IYYTaskExecutor {

    private static final String TAG = "HiidoExecutor";
    /**
     * When the flag is on, the limits are 6 with at least four CPUs and 2 with fewer; when it is
     * off, they are 10 and 8.
     */
    private static final boolean isLowEnd = MiscUtils.isThreadOptOpen();
    private static final int maxThreadCount = isLowEnd ? 6 : 10;
    private static final int reducedThreadCount = isLowEnd ? 2 : 8;
    private static final int maxConcurrentTasks = (RuntimeCompat.getCpuCount() >= 4) ? maxThreadCount : reducedThreadCount;
    /**
     * Counts dispatched wrappers plus posted delayed tasks that are not yet released. It is
     * changed only while holding this executor's monitor.
     */
    private volatile int activeCount = 0;
    /**
     * Holds only zero-or-negative-delay tasks, in arrival order, and is guarded by its own
     * monitor.
     */
    private final ArrayList<HiidoRunnable> pendingRunnables = new ArrayList<HiidoRunnable>();
    /**
     * Keyed by the caller's runnable. A second delayed post of the same runnable replaces the
     * earlier wrapper in this map.
     */
    private final HashMap<Runnable, HiidoRunnable> runnableMap = new HashMap<Runnable, HiidoRunnable>();

    public HiidoExecutor() {
    }


    /**
     * Dispatches at most one task per call. The limit check, the removal and the increment happen
     * under one lock, so two callers cannot both take the last slot. For example, with a limit of
     * 8 and activeCount already 8, nothing is taken and the task waits for a release.
     */
    private void runNextPending() {
        HiidoRunnable hiidoRunnable = null;
        synchronized (this) {
            if (this.activeCount < maxConcurrentTasks) {
                synchronized (this.pendingRunnables) {
                    if (this.pendingRunnables.size() > 0) {
                        hiidoRunnable = this.pendingRunnables.remove(0);
                    }
                }
                if (hiidoRunnable != null) {
                    ++this.activeCount;
                }
            }
        }
        if (hiidoRunnable != null) {
            // Enqueued outside the lock. Pending wrappers always carry a delay of zero or less,
            // because positive delays never reach the list.
            YYTaskExecutor.enqueue(hiidoRunnable, hiidoRunnable.callback, hiidoRunnable.delayMillis, hiidoRunnable.priority, YYTaskExecutor.TaskType.IO);
        }
    }

    /**
     * Inner class, so each wrapper can reach the executor that created it and release its slot
     * there.
     */
    public class HiidoRunnable implements Runnable {
        public final Runnable task;
        public final Runnable callback;
        public final long delayMillis;
        public final int priority;

        /**
         * Used by the delayed path, where the callback, delay and priority are passed to the post
         * call instead of being stored.
         */
        public HiidoRunnable(final Runnable task) {
            this.callback = null;
            this.delayMillis = 0L;
            this.priority = 1;
            this.task = task;
        }

        public HiidoRunnable(final Runnable task, final Runnable callback, final long delayMillis, final int priority) {
            this.task = task;
            this.callback = callback;
            this.delayMillis = delayMillis;
            this.priority = priority;
        }

        @Override
        public final void run() {
            // The finally block releases the slot whether the task returns or throws, so a failing
            // task cannot hold a slot forever. A null task only releases.
            try {
                if (this.task != null) {
                    this.task.run();
                }
            } catch (Throwable throwable) {
                MLog.logErrorWithThrowable(HiidoExecutor.TAG, this.task + " error", throwable);
                // The error is logged with the task's text and then rethrown. This compiles
                // without a throws clause because task.run can throw only unchecked exceptions.
                throw throwable;
            } finally {
                onTaskFinished(HiidoExecutor.this, this);
            }
        }

        @Override
        public final String toString() {
            return this.task.toString();
        }
    }

    /**
     * Locks this executor first and then runnableMap, the same order removeTask never reverses.
     * The runNextPending call at the end re-enters the same monitor.
     */
    private synchronized void release(final HiidoRunnable hiidoRunnable) {
        --this.activeCount;
        if (hiidoRunnable != null) {
            synchronized (this.runnableMap) {
                // Removes the entry only if it is still this exact wrapper, so an older wrapper
                // finishing does not drop a newer delayed post of the same runnable.
                if (this.runnableMap.get(hiidoRunnable.task) == hiidoRunnable) {
                    this.runnableMap.remove(hiidoRunnable.task);
                }
            }
        }
        this.runNextPending();
    }

    @Override
    public IQueueTaskExecutor createAQueueExcuter() {
        return new HiidoQueueTaskExecutor(YYTaskExecutor.newQueueExecutor());
    }

    @Override
    public boolean isMainThread() {
        return YYTaskExecutor.isMainThread();
    }

    @Override
    public void postIdleRunnableToMainThread(final Runnable runnable) {
        YYTaskExecutor.addIdleTask(runnable);
    }

    @Override
    public void removeRunnableFromMainThread(final Runnable runnable) {
        YYTaskExecutor.cancelIdleTask(runnable);
    }

    @Override
    public void postToMainThread(final Runnable runnable, final long delay) {
        YYTaskExecutor.postToMainThreadDelayed(runnable, delay);
    }

    @Override
    public void removeTask(final Runnable runnable) {
        // The lookup is by the caller's original runnable, not by its wrapper.
        if (runnable == null) {
            return;
        }
        HiidoRunnable wrapped = null;
        synchronized (this.runnableMap) {
            wrapped = this.runnableMap.get(runnable);
            if (wrapped != null) {
                this.runnableMap.remove(runnable);
            }
        }
        // Removes only the first pending wrapper with a matching task. The break also stops
        // iterating right after the removal, which avoids a ConcurrentModificationException.
        synchronized (this.pendingRunnables) {
            if (this.pendingRunnables.size() > 0) {
                for (final HiidoRunnable next : this.pendingRunnables) {
                    if (next != null && next.task == runnable) {
                        this.pendingRunnables.remove(next);
                        break;
                    }
                }
            }
        }
        // Only delayed tasks have map entries, so only they hand a wrapper to
        // YYTaskExecutor.removeTask and give back a slot. The count is clamped at zero, and the
        // freed slot goes to the next pending task.
        if (wrapped != null) {
            YYTaskExecutor.removeTask(wrapped);
            synchronized (this) {
                --this.activeCount;
                if (this.activeCount < 0) {
                    this.activeCount = 0;
                }
            }
            this.runNextPending();
        }
    }

    @Override
    public void execute(final Runnable runnable, final long delay) {
        // Overloads without these arguments default to a null callback and priority 1.
        this.execute(runnable, null, delay, 1);
    }

    @Override
    public void execute(final Runnable runnable, final long delay, final int priority) {
        this.execute(runnable, null, delay, priority);
    }

    @Override
    public void execute(Runnable runnable, Runnable callback, long delay) {
        this.execute(runnable, callback, delay, 1);
    }

    @Override
    public void execute(final Runnable runnable, final Runnable callback, final long delay, final int priority) {
        // Delayed tasks are counted but never wait for a slot, so activeCount can go above
        // maxConcurrentTasks. For example, with a limit of 2, three calls with a delay of 500 ms
        // leave the count at 3, and later immediate tasks stay pending until it drops below 2.
        if (delay > 0L) {
            final HiidoRunnable hiidoRunnable = new HiidoRunnable(runnable);
            synchronized (this.runnableMap) {
                this.runnableMap.put(runnable, hiidoRunnable);
            }
            synchronized (this) {
                ++this.activeCount;
            }
            YYTaskExecutor.postWithCallbackAndPriority(hiidoRunnable, callback, delay, priority);
            return;
        }
        synchronized (this.pendingRunnables) {
            this.pendingRunnables.add(new HiidoRunnable(runnable, callback, delay, priority));
        }
        this.runNextPending();
    }

    /**
     * Adapts the library's queue executor to the interface this SDK expects. Every call is
     * forwarded unchanged.
     */
    public static class HiidoQueueTaskExecutor implements IQueueTaskExecutor {
        public final com.yy.mobile.util.taskexecutor.IQueueTaskExecutor delegate;

        public HiidoQueueTaskExecutor(final com.yy.mobile.util.taskexecutor.IQueueTaskExecutor delegate) {
            this.delegate = delegate;
        }

        @Override
        public final void execute(final Runnable runnable, final long delay) {
            this.delegate.execute(runnable, delay);
        }

        @Override
        public final void execute(final Runnable runnable, final long delay, final int priority) {
            this.delegate.execute(runnable, delay, priority);
        }

        @Override
        public final void execute(final Runnable runnable, final Runnable callback, final long delay) {
            this.delegate.execute(runnable, callback, delay);
        }

        @Override
        public final void execute(final Runnable runnable, final Runnable callback, final long delay, final int priority) {
            this.delegate.execute(runnable, callback, delay, priority);
        }

        @Override
        public final void removeTask(final Runnable runnable) {
            this.delegate.removeTask(runnable);
        }
    }

    /**
     * Called from each wrapper's finally block, so every dispatched or delayed wrapper that runs
     * releases exactly once.
     */
    public static void onTaskFinished(final HiidoExecutor executor, HiidoRunnable runnable) {
        executor.release(runnable);
    }
}
