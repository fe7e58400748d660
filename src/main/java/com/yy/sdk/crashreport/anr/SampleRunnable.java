/*
 * One sampling step that records the monitored thread's stack into the static StackSampler queue
 * and reposts the sampler's task while the sampler is running.
 */
package com.yy.sdk.crashreport.anr;

import java.util.concurrent.ConcurrentLinkedQueue;

class SampleRunnable implements Runnable {

    private final StackSampler sampler;

    SampleRunnable(StackSampler sampler) {
        this.sampler = sampler;
    }

    @Override
    public final void run() {
        try {
            ConcurrentLinkedQueue<StackNode> sampleNodes = StackSampler.stackQueue;
            // Keeps the queue bounded: with maxStacks 100 and 100 nodes, the oldest node is
            // removed before adding, so the size stays 100. Dropped nodes return to the pool only
            // while poolSize is under 201.
            if (sampleNodes.size() >= sampler.maxStacks) {
                StackNode node = sampleNodes.remove();
                // return the dropped node to the pool
                node.time = 0L;
                node.stackTrace = null;
                synchronized (StackNode.class) {
                    if (StackNode.poolSize < 201) {
                        node.next = StackNode.pool;
                        StackNode.pool = node;
                        StackNode.poolSize++;
                    }
                }
            }

            StackNode stackNode = StackNode.obtain();
            stackNode.time = System.currentTimeMillis();
            stackNode.stackTrace = sampler.monitoredThread.getStackTrace();
            sampleNodes.add(stackNode);
        } catch (Exception e) {
            android.util.Log.e("StackSampler", e.getMessage());
        }

        // Rescheduling happens even after a failed sample, and stops once running is false.
        if (sampler.running.get()) {
            AbstractSampler.handlerThread.handler.postDelayed(sampler.task, sampler.delayMillis);
        }
    }
}
