// Stand-in for the GSLB HTTP-DNS SDK's thread pool manager: only the executor interface the app implements.
package com.yy.gslbsdk.thread;

public class ThreadPoolMgr {

    /**
     * An executor the app hands to the SDK: a() pool size, d() active count, c() runs a task,
     * b() shuts down.
     */
    public interface ITaskExecutor {
        int a();

        void b(long timeout);

        boolean c(Runnable command);

        int d();

        boolean isShutdown();

        boolean isTerminated();
    }
}
