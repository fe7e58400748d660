/*
 * Wraps an Android Handler so Runnables run either on the main looper or on one background thread,
 * with immediate, delayed and blocking submission. A queue built without a provider has a null
 * handler, and then every method runs the task on the caller's own thread. Both shared instances
 * are created when the class loads, and creating `work` starts its background thread at that
 * moment.
 */
package com.renvaza._internal;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Semaphore;

public final class DispatchQueue {
    /**
     * Reuses one Handler bound to the main looper, so tasks posted here run on the UI thread in
     * posting order.
     */
    public static final DispatchQueue main = new DispatchQueue(new LooperHandlerProvider(Looper.getMainLooper()));

    /**
     * Tasks posted here run one at a time, in posting order, on a single thread named
     * "hydra_work".
     */
    public static final DispatchQueue work = new DispatchQueue(new WorkerHandler("hydra_work"));

    private static final String TAG = "DispatchQueue";

    private final Handler handler;

    public interface HandlerProvider {
        Handler getHandler();
    }

    public static class WorkerHandler implements HandlerProvider {
        private final String threadName;

        public WorkerHandler(String threadName) {
            this.threadName = threadName;
        }

        @Override
        public Handler getHandler() {
            // Each call starts a new thread that is not quit here, so a provider should be asked
            // only once; the DispatchQueue constructor asks it exactly once.
            HandlerThread handlerThread = new HandlerThread(threadName);
            handlerThread.start();
            return new Handler(handlerThread.getLooper());
        }
    }

    public static class LooperHandlerProvider implements HandlerProvider {
        private final Handler handler;

        public LooperHandlerProvider(@NonNull Looper looper) {
            this.handler = new Handler(looper);
        }

        @Override
        public Handler getHandler() {
            return handler;
        }
    }

    public DispatchQueue() {
        handler = null;
    }

    /**
     * The handler is fixed for the life of the queue, since the provider is consulted only here.
     */
    public DispatchQueue(HandlerProvider provider) {
        this.handler = provider.getHandler();
    }

    public Handler getHandler() {
        return this.handler;
    }

    public void async(@NonNull final Runnable runnable) {
        if (handler == null) {
            runnable.run();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            });
        }
    }

    public void asyncAfter(int millisecond, @NonNull Runnable runnable) {
        // Without a handler the delay becomes a blocking sleep on the caller's thread; an
        // interrupt only cuts the wait short, and the task still runs.
        if (handler == null) {
            try {
                Thread.sleep(millisecond);
            } catch (InterruptedException ignore) {
            }
            runnable.run();
        } else {
            handler.postDelayed(runnable, millisecond);
        }
    }

    public void sync(@NonNull final Runnable runnable) {
        if (handler == null) {
            runnable.run();
            return;
        }

        // Running inline on the handler's own looper is required: posting and then blocking would
        // wait on a message that only this blocked thread could process.
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
            return;
        }

        // Zero initial permits make the caller block until the posted task releases one after
        // running; if the task throws, release is never reached.
        final Semaphore semaphore = new Semaphore(0);

        handler.post(new Runnable() {
            @Override
            public void run() {
                runnable.run();
                semaphore.release();
            }
        });

        // Waits even if the caller is interrupted, so sync returns only after the task has
        // finished.
        semaphore.acquireUninterruptibly(1);
    }
}
