/*
 * Sampler settings for one monitored thread. All instances share the static stackQueue that
 * CatonChecker reads, and the constructor sets the inherited task to a SampleRunnable for this
 * sampler.
 */
package com.yy.sdk.crashreport.anr;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

class StackSampler extends AbstractSampler {
    public int maxStacks;
    public Thread monitoredThread;
    public final static ConcurrentLinkedQueue<StackNode> stackQueue = new ConcurrentLinkedQueue<>();

    public final static SimpleDateFormat timeFormat = new SimpleDateFormat(
            "MM-dd HH:mm:ss.SSS", Locale.US);

    public StackSampler() {
        task = new SampleRunnable(this);
    }
}
