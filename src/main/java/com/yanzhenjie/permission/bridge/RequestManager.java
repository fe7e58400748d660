/*
 * Runs permission requests one after another. add queues a request and starts it only when none is
 * running; finishRequest clears the running one, runs its callback, then starts the next.
 */
package com.yanzhenjie.permission.bridge;

import com.yanzhenjie.permission.logger.PMLog;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Runs permission requests one at a time through BridgeExecDirectActivity; the activity calls
 * finishRequest() when the system dialog is answered or closed.
 */
public final class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();

    private final Queue<BridgeRequest> queue = new ArrayDeque<>();
    private final RequestExecutorWithoutQueue executor = new RequestExecutorWithoutQueue();

    public static RequestManager get() {
        return INSTANCE;
    }

    public synchronized void add(BridgeRequest request) {
        queue.add(request);
        // executor.request is the request in flight; null means idle.
        if (executor.request == null) {
            next();
        }
    }

    public void finishRequest() {
        BridgeRequest done;
        // The callback runs outside the lock. If it calls add, add starts that request itself, and
        // the second block below then sees it running and starts nothing more.
        synchronized (this) {
            done = executor.request;
            executor.request = null;
        }
        PMLog.info("RequestManager finishRequest " + (done != null));
        if (done != null && done.getCallback() != null) {
            done.getCallback().onCallback();
        }
        synchronized (this) {
            if (executor.request == null) {
                next();
            }
        }
    }

    /**
     * Called only while holding the lock; an empty queue leaves executor.request null, the idle
     * state.
     */
    private void next() {
        BridgeRequest request = queue.poll();
        executor.request = request;
        if (request != null) {
            BridgeExecDirectActivity.requestPermission(request.getSource(), request.getPermissions());
        }
    }
}
