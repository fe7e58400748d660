/*
 * Keeps the calling thread's Looper running after selected exceptions and reports them to the
 * crash SDK. start loads settings once and registers handlers; startLoopCatching then calls
 * Looper.loop repeatedly while running is true. When loop throws, the stack trace is checked
 * against substring patterns, both built-in ones and a JSON list from CommonPref. A match with
 * reporting enabled is reported and looping resumes; anything else is tagged with the foreground
 * state and rethrown. handleCrash applies the same pattern check to exceptions passed in from
 * elsewhere.
 */
package com.yy.mobile.crash;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;

import androidx.constraintlayout.core.state.b;
import androidx.core.graphics.a_2;

import com.duowan.companion.reactnative.InitTask;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.core.crash.YYCrashHandlerCoreImpl;
import com.yy.mobile.foreground.AppForegroundCheck;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.perf.CommonPref;
import com.yy.sdk.crashreport.CrashInfo;
import com.yy.sdk.crashreport.CrashReport;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class LooperCrashCatcher {
    private static final String logTag = "LooperCrashCatcher";
    /**
     * Seeded below and extended by loadConfig; matching is by substring, so a trace containing
     * "android.os.DeadSystemException" anywhere counts.
     */
    private static final ArrayList<String> ignoredPatterns = new ArrayList<>();
    /**
     * Combined with a pattern match: an exception is reported and treated as handled only when
     * both hold.
     */
    private static boolean reportEnabled = true;
    private static volatile boolean running = false;

    static {
        ignoredPatterns.add("deliver broadcast");
        ignoredPatterns.add("Context.startForegroundService() did not then call Service.startForeground()");
        ignoredPatterns.add("reportSizeConfigurations: ActivityRecord not found for:");
        ignoredPatterns.add("android.os.DeadSystemException");
        ignoredPatterns.add("pointerIndex out of range");
        ignoredPatterns.add("is your activity running");
        ignoredPatterns.add("Package not found");
    }

    public static void startLoopCatching() {
        loopWhileRunning();
    }

    public static boolean handleCrash(Object thread,Throwable ex) {
        return reportLoopCrash(thread, ex);
    }

    private static Message getPendingMessage() {
        Looper looper = Looper.getMainLooper();
        try {
            MessageQueue queue = looper.getQueue();
            // Reads the head of the main looper's message queue through reflection, whichever
            // thread runs the loop; any reflection failure yields null.
            Field field = MessageQueue.class.getDeclaredField("mMessages");
            field.setAccessible(true);
            return (Message) field.get(queue);
        } catch (Throwable ex) {
            return null;
        }
    }


    private static void loadConfig() {
        boolean ignore = CommonPref.getInstance().getBoolean("debug_ignore", false);

        // In debuggable builds reporting follows the stored debug_ignore flag, which defaults to
        // false; other builds always report.
        if (BasicConfig.getInstance().isDebuggable()) {
            reportEnabled = ignore;
        } else {
            reportEnabled = true;
        }

        String temp = CommonPref.getInstance().getString("ignore_exceptions");
        if (!TextUtils.isEmpty(temp)) {
            a_2.A("ignore_exceptions:", temp, logTag);

            try {
                // Each string of the stored JSON array becomes another pattern; a malformed array
                // is ignored, keeping any patterns added before the failing element.
                JSONArray emojis = new JSONArray(temp);
                for (int i = 0; i < emojis.length(); ++i) {
                    String text = emojis.getString(i);

                    ignoredPatterns.add(text);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    private static boolean matchesIgnored(String msg) {
        for (String temp : ignoredPatterns) {
            if (msg.contains(temp)) {
                return true;
            }
        }

        return false;
    }

    private static boolean reportLoopCrash(Object thread, Throwable ex) {
        boolean handled = false;
        if (ex != null) {
            MLog.logErrorWithThrowable(logTag, "loop crash2:", ex);
            String msg = Log.getStackTraceString(ex);
            // A true result means the exception was reported here; false leaves it to other
            // handling.
            if (matchesIgnored(msg) && reportEnabled) {
                CrashReport.T0(CrashInfo.CrashType.CrashTypeJavaError, msg, 0);

                handled = true;
            }
        }

        return handled;
    }

    private static void loopWhileRunning() {
        // running is checked only between loop calls, so stop takes effect after the current
        // Looper.loop call returns or throws.
        while (running) {
            loopOnce();
        }
    }

    private static void loopOnce() {
        try {
            Looper.loop();
        } catch (Throwable ex) {
            Message msg = getPendingMessage();
            if (msg != null) {
                MLog.logErrorWithThrowable(logTag, "loop crash:" + msg, ex);
            } else {
                MLog.logErrorWithThrowable(logTag, "loop crash:", ex);
            }

            String sysMsg = Log.getStackTraceString(ex);
            if (matchesIgnored(sysMsg) && reportEnabled) {
                CrashReport.T0(CrashInfo.CrashType.CrashTypeJavaError, sysMsg, 0);

                // Returning ends this pass without rethrowing, so loopWhileRunning calls
                // Looper.loop again and the thread keeps processing messages.
                return;
            }

            HashMap<String, String> map = new HashMap<>(1);
            map.put("foreground", "" + AppForegroundCheck.INSTANCE.isForeground());

            MLog.logInfo(logTag, "SETFORGOUND");
            CrashReport.n(map);
            // The rethrow propagates out of loopWhileRunning and startLoopCatching to their
            // caller.
            throw ex;
        }
    }

    public static synchronized void start() {
        // A second start while running returns at once, so config and handlers are set up only
        // once per run.
        if (running) {
            return;
        }

        running = true;

        loadConfig();

        setupHandlers();
    }

    private static void setupHandlers() {
        YYCrashHandlerCoreImpl runCrashHandler2 = YYCrashHandlerCoreImpl.getInstance();
        if (runCrashHandler2 != null) {
            runCrashHandler2.setExceptionHandler(new b(11));
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new InitTask(3));
    }

    public static synchronized void stop() {
        running = false;
    }
}
