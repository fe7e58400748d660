/*
 * Front door of the crash SDK, built on static state. init stores the builder, registers
 * ActivityHistory and chains a default uncaught-exception handler; the hooks are set only on the
 * first successful call. Every report goes through writeReport. It writes a header (id, type,
 * time, app fields, hdid, ext info, user log entries), a blank line and the body into
 * crash_<id>.log under ReportUtils.getReportDir(). pendingReports finds those files,
 * uploadPendingReports posts them and deletes accepted ones, and cleanOldReports removes week-old
 * ones. Setters may be called at any time; their volatile fields are read when a report is
 * written.
 */
package com.yy.sdk.crashreport;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.yy.sdk.crashreport.anr.ANRDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The crash SDK's front: catches uncaught Java exceptions, writes one report file per crash
 * (custom crashes and ANR states too) into ReportUtils.getReportDir(), tells the app through its
 * CrashCallback, and sends pending reports to the crash server.
 */
public final class CrashReport {
    private static final String TAG = "CrashReport";
    static final String UPLOAD_URL = "https://crash.example/crash/upload";
    private static final long ANR_INTERVAL_MS = 5000;
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, one week.
     */
    private static final long KEEP_REPORTS_MS = 7L * 24 * 60 * 60 * 1000;

    /**
     * Null until the first successful init; init uses that to tell the first call from later ones.
     */
    private static volatile CrashReportBuilder sBuilder;
    private static volatile boolean sDebug;
    private static volatile CrashCallback sCallback;
    private static volatile ANRDetector.ANRListener sAnrListener;
    private static volatile ANRDetector sAnrDetector;
    private static volatile DynamicExtInfoProvider sDynamicExtInfoProvider;
    /**
     * 0 means notifyCrash was never called, and writeReport then leaves out the "notified:" line.
     * It is never reset, so every later report carries the last value.
     */
    private static volatile long sLastCrashTime;
    /**
     * ConcurrentHashMap rejects null keys and values, which is why addExtInfo filters them. A
     * later put for the same key replaces the earlier value.
     */
    private static final Map<String, String> sExtInfo = new ConcurrentHashMap<>();
    /**
     * Replaced as a whole, never edited in place; volatile makes the new list visible to the crash
     * thread.
     */
    private static volatile List<String> sUserLogList = Collections.emptyList();

    private CrashReport() {
    }

    /**
     * For a Java crash, preCrashCallback runs before the report is written, and crashCallback and
     * afterCrashCallback run after it with the same id and file path. The path is null when
     * writing failed, and isNativeCrash is false.
     */
    public interface CrashCallback {
        void preCrashCallback(boolean isNativeCrash, String dumpFile, String dumpSymbolFile, String crashType);

        void crashCallback(String crashId, boolean isNativeCrash, String dumpFile, String dumpSymbolFile, String crashType);

        void afterCrashCallback(String crashId, boolean isNativeCrash, String dumpFile, String dumpSymbolFile, String crashType);
    }

    /**
     * Consulted only by reportCustomException, at the moment the report is made.
     */
    public interface DynamicExtInfoProvider {
        Map<String, String> getExtInfo();
    }

    /**
     * catchNative and catchAnr default to true; startANRDetecting reads catchAnr, and guid becomes
     * the reports' hdid.
     */
    public static class CrashReportBuilder {
        Context context;
        String appId;
        String appMarket;
        String guid;
        boolean trace;
        boolean catchNative = true;
        boolean catchAnr = true;

        public CrashReportBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public CrashReportBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public CrashReportBuilder setAppMarket(String appMarket) {
            this.appMarket = appMarket;
            return this;
        }

        /**
         * Takes effect at once and globally, before init runs.
         */
        public CrashReportBuilder setLogger(ILog log) {
            Log.setLog(log);
            return this;
        }

        public CrashReportBuilder setCatchNativeAndAnr(boolean catchNative, boolean catchAnr) {
            this.catchNative = catchNative;
            this.catchAnr = catchAnr;
            return this;
        }

        public CrashReportBuilder setGuid(String guid) {
            this.guid = guid;
            return this;
        }

        public CrashReportBuilder setTrace(boolean trace) {
            this.trace = trace;
            return this;
        }
    }

    /** Starts the SDK: its report folder, the activity history and the uncaught exception hook. */
    public static synchronized void init(CrashReportBuilder builder) {
        // Nothing is stored in this case, so a later valid init still counts as the first.
        if (builder == null || builder.context == null) {
            Log.error(TAG, "init without context");
            return;
        }
        // Must be computed before sBuilder is overwritten. Later calls replace the builder and
        // refresh the folder and hdid, then return before the hooks so they are never registered
        // twice.
        boolean first = sBuilder == null;
        sBuilder = builder;
        ReportUtils.init(builder.context);
        // A null guid keeps the hdid set earlier.
        if (builder.guid != null) {
            ReportUtils.setHdid(builder.guid);
        }
        if (!first) {
            return;
        }
        Context app = builder.context.getApplicationContext();
        // Without an Application context, ActivityHistory gets no events: its history stays empty
        // and isForeground stays false.
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(ActivityHistory.INSTANCE);
        }
        // Captured before replacement so the earlier handler, often the system one that ends the
        // process, still runs after the report.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            // A failure while reporting is logged and swallowed so the previous handler is still
            // reached.
            try {
                handleJavaCrash(thread, throwable);
            } catch (Throwable t) {
                Log.error(TAG, "handle crash", t);
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
        Log.info(TAG, "init appId:" + builder.appId + " market:" + builder.appMarket + " trace:" + builder.trace);
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /** Starts watching this process for ANRs, when the builder left that on and a listener is set. */
    public static synchronized void startANRDetecting(Context context) {
        CrashReportBuilder builder = sBuilder;
        // Needs init first. A second call is a no-op once a detector exists, and catchAnr false
        // disables detection.
        if (builder == null || !builder.catchAnr || sAnrDetector != null) {
            return;
        }
        sAnrDetector = new ANRDetector(context, info -> {
            // The listener is read at detection time, so setANRListener may come before or after;
            // with none set, the event is dropped.
            ANRDetector.ANRListener listener = sAnrListener;
            if (listener != null) {
                listener.onANRDetected(info);
            }
        }, ANR_INTERVAL_MS);
    }

    public static void addExtInfo(Map<String, String> info) {
        if (info == null) {
            return;
        }
        for (Map.Entry<String, String> e : info.entrySet()) {
            // Null keys or values are skipped, because the concurrent map would throw on them.
            if (e.getKey() != null && e.getValue() != null) {
                sExtInfo.put(e.getKey(), e.getValue());
            }
        }
    }

    public static void setUserLogList(List<String> logList) {
        // Copied, so later changes to the caller's list don't reach the reports; null clears the
        // list.
        sUserLogList = logList == null ? Collections.<String>emptyList() : new ArrayList<>(logList);
    }

    public static boolean hasUserLogs() {
        return !sUserLogList.isEmpty();
    }

    public static List<String> getUserLogFiles() {
        return sUserLogList;
    }

    public static void setCrashCallback(CrashCallback callback) {
        sCallback = callback;
    }

    public static void setANRListener(ANRDetector.ANRListener listener) {
        sAnrListener = listener;
    }

    public static void setDynamicExtInfoProvider(DynamicExtInfoProvider provider) {
        sDynamicExtInfoProvider = provider;
    }

    /** The app's own handler took a crash: the time goes into the report that follows. */
    public static void notifyCrash() {
        sLastCrashTime = System.currentTimeMillis();
    }

    public static String reportCustomCrash(CrashInfo.CrashType crashType, String exceptionName, int fileAttachType) {
        // The type is the enum name, for example "CrashTypeANR". A body of exceptionName "OOM"
        // with attach type 2 becomes "OOM\nattach:2". Returns the file path or null.
        return writeReport(String.valueOf(crashType), exceptionName + "\nattach:" + fileAttachType, null);
    }

    public static String reportCustomException(String exceptionName) {
        DynamicExtInfoProvider provider = sDynamicExtInfoProvider;
        // The provider's map is written as ext lines after the static ones.
        return writeReport("CUSTOM_EXCEPTION", exceptionName, provider == null ? null : provider.getExtInfo());
    }

    public static String reportAnrState(ActivityManager.ProcessErrorStateInfo info) {
        // Null info writes nothing and returns null.
        if (info == null) {
            return null;
        }
        // The body is processName and shortMsg, then longMsg, then the recent activity history.
        return writeReport(String.valueOf(CrashInfo.CrashType.CrashTypeANR),
                info.processName + " " + info.shortMsg + "\n" + info.longMsg + "\n" + ActivityHistory.INSTANCE.getHistory(), null);
    }

    /** Sends each pending report; a report the server took is deleted, the rest stay for later. */
    public static int uploadPendingReports() {
        // Counts only files the server answered with 200 and that were then deleted. A 200 whose
        // delete fails is not counted, and the file is sent again next time.
        int sent = 0;
        for (File file : pendingReports()) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                // The whole report is read into memory before it is sent.
                byte[] body = java.nio.file.Files.readAllBytes(file.toPath());
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
                // Reading the response code sends the request. A non-200 answer keeps the file and
                // moves on to the next one.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK && file.delete()) {
                    sent++;
                }
            } catch (Exception e) {
                Log.warn(TAG, "upload " + file.getName() + " failed: " + e);
                // Any exception, such as a network or read failure, stops the whole run; the
                // remaining files wait for the next call.
                break;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return sent;
    }

    /** Deletes reports older than a week. */
    public static void cleanOldReports() {
        long now = System.currentTimeMillis();
        for (File file : pendingReports()) {
            // Strictly greater: a file 8 days old is deleted, one exactly 7 days old is kept.
            // File.lastModified returns 0 when it can't read the time, which makes the age huge,
            // so such files are deleted too.
            if (now - file.lastModified() > KEEP_REPORTS_MS) {
                file.delete();
            }
        }
    }

    static List<File> pendingReports() {
        List<File> list = new ArrayList<>();
        String dir = ReportUtils.getReportDir();
        // An empty folder path before init, or a failed listFiles, yields an empty list.
        File[] files = dir.isEmpty() ? null : new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                // The name filter leaves out anr_state.mark and any other file in the folder.
                if (file.isFile() && file.getName().startsWith("crash_") && file.getName().endsWith(".log")) {
                    list.add(file);
                }
            }
        }
        return list;
    }

    private static void handleJavaCrash(Thread thread, Throwable throwable) {
        // Read once, so one callback receives all three calls even if setCrashCallback runs during
        // the crash.
        CrashCallback callback = sCallback;
        String type = String.valueOf(CrashInfo.CrashType.CrashTypeJavaError);
        if (callback != null) {
            callback.preCrashCallback(false, null, null, type);
        }
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        // Generated here so the callbacks get the same id that names the file.
        String crashId = ReportUtils.generateCrashId();
        String file = writeReport(crashId, type, "thread:" + thread.getName() + "\n" + sw, null);
        if (callback != null) {
            callback.crashCallback(crashId, false, file, null, type);
            callback.afterCrashCallback(crashId, false, file, null, type);
        }
    }

    private static String writeReport(String type, String body, Map<String, String> extra) {
        // Every other report gets a fresh random id.
        return writeReport(ReportUtils.generateCrashId(), type, body, extra);
    }

    /** Writes crash_<id>.log and returns its path, or null when the SDK has no folder yet. */
    private static synchronized String writeReport(String crashId, String type, String body, Map<String, String> extra) {
        String dir = ReportUtils.getReportDir();
        // No context yet means no folder: nothing is written, and the last crash id is left
        // unchanged.
        if (dir.isEmpty()) {
            return null;
        }
        // Set before the write, so ReportUtils.getCrashId names this report even when the write
        // fails.
        ReportUtils.setCrashId(crashId);
        CrashReportBuilder builder = sBuilder;
        StringBuilder sb = new StringBuilder();
        sb.append("crashId:").append(crashId).append('\n');
        sb.append("type:").append(type).append('\n');
        sb.append("time:").append(System.currentTimeMillis()).append('\n');
        if (sLastCrashTime != 0) {
            sb.append("notified:").append(sLastCrashTime).append('\n');
        }
        sb.append("appId:").append(builder == null ? "" : builder.appId).append('\n');
        sb.append("market:").append(builder == null ? "" : builder.appMarket).append('\n');
        sb.append("hdid:").append(ReportUtils.getHdid()).append('\n');
        for (Map.Entry<String, String> e : sExtInfo.entrySet()) {
            sb.append("ext.").append(e.getKey()).append(':').append(e.getValue()).append('\n');
        }
        // A key present in both maps is written twice, static value first.
        if (extra != null) {
            for (Map.Entry<String, String> e : extra.entrySet()) {
                sb.append("ext.").append(e.getKey()).append(':').append(e.getValue()).append('\n');
            }
        }
        for (String log : sUserLogList) {
            sb.append("log:").append(log).append('\n');
        }
        // The blank line separates the header from the body.
        sb.append('\n').append(body).append('\n');
        // The name crash_<uuid>.log matches the filter in pendingReports.
        File file = new File(dir, "crash_" + crashId + ".log");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.error(TAG, "write report", e);
            return null;
        }
        if (sDebug) {
            Log.info(TAG, "report written " + file);
        }
        return file.getAbsolutePath();
    }
}
