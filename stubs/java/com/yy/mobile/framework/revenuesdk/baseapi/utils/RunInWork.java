// Stand-in for the revenue (billing) SDK: runs a task on the SDK's worker thread.
package com.yy.mobile.framework.revenuesdk.baseapi.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RunInWork {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "revenue-work");
        t.setDaemon(true);
        return t;
    });

    private RunInWork() {
    }

    public static void execute(Runnable task) {
        WORKER.execute(task);
    }

    public static void run(Runnable task) {
        WORKER.execute(task);
    }
}
