/*
 * Installs three main-thread lag monitors and logs what they find. The monitors are a
 * CustomPrinter set as the main Looper's message logger, an IdleHandlerMonitor and a
 * SyncBarrierMonitor. startAll and startWithListeners share the started flag, so only the first of
 * them installs anything until stop clears it again. startLooperMonitor has its own flag and
 * installs only the printer. The onAnr and onIdleHandler hooks write the main queue's head message
 * and the main thread's stack, or the calling thread's stack, to the log.
 */
package com.yy.sdk.crashreport.anr;

import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.constraintlayout.core.state.b;

import com.yy.sdk.crashreport.Log;
import com.yy.sdk.crashreport.util.JavaStack;

import java.util.concurrent.atomic.AtomicBoolean;

public class AnrMonitor {
    private static final String TAG = "ANRMonitor";
    /**
     * Shared by startAll, startWithListeners and stop. getAndSet makes the check and the set one
     * atomic step, so two concurrent starts install the monitors once.
     */
    private static AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Kept apart from started, so startLooperMonitor and startAll do not block each other. Each
     * sets the main Looper's single logging printer, so whichever runs last leaves its printer in
     * place.
     */
    private static AtomicBoolean looperStarted = new AtomicBoolean(false);


    public static void startHook() {
        doNothing();
    }

    public static void onIdleHandler(String idleHandler) {
        logIdleHandler(idleHandler);
    }

    public static void onAnr(long realStart, long realEnd, long threadStart, long threadEnd, String reason) {
        logAnr(realStart, realEnd, threadStart, threadEnd, reason);
    }


    public static void stop() {
        // getAndSet(false) returns the previous value, so teardown only runs after a start, and a
        // second stop does nothing.
        if (started.getAndSet(false)) {
            // A null printer stops the main Looper from calling println around each message.
            Looper.getMainLooper().setMessageLogging(null);
            SyncBarrierMonitor.stop();
        }
    }

    private static void logAnr(long realStart, long realEnd, long threadStart, long threadEnd, String reason) {
        try {
            // getPendingMessage gives an empty Message instead of null, so the calls below get a
            // message object. when is the uptime at which the head message is due, so now minus
            // when is how late it is: when 5000 and now 8000 means 3000 ms overdue.
            Message message = CustomPrinter.getPendingMessage();
            Log.info(TAG, "realStart:"+realStart+", realEnd:"+realEnd+", threadStart:"+threadStart
                    + ", threadEnd:"+threadEnd+"-> reason:" + reason + ": message:" + message.toString() +
                    "--->when:" + message.getWhen() + "--->now:" + SystemClock.uptimeMillis());
            String mainStack = JavaStack.getMainThreadStack();
            Log.info(TAG, mainStack);
        } catch (Throwable t) {
            Log.error(TAG, t.getMessage());
        }
    }

    private static void logIdleHandler(String idleHandler) {
        Log.info(TAG, "IdleHandlerMonitor");
        Log.info(TAG, JavaStack.getCurrentStack());
    }

    private static void doNothing() {

    }

    /**
     * 启动LooperMonitor
     * @param interval lagReportInterval
     * @param listener LooperListener
     */
    public static void startLooperMonitor(long interval, CustomPrinter.LooperListener listener) {
        // Only the first call sees false and installs the printer; the interval becomes its
        // timeout threshold.
        if (!looperStarted.getAndSet(true)) {
            Looper.getMainLooper().setMessageLogging(new CustomPrinter(listener, interval));
        }
    }

    public static void startAll(long lagReportInterval) {
        if (!started.getAndSet(true)) {
            Looper.getMainLooper().setMessageLogging(new CustomPrinter(new b(26), lagReportInterval));
            new IdleHandlerMonitor(lagReportInterval, new b(27));
            // The same interval is given as both the lag and the report interval of the barrier
            // monitor.
            new SyncBarrierMonitor(lagReportInterval, lagReportInterval, new b(28));
        }
    }

    /**
     *
     * @param looperLagReportInterval looper monitor 回调间隔
     * @param idleHandlerLagReportInterval idlehandler monitor 回调间隔
     * @param syncBarrierLagReportInterval sync barrier  monitor回调间隔
     */
    public static void startWithListeners(long looperLagReportInterval, long idleHandlerLagReportInterval, long lag, long syncBarrierLagReportInterval,
                                          CustomPrinter.LooperListener looperListener,
                                          IdleHandlerMonitor.IdleHandlerListener idleHandlerListener,
                                          SyncBarrierMonitor.BarrierListener barrierListener) {
        if (!started.getAndSet(true)) {
            Looper.getMainLooper().setMessageLogging(new CustomPrinter(looperListener, looperLagReportInterval));
            new IdleHandlerMonitor(idleHandlerLagReportInterval, idleHandlerListener);
            // lag goes first and syncBarrierLagReportInterval second, in the same order that
            // startAll uses for its two identical values.
            new SyncBarrierMonitor(lag, syncBarrierLagReportInterval, barrierListener);
        }
    }
}
