// Stand-in for the revenue (billing) SDK: runs a task on the main thread (at once when already there).
package com.yy.mobile.framework.revenuesdk.baseapi.utils;

import android.os.Handler;
import android.os.Looper;

public final class RunInMain {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private RunInMain() {
    }

    /** Runs the task now on the main thread, else posts it there. */
    public static void execute(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    /** Always posts the task to the main thread, after what is queued. */
    public static void post(Runnable task) {
        MAIN.post(task);
    }
}
