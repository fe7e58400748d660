/*
 * A singleton that lazily creates one StackSampler aimed at the main thread and starts its task on
 * AbstractSampler's shared handler thread. Samples collect as StackNodes in the static
 * StackSampler.stackQueue. getStackTraces and getTraceReports scan that queue and format each node
 * whose time lies strictly inside the given range. getStackTraces gives plain "at" lines, and
 * getTraceReports wraps them in a block with the pid, time and package name. An interval below 10
 * ms is replaced by 1000 ms.
 */
package com.yy.sdk.crashreport.anr;

import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class CatonChecker {
    /**
     * Created lazily inside the synchronized getInstance.
     */
    private static CatonChecker instance;

    final Object lock = new Object();

    /**
     * Volatile so the double-checked creation in getSampler publishes a fully configured sampler
     * to other threads.
     */
    private volatile StackSampler sampler = null;

    /**
     * Guarded by the synchronized start. Once it is true, later start calls return at once.
     */
    private boolean started = false;

    public static final String TAG = "CatonChecker";
    public static final long DEFAULT_INTERVAL_MS = 1000L;

    public CatonChecker(){
        Log.i(TAG, "caton init, use " + BuildConfig.VERSION_NAME);
    }

    public synchronized static CatonChecker getInstance() {
        if (instance == null) {
            instance = new CatonChecker();
        }
        return instance;
    }

    /**
     * getSampler is called only to make sure the sampler exists, since the nodes come from the
     * static queue. ConcurrentLinkedQueue iteration is weakly consistent, so sampling can add
     * nodes during the scan without an exception.
     */
    public ArrayList<String> getStackTraces(long startTime, long endTime) {
        getSampler();
        ArrayList<String> result = new ArrayList<>();
        try {
            StringBuilder builderCurrent = new StringBuilder();
            for (StackNode stackNode : StackSampler.stackQueue) {
                // Both bounds are exclusive. With the range 1000 to 2000, a node at 1000 is
                // skipped and one at 1500 is kept. Any exception ends the scan, and the entries
                // already collected are still returned.
                if (startTime < stackNode.time && stackNode.time < endTime) {
                    StackTraceElement[] stackTrace = stackNode.stackTrace;
                    // One builder is reused and cleared for each node. Nodes with a null stack add
                    // no entry.
                    builderCurrent.delete(0, builderCurrent.length());
                    if (stackTrace != null) {
                        for (StackTraceElement element : stackTrace) {
                            builderCurrent.append("at");
                            builderCurrent.append(" ");
                            builderCurrent.append(element.toString());
                            builderCurrent.append("\n");
                        }
                        result.add(builderCurrent.toString());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("StackSampler", e.getMessage());
        }
        return result;
    }

    public StackSampler getSampler() {
        if (null == sampler) {
            synchronized (lock) {
                if (null == sampler) {
                    // The sampled thread is the main Looper's thread.
                    Thread mainThread = Looper.getMainLooper().getThread();
                    StackSampler stackSampler = new StackSampler();
                    stackSampler.delayMillis = DEFAULT_INTERVAL_MS;
                    stackSampler.maxStacks = 200;
                    stackSampler.monitoredThread = mainThread;
                    sampler = stackSampler;
                }
            }
        }
        return sampler;
    }

    public ArrayList<String> getTraceReports(long startTime, long endTime) {
        getSampler();
        ArrayList<String> result = new ArrayList<>();
        try {
            StringBuilder report = new StringBuilder();
            StringBuilder builderCurrent = new StringBuilder();
            int pid = android.os.Process.myPid();
            ConcurrentLinkedQueue<StackNode> stackQueue = StackSampler.stackQueue;
            Iterator<StackNode> stackQueueIter = stackQueue.iterator();
            // This is null when AnrTracesInfo.init has not run, and then the header reads "Cmd
            // line: null".
            String packname = AnrTracesInfo.getPackageName();
            while (stackQueueIter.hasNext()) {
                StackNode stackNode = stackQueueIter.next();
                if (startTime < stackNode.time && stackNode.time < endTime) {
                    // stack
                    StackTraceElement[] stackTrace = stackNode.stackTrace;
                    if (stackTrace == null) {
                        continue;
                    }

                    report.delete(0, report.length());
                    builderCurrent.delete(0, builderCurrent.length());

                    for (StackTraceElement stackTraceElement : stackTrace) {
                        builderCurrent.append("at");
                        builderCurrent.append(" ");
                        builderCurrent.append(stackTraceElement.toString());
                        builderCurrent.append("\n");
                    }
                    // The node time is formatted as milliseconds with the shared MM-dd
                    // HH:mm:ss.SSS pattern.
                    report.append("----- pid " + pid + " " + StackSampler.timeFormat.format(stackNode.time));
                    report.append("\n");
                    report.append("Cmd line: " + packname);
                    report.append("\n");//main
                    // The main thread is reported as tid 1, and its system tid is the pid, since
                    // on Linux the first thread's id equals the process id.
                    report.append(" tid=1 ");
                    report.append("\n");
                    report.append(" sysTid=" + pid + " ");
                    report.append("\n");
                    report.append(builderCurrent.toString());
                    report.append("\n");
                    report.append("----- end " + pid);
                    report.append("\n");

                    result.add(report.toString());
                }
            }
        } catch (Exception e) {
            Log.e("StackSampler", e.getMessage());
        }
        return result;
    }

    public void setSampleInterval(long interval) {
        AbstractSampler sampler = getSampler();
        // The limit is 1000/100 = 10 ms. Smaller values, including zero and negatives, become 1000
        // ms rather than 10: 5 becomes 1000, and 10 stays 10.
        if(interval < DEFAULT_INTERVAL_MS/100) {
            sampler.delayMillis = DEFAULT_INTERVAL_MS;
        } else {
            sampler.delayMillis = interval;
        }
    }

    synchronized public void start(long interval) {
        // 防止重复开启
        if (started) {
            return;
        }
        started = true;
        AbstractSampler sampler = getSampler();
        if(interval < DEFAULT_INTERVAL_MS/100) {
            interval = DEFAULT_INTERVAL_MS;
        }
        sampler.delayMillis = interval;
        Runnable sampleTask = sampler.task;
        AtomicBoolean running = sampler.running;
        // The task is only posted when the sampler is not already running. removeCallbacks first
        // keeps at most one copy of the task queued.
        if (!running.get()) {
            running.set(true);
            AbstractSampler.HandlerThreadWrapper handlerThread = AbstractSampler.handlerThread;
            handlerThread.handler.removeCallbacks(sampleTask);
            handlerThread.handler.post(sampleTask);
        }
    }

    public interface ANRListener {
        void onAnr(String info);
    }
}
