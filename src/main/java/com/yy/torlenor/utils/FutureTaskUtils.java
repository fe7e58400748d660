/*
 * Holds one lazily built task that computes the anti code under a lock, marks itself as running
 * when its body starts, and reports start and end events around the computation. runFutureTask
 * hands the task to the shared executor, and callers read the result through getFutureTask, whose
 * get blocks until the code is ready. A FutureTask runs its body at most once, so later
 * runFutureTask calls do not compute the code again, and get keeps returning the first result or
 * exception.
 */
package com.yy.torlenor.utils;

import com.yy.torlenor.callback.AuthLoginCommonProxy;
import com.yy.torlenor.callback.IAuthLoginCommonCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import tv.athena.klog.api.KLog;

public class FutureTaskUtils {

    private static volatile FutureTaskUtils mInstance;

    /**
     * Double-checked locking on the class; the volatile field keeps other threads from seeing a
     * half-built instance.
     */
    public static FutureTaskUtils getInstance() {
        if (null == mInstance) {
            synchronized (FutureTaskUtils.class) {
                if (null == mInstance) {
                    mInstance = new FutureTaskUtils();
                }
            }
        }
        return mInstance;
    }

    private final UDBFutureTask udbFutureTask;

    private FutureTaskUtils() {
        udbFutureTask = new UDBFutureTask(new Callable<String>() {
            @Override
            public String call() throws Exception {
                KLog.e("udbAuth", "FutureTaskUtils-call");
                // The flag is set when the body starts and is not cleared in this code, so
                // isRunning stays true after the task completes.
                FutureTaskUtils.this.udbFutureTask.isRunning = true;
                // These event names match the pair that LoginElapsedUtils.diffRunCode times.
                AuthLoginCommonProxy.Instance.onAuthLoginRes(IAuthLoginCommonCallback.AuthType.onLoginElapsedEvent, "runCodeStart");
                String anitCode = DeviceUtils.getAntiCodeWithLock(true);
                AuthLoginCommonProxy.Instance.onAuthLoginRes(IAuthLoginCommonCallback.AuthType.onLoginElapsedEvent, "runCodeEnd");
                return anitCode;
            }
        });
    }

    public FutureTask<String> getFutureTask() {
        return udbFutureTask;
    }

    public boolean isRunning() {
        return udbFutureTask.isRunning;
    }

    public void runFutureTask() {
        ThreadPoolMgr.getExecutor().execute(udbFutureTask);
    }

    public static class UDBFutureTask extends FutureTask<String> {

        private boolean isRunning = false;

        public UDBFutureTask(Runnable runnable, String defaultStr) {
            super(runnable, defaultStr);
        }

        public UDBFutureTask(Callable<String> callable) {
            super(callable);
        }
    }


}
