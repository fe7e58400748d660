/*
 * Holds the single KOOM instance, which wraps a KOOMInternal core and drives it through KOOMTask
 * runnables posted to a dedicated worker thread. init or initWithFlag creates the instance, starts
 * the worker and schedules core start-up 10 seconds later; getInstance returns null until one of
 * them has run. The dump methods post tasks to that same handler. Setters store triggers,
 * uploaders and the listener directly on the core, while configuration goes to KGlobalConfig.
 */
package com.yy.sdk.crashreport.hprof.javaoom;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;

import com.yy.sdk.crashreport.Log;
import com.yy.sdk.crashreport.hprof.javaoom.analysis.HeapAnalysisTrigger;
import com.yy.sdk.crashreport.hprof.javaoom.common.KConfig;
import com.yy.sdk.crashreport.hprof.javaoom.common.KGlobalConfig;
import com.yy.sdk.crashreport.hprof.javaoom.dump.HeapDumpTrigger;
import com.yy.sdk.crashreport.hprof.javaoom.report.HeapReportUploader;
import com.yy.sdk.crashreport.hprof.javaoom.report.HprofUploader;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class KOOM {
    private static final String TAG = "yyoom";

    private static KOOM instance;
    private KOOMInternal core;
    /**
     * Guards init and initWithFlag so that only the first call creates an instance; later calls
     * log and return.
     */
    private static boolean initialized = false;
    /**
     * Set only through initWithFlag, where it takes the taskAnalysisSwitch value; after plain init
     * it stays false.
     */
    private static AtomicBoolean enabledState = new AtomicBoolean(false);

    private KOOM() {}

    public static KOOM getInstance() {
        return instance;
    }

    private KOOM(Application application) {
        // init sets initialized before constructing, so this call is skipped on that path.
        if (!initialized) {
            init(application);
        }
        core = new KOOMInternal(application, false);
    }

    private KOOM(Application application, boolean taskAnalysisSwitch) {
        if (!initialized) {
            init(application);
        }
        core = new KOOMInternal(application, taskAnalysisSwitch);
        enabledState.set(taskAnalysisSwitch);
    }

    public static void init(Application application) {
        if (initialized) {
            Log.j(TAG, "already init!");
            return;
        }
        // Set before the constructor runs, so the constructor's own init check does not re-enter.
        initialized = true;

        if (instance == null) {
            instance = new KOOM(application);
        }
        instance.startWorker();
    }

    public static void initWithFlag(Application application, boolean taskAnalysisSwitch) {
        if (initialized) {
            Log.j(TAG, "already init!");
            return;
        }
        initialized = true;

        if (instance == null) {
            instance = new KOOM(application, taskAnalysisSwitch);
        }
        instance.startWorker();
    }

    public static boolean isEnabled() {
        return enabledState.get();
    }

    public String getDumpPath() {
        return KGlobalConfig.getDumpPath();
    }

    public String getReportPath() {
        return KGlobalConfig.getReportPath();
    }

    /**
     * 手工触发一次heap dump
     */
    public void triggerManualDump() {
        // Action 3 has no case of its own in KOOMTask, so it runs the manual dump branch.
        core.handler.post(new KOOMTask(core, 3));
    }

    public void triggerCrashDump() {
        // Action 0 dumps with the on-crash reason.
        core.handler.post(new KOOMTask(core, 0));
    }

    public void setAnalysisTrigger(HeapAnalysisTrigger analysisTrigger) {
        core.heapAnalysisTrigger = analysisTrigger;
    }

    public void setDumpTrigger(HeapDumpTrigger heapDumpTrigger) {
        core.heapDumpTrigger = heapDumpTrigger;
    }

    public void setReportUploader(HeapReportUploader reportUploader) {
        core.reportUploader = reportUploader;
    }

    public void setHprofUploader(HprofUploader hprofUploader) {
        core.hprofUploader = hprofUploader;
    }

    public void setConfig(KConfig kConfig) {
        KGlobalConfig.setConfig(kConfig);
    }

    public void setProgressListener(KOOMProgressListener progressListener) {
        core.progressListener = progressListener;
    }

    public boolean useHprofFile(String path) {
        // Only an existing file is accepted; otherwise the configured hprof path stays as it was.
        if (!new File(path).exists()) {
            return false;
        }
        KGlobalConfig.setHprofPath(path);
        return true;
    }

    /**
     * Each call starts a new thread and replaces core.handler; tasks already posted to earlier
     * handlers still run on their own threads.
     */
    public void startWorker() {
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        core.handler = new Handler(thread.getLooper());
        // Action 1 starts the core on the worker thread after 10000 ms.
        core.handler.postDelayed(new KOOMTask(core, 1), 10000L);
    }

    public void stopTriggers() {
        // Null-checked because either trigger may never have been set.
        HeapDumpTrigger heapDumpTrigger = core.heapDumpTrigger;
        if (heapDumpTrigger != null) {
            heapDumpTrigger.stop();
        }
        HeapAnalysisTrigger analysisTrigger = core.heapAnalysisTrigger;
        if (analysisTrigger != null) {
            analysisTrigger.stop();
        }
    }

}
