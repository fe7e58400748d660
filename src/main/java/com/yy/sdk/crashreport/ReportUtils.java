package com.yy.sdk.crashreport;

import android.content.Context;

import java.io.File;
import java.util.UUID;

/**
 * Where the crash SDK keeps its reports and the values that go with every report.
 */
public final class ReportUtils {
    private static final long ANR_STATE_INTERVAL_MS = 24L * 60 * 60 * 1000;

    private static volatile Context sContext;
    private static volatile String sHdid = "";
    private static volatile String sCrashId;

    private ReportUtils() {
    }

    static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The folder of pending reports, made on first use; empty before the SDK has a context. */
    public static String getReportDir() {
        Context context = sContext;
        if (context == null) {
            return "";
        }
        File dir = new File(context.getFilesDir(), "crashreport");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** The folder where each crash's log file is written. */
    public static String getCrashFileDir() {
        return getReportDir();
    }

    public static void setHdid(String hdid) {
        sHdid = hdid == null ? "" : hdid;
    }

    public static String getHdid() {
        return sHdid;
    }

    public static String generateCrashId() {
        return UUID.randomUUID().toString();
    }

    public static void setCrashId(String crashId) {
        sCrashId = crashId;
    }

    public static String getCrashId() {
        return sCrashId;
    }

    /**
     * True at most once a day: the time of the last ANR state report is kept in a marker file of
     * the report folder.
     */
    public static synchronized boolean shouldReportAnrState() {
        String dir = getReportDir();
        if (dir.isEmpty()) {
            return false;
        }
        File marker = new File(dir, "anr_state.mark");
        long now = System.currentTimeMillis();
        if (marker.exists() && now - marker.lastModified() < ANR_STATE_INTERVAL_MS) {
            return false;
        }
        try {
            if (!marker.exists()) {
                marker.createNewFile();
            }
            marker.setLastModified(now);
        } catch (Exception e) {
            Log.error("ReportUtils", "anr state mark", e);
        }
        return true;
    }
}
