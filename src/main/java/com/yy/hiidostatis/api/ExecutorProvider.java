package com.yy.hiidostatis.api;

import com.yy.mobile.perf.taskexecutor.IYYTaskExecutor;

/** Holds the executor that the app hands to the statistics client, for the SDKs that share it. */
public class ExecutorProvider {
    private static volatile IYYTaskExecutor executor;

    public static IYYTaskExecutor getExecutor() {
        return executor;
    }

    public static void setExecutor(IYYTaskExecutor executor) {
        ExecutorProvider.executor = executor;
    }
}
