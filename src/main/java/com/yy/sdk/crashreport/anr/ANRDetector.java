/*
 * Polls the system every second for this process being flagged as not responding, and turns a hit
 * into a listener callback. The constructor starts a Timer whose task runs checkProcessErrors at
 * once and then every 1000 ms. It also starts CatonChecker with the given interval, which is not
 * the poll period. An own-pid NOT_RESPONDING entry cancels the timer before the listener is
 * called. Separately, once the traces file has been renamed and ReportUtils allows it,
 * checkAnrState sends a single ANR state report, built either from the system entry or from a
 * synthetic one made by reportAnrFromTop.
 */
package com.yy.sdk.crashreport.anr;

import android.app.ActivityManager;
import android.content.Context;

import com.yy.sdk.crashreport.ActivityHistory;
import com.yy.sdk.crashreport.CrashReport;
import com.yy.sdk.crashreport.Log;
import com.yy.sdk.crashreport.ReportUtils;
import com.yy.sdk.crashreport.util.JavaStack;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ANRDetector {
    private static final String TAG = "ANRDetector";
    private static final long ANR_INTERVAL = 60000; //60 seconds
    /**
     * Static, so it is shared by every detector in the process; checkAnrState clears it, which
     * limits state reports to one per process lifetime.
     */
    private static boolean reportStateEnabled = true;
    private static boolean sEnabled = true;
    private ANRListener listener;
    private Context context;
    private long interval;
    private Timer timer;
    private boolean running = false;
    public ANRDetector(Context context, ANRListener listener, long interval) {
        this.context = context;
        this.listener = listener;
        this.interval = interval;
        startTimer();
    }

    private void checkProcessErrors() {
        // 检测ANR异常
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.ProcessErrorStateInfo> procs = am.getProcessesInErrorState();
                if (procs != null) {
                    for (ActivityManager.ProcessErrorStateInfo info : procs) {
                        if (info.pid == android.os.Process.myPid() && info.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                            // Cancelling first means no further polls run after a detection, since
                            // a cancelled Timer cannot be reused and only the constructor
                            // schedules a new one.
                            stopTimer();
                            Log.warn(TAG, "process error: " + info.condition + ", pid: " + info.pid + ", name: " + info.processName + ", msg: " + info.shortMsg);
                            if (listener != null) {
                                listener.onANRDetected(info);
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // 检测ANR状态
        if (reportStateEnabled) {
            if (AnrTracesInfo.isTracesRenamed() && ReportUtils.shouldReportAnrState()) {
                Log.warn(TAG, "update anr anr_state!!!");
                checkAnrState();
            }
        }
    }
    private void checkAnrState() {
        // The flag is cleared before any work, so even if the reporting below throws, the state
        // check is never attempted again.
        if (reportStateEnabled) {
            // 避免重复上报
            reportStateEnabled = false;

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.ProcessErrorStateInfo> procs = am.getProcessesInErrorState();
                if (procs != null) {
                    // Entries are checked in order: each own-pid NOT_RESPONDING entry is reported,
                    // but the first entry that does not match ends the loop after one top-based
                    // report, so later matching entries are skipped.
                    for (ActivityManager.ProcessErrorStateInfo info : procs) {
                        if (info.pid == android.os.Process.myPid() && info.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                            CrashReport.reportAnrState(info);
                        } else {
                            reportAnrFromTop();
                            return;
                        }
                    }
                } else {
                    // A null list means the system currently has no process in an error state, so
                    // a synthetic report is built instead; a null ActivityManager reports nothing
                    // at all.
                    reportAnrFromTop();
                }
            }
        }
    }
    private void reportAnrFromTop() {
        // The synthetic report is only built while an activity is in the foreground; otherwise
        // nothing is sent.
        if (!ActivityHistory.INSTANCE.isForeground()) {
            Log.warn("ANRDetector", "The app background!!!");
            return;
        }
        // 获取top log
        ActivityManager.ProcessErrorStateInfo info = new ActivityManager.ProcessErrorStateInfo();
        info.pid = android.os.Process.myPid();
        info.condition = ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING;
        info.processName = context.getPackageName();
        // shortMsg carries the current main-thread stack, and longMsg, filled below, carries a
        // thread-level top snapshot (one iteration, up to 100 entries); longMsg later becomes the
        // error state log file.
        info.shortMsg = JavaStack.getMainThreadStack();
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            process = Runtime.getRuntime().exec(
                    new String[] { "sh", "-c", "top -H -n 1 -m 100"});
            InputStreamReader reader = new InputStreamReader(process.getInputStream());
            bufferedReader = new BufferedReader(reader, 1024);
            StringBuffer logStringBuffer = new StringBuffer();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                logStringBuffer.append(line);
                logStringBuffer.append("\n");
            }
            info.longMsg = logStringBuffer.toString();
            reader.close();
            bufferedReader.close();
        } catch (Exception e) {
            Log.error(TAG, "reportAnrWithSyslog:", e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        // 上报队列
        CrashReport.reportAnrState(info);
    }

    private void startTimer() {
        if (timer != null) timer.cancel();
        timer = new Timer();
        CatonChecker.getInstance().start(interval);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkProcessErrors();
            }
        }, 0, 1000);
    }

    public void stopTimer() {
        if (timer != null) timer.cancel();
    }

    public interface ANRListener {
        void onANRDetected(ActivityManager.ProcessErrorStateInfo info);
    }
}
