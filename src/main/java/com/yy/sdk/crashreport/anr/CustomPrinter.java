/*
 * Acts as the main Looper's message-logging Printer, which the Looper calls with a line starting
 * ">" before each message and "<" after it. On the start line it records uptime, the main thread's
 * CPU time, its tid and the log text, and posts timeoutTask on its own HandlerThread after
 * threshold ms. The end line cancels that task, so only a message that is still running when the
 * delay runs out leaves the task to fire. reportTimeout sends the listener the recorded start
 * values, the current uptime and the main thread's CPU time read from /proc, but only while the
 * app is in the foreground.
 */
package com.yy.sdk.crashreport.anr;

import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Process;
import android.os.SystemClock;
import android.util.Printer;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.helper.widget.a_2;

import com.yy.sdk.crashreport.ActivityHistory;
import com.yy.sdk.crashreport.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implementation of {@link Printer} which notifies a listener when a message on the main thread's Looper runs too slow.
 */
public class CustomPrinter implements Printer {

    private static final String TAG = "MyPrinter";
    private static final int DEFAULT_THRESHOLD_MS = 1000;
    /**
     * In milliseconds. The two-argument constructor replaces the 1000 ms default with targetTime.
     */
    private long threshold = DEFAULT_THRESHOLD_MS;
    /**
     * Written on the main thread in println and read on the monitor thread during reports, so
     * these fields are volatile.
     */
    private volatile long startWall = 0;
    private volatile long startCpu = 0;
    /**
     * The main thread's kernel tid, used to find its /proc stat file.
     */
    private volatile int mainTid = 0;
    private LooperListener listener = null;
    /**
     * Holds the dispatch line while a message runs, and is null after it finishes.
     */
    private volatile String lastMessage = null;
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Keeps the 1000 ms default threshold. Each construction starts its own HandlerThread.
     */
    public CustomPrinter(LooperListener listener) {
        if(initialized.getAndSet(true)) {
            Log.info(TAG, "CustomPrinter init already");
        } else {
            this.listener = listener;
            handlerThread = new CustomHandlerThread();
        }
    }

    public CustomPrinter(LooperListener listener, final long targetTime) {
        if(initialized.getAndSet(true)) {
            Log.info(TAG, "CustomPrinter init already");
        } else {
            this.listener = listener;
            this.threshold = targetTime;
            handlerThread = new CustomHandlerThread();
        }
    }

    /**
     * Strictly greater: start 1000, end 2000 and threshold 1000 give false.
     */
    private boolean isOverThreshold(long endWall) {
        return (endWall - startWall) > threshold;
    }

    public static void reportTimeout(CustomPrinter printer) {
        printer.reportCurrentTimeout();
    }

    public static void ping() {
        sampleUptime();
    }

    /**
     * asyn handler thread used for finding time-out events
     */
    private CustomHandlerThread handlerThread = null;
    private Runnable timeoutTask = new a_2(this, 16);
    private Runnable endTask = new com.duowan.companion.reactnative.InitTask(13);

    /**
     * Now is used as the end time, so the span covers the run so far. lastMessage is null if the
     * message has already finished.
     */
    private void reportCurrentTimeout() {
        long endWall = SystemClock.uptimeMillis();
        dispatchLooperEvent(endWall, lastMessage);
    }

    /**
     * Reads the hidden mMessages field of the main MessageQueue, the head of its pending list, by
     * reflection. Looper.getQueue needs API 23. An empty queue or any reflection failure yields a
     * new empty Message, so the result is never null.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static Message getPendingMessage() {
        try {
            Looper mainLooper = android.os.Looper.getMainLooper();
            MessageQueue mQueue = mainLooper.getQueue();
            Class<?> queue = mQueue.getClass();
            Field field = queue.getDeclaredField("mMessages");
            field.setAccessible(true);
            Object obj = field.get(mQueue);
            if (obj != null) {
                return (Message) obj;
            }
        } catch (Exception e) {
            Log.error(TAG, e.toString());
        }
        return new Message();
    }

    private static void sampleUptime() {
        // reserved, do nothing
        long callbackStartTime = SystemClock.uptimeMillis();
    }

    private void dispatchLooperEvent(long endWall, String dispatchLog) {
        // Reports are dropped while ActivityHistory says the app is in the background.
        if (!ActivityHistory.INSTANCE.isForeground()) {
            return;
        }

        if (listener != null) {
            // This runs on the monitor thread, so the main thread's CPU time is read from its stat file.
            long endCpu = readThreadCpuTimeMillis(mainTid);
            listener.onLooperEvent(startWall, endWall, startCpu, endCpu, dispatchLog);
        }
    }

    /**
     * CPU time in ms of thread tid: its utime and stime (fields 14 and 15 of /proc/self/task/tid/stat,
     * in 100 Hz clock ticks). On failure it returns 0.
     */
    private static long readThreadCpuTimeMillis(int tid) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/task/" + tid + "/stat"))) {
            String line = reader.readLine();
            // The command name in parentheses may contain spaces, so parsing starts two characters
            // after the last ")". fields[0] is then stat field 3, which makes indexes 11 and 12
            // utime and stime. Ticks times 10 gives ms: 250 + 50 = 300 ticks is 3000 ms.
            String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
            return (Long.parseLong(fields[11]) + Long.parseLong(fields[12])) * 10;
        } catch (Exception e) {
            Log.error(TAG, e.toString());
            return 0;
        }
    }

    private void scheduleTimeout() {
        // Removing first keeps at most one pending timeout, measured from this message's start.
        handlerThread.handler.removeCallbacks(timeoutTask);
        handlerThread.handler.postDelayed(timeoutTask, threshold);
    }

    private void cancelTimeout() {
        handlerThread.handler.removeCallbacks(timeoutTask);
    }


    public static class CustomHandlerThread {
        public Handler handler = null;

        public CustomHandlerThread() {
            HandlerThread thread = new HandlerThread("customPrinter");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    @Override
    public void println(String s) {
        // While a debugger is attached, neither timing nor cancel runs, so a timeout posted before
        // attaching stays pending.
        if (Debug.isDebuggerConnected()) {
            return;
        }
        // Any line not starting with '>' counts as the end of the current message.
        if (s.charAt(0) == '>') {
            startWall = SystemClock.uptimeMillis();
            // println runs on the main thread, so this is the main thread's CPU time in ms. The
            // end value is read from /proc with 10 ms resolution, because reports run on another
            // thread.
            startCpu = SystemClock.currentThreadTimeMillis();
            mainTid = Process.myTid();
            lastMessage = s;

            scheduleTimeout();
        } else {
            long endWall = SystemClock.uptimeMillis();
            lastMessage = null;
            cancelTimeout();
        }
    }

    /**
     * Both time pairs are in milliseconds: uptime for wall time and thread CPU time for the CPU
     * values.
     */
    public interface LooperListener {
        void onLooperEvent(long startWall, long endWall, long startCpu, long endCpu, String dispatchLog);
    }
}
