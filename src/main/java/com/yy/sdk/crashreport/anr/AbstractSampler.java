/*
 * Shared base for samplers: each holds a delay, a running flag and a task, and all of them post to
 * one handler on a single HandlerThread started when the class is first loaded.
 */
package com.yy.sdk.crashreport.anr;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicBoolean;

abstract class AbstractSampler {

    public long delayMillis;

    public AtomicBoolean running = new AtomicBoolean(false);

    public Runnable task;

    // shared looper thread on which all samplers run
    public static final HandlerThreadWrapper handlerThread
            = new HandlerThreadWrapper();

    static {
        HandlerThread thread = new HandlerThread("AnrChecker-loop");
        thread.start();
        handlerThread.handler = new Handler(thread.getLooper());
    }

    public AbstractSampler() {}

    public static class HandlerThreadWrapper {
        public Handler handler;
    }
}
