/*
 * Installs itself as the process-wide default uncaught-exception handler and handles each crash in
 * a fixed order. The throwable first goes to an optional pluggable handler. Unless that handler
 * consumes it, the crash-report SDK is notified, the stack trace is appended to a size-capped log
 * file, live activities and fragments are written to a second file, logs are flushed, and the
 * thread waits briefly. Control then passes to the handler that was replaced. install must receive
 * the previous default handler for that chaining to happen, and setExceptionHandler can be called
 * at any time before a crash. Activities are found by reflection on the framework's internal
 * activity table, so reflection failures shorten the list instead of throwing.
 */
package com.yy.mobile.core.crash;

import android.app.Activity;
import android.app.FragmentManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.crash.IExceptionHandler;
import com.yy.mobile.util.CommonUtils;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.log.MLog;
import com.yy.sdk.crashreport.CrashReport;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class YYCrashHandlerCoreImpl implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "YYCrashHandlerCoreImpl";
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static YYCrashHandlerCoreImpl INSTANCE;
    /**
     * The handler passed to install. It is called last in uncaughtException so the original crash
     * behaviour still runs; null means nothing is chained.
     */
    private Thread.UncaughtExceptionHandler previousHandler;
    /**
     * When its handleException returns true, all local reporting and the chained handler are
     * skipped for that crash.
     */
    private IExceptionHandler exceptionHandler;

    /**
     * Builds one string per item: each tracked activity's toString, then its platform back-stack
     * entries as name@id, then its non-null support-library fragments. Activities appear in the
     * order the internal map yields its values.
     */
    private List<String> collectActivities() {
        List<String> visitedActivities = new ArrayList<>();
        try {
            // currentActivityThread is static, so invoke(null) returns the process's
            // ActivityThread object without needing a receiver.
            Class activityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThread.getMethod("currentActivityThread");
            Object currentActivityThreadObj = currentActivityThread.invoke(null);

            // mActivities is a non-public field, so setAccessible is required before it can be
            // read.
            Field mActivitiesField = activityThread.getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);

            Map map = (Map) mActivitiesField.get(currentActivityThreadObj);
            Collection mActivities = map.values();
            for (Object activityRecord : mActivities) {
                // Each record's activity field is read the same way, and records whose activity is
                // null are skipped.
                Field activityField = activityRecord.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);

                Activity activity = (Activity) activityField.get(activityRecord);
                if (activity != null) {
                    visitedActivities.add(activity.toString());

                    // Indexes 0 to count-1 of the framework back stack, and entries that come back
                    // null are skipped.
                    int entryCount = activity.getFragmentManager().getBackStackEntryCount();
                    for (int i = 0; i < entryCount; i++) {
                        android.app.FragmentManager fragmentManager = activity.getFragmentManager();

                        if (fragmentManager != null) {
                            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
                            if (entry != null) {
                                visitedActivities.add(entry.getName() + '@' + entry.getId());
                            }
                        }
                    }

                    // Only FragmentActivity has a support fragment manager, and getFragments may
                    // contain null slots, which are filtered out.
                    if (activity instanceof FragmentActivity) {
                        androidx.fragment.app.FragmentManager fragmentManager =
                                ((FragmentActivity) activity).getSupportFragmentManager();
                        List<Fragment> fragments = fragmentManager.getFragments();
                        if (fragments != null) {
                            for (Fragment fr : fragments) {
                                if (fr != null) {
                                    visitedActivities.add(fr.toString());
                                }
                            }
                        }
                    }
                }
            }

        } catch (ClassNotFoundException e) {
            // Every catch only logs and falls through, so the caller always gets a non-null list
            // holding whatever was gathered before the failure.
            MLog.logErrorWithThrowable(TAG, "ClassNotFoundException: ", e);
        } catch (NoSuchMethodException e) {
            MLog.logErrorWithThrowable(TAG, "NoSuchMethodException: ", e);
        } catch (IllegalAccessException e) {
            MLog.logErrorWithThrowable(TAG, "IllegalAccessException: ", e);
        } catch (InvocationTargetException e) {
            MLog.logErrorWithThrowable(TAG, "InvocationTargetException: ", e);
        } catch (NoSuchFieldException e) {
            MLog.logErrorWithThrowable(TAG, "NoSuchFieldException: ", e);
        } catch (Exception e) {
            MLog.logErrorWithThrowable(TAG, "Exception: ", e);
        }
        return visitedActivities;
    }

    public static YYCrashHandlerCoreImpl getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new YYCrashHandlerCoreImpl();
        }

        return INSTANCE;
    }

    /**
     * Writes the collected entries to log_activity.txt in the log directory, one per line with
     * CRLF endings and null entries dropped. A file error is logged only at debug level, so the
     * crash path continues.
     */
    private void writeActivityId() {
        MLog.logInfo(TAG, "writeActivityId() called.");
        String activityFileName = MLog.getLogDirectory()
                + File.separator
                + "log_activity.txt";

        List<String> activities = collectActivities();
        StringBuffer buffer = new StringBuffer("");
        for (String activity : activities) {
            if (activity != null) {
                buffer.append(activity);
                buffer.append("\r\n");
            }
        }
        try {
            File activityFile = FileUtil.createFile(activityFileName);
            FileUtil.writeFileBytes(activityFile, buffer.toString().getBytes(), false, true);
        } catch (Exception e) {
            MLog.logDebugMessage(TAG, e.getMessage());
        }
    }

    /**
     * Formats the time with the pattern yyyy-MM-dd kk:mm:ss.SSS, where kk is the hour from 1 to
     * 24. If formatting throws, time stays empty and the entry is still written without a
     * timestamp.
     */
    private void writeCrashLog(String logmsg, Throwable ex) {
        String time = "";
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            time = CommonUtils.getDateFormat("yyyy-MM-dd kk:mm:ss.SSS").format(c.getTime());
        } catch (Throwable ee) {
            MLog.logDebugMessage(TAG, logmsg);
        }

        try {
            if (null == time)
                time = "";

            MLog.logDebugMessage(TAG, logmsg);
            File logfile = new File(MLog.getLogDirectory(), "uncaught_exception.txt");
            if (logfile.exists()) {
                // The limit is 1024*1024*2 = 2,097,152 bytes. A larger file is deleted first, so
                // the log starts again with only this entry.
                if (logfile.length() > 1024 * 1024 * 2) {
                    try {
                        logfile.delete();
                        logfile = new File(MLog.getLogDirectory(), "uncaught_exception.txt");
                    } catch (Exception ex2) {
                        MLog.logDebugMessage("CrashHandler", " delete" + ex2.toString());
                    }
                }
            }
            // Each entry is a blank line, the timestamp, a space and the trace, so entries stay
            // apart when the file is appended to.
            FileUtil.writeFileBytes(logfile, ("\n\n" + time + " " + logmsg).getBytes(), true, true);
        } catch (Exception ex2) {
            MLog.logExceptionError(TAG, ex2);
        }
    }

    /**
     * A null throwable gives an empty string. trim drops the trailing line break that
     * printStackTrace leaves.
     */
    public String getStackTraceString(Throwable t) {
        StringWriter errors = new StringWriter();
        PrintWriter pw = new PrintWriter(errors);
        if (t != null) {
            t.printStackTrace(pw);
        }
        String error = errors.toString();
        pw.close();
        return error.trim();
    }

    public void setExceptionHandler(IExceptionHandler handler) {
        exceptionHandler = handler;
    }

    /**
     * Stores the handler to chain to before registering itself, so a crash right after
     * registration can already be forwarded.
     */
    public void install(Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            // The && short-circuits, so handleException is only called when a handler is set.
            if (exceptionHandler != null && exceptionHandler.handleException(t, e)) {
                //no need run following code.
                return;
            }

            // Remote crash reporting happens before any local file is written.
            CrashReport.notifyCrash();
            YYUnCatchCrashReporterImpl.getInstance().reportCrash(2, e);

            String logmsg = getStackTraceString(e);
            writeCrashLog(logmsg, e);
            writeActivityId();
            // Flushes buffered log lines to disk, since the process may end once the previous
            // handler runs.
            MLog.flushLogs();

            // Waits 2000 ms in debuggable builds and 1500 ms otherwise, giving the reporting and
            // writes time to finish before control moves on.
            if (BasicConfig.getInstance().isDebuggable()) {
                Thread.sleep(2000);
            } else {
                Thread.sleep(1500);
            }
        } catch (Exception ex2) {
            // Any exception in the steps above, including an interrupted sleep, is logged and
            // swallowed so the chaining below still runs.
            MLog.logExceptionError(TAG, ex2);
        }

        // Runs even when reporting failed, but not when the pluggable handler consumed the crash,
        // because that path returns early.
        if (this.previousHandler != null) {
            this.previousHandler.uncaughtException(t, e);
        }
    }
}
