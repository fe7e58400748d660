/*
 * Resolves the name of the current process and caches the first non-empty answer. getProcessName
 * tries Application.getProcessName on Android P and later, then the hidden
 * ActivityThread.currentProcessName through reflection, then reads /proc/<pid>/cmdline. It stops
 * at the first source that yields text. getRunningProcessName is a separate lookup through the
 * ActivityManager's list of running processes. Every source reports failure as an empty string
 * rather than throwing.
 */
package com.yy.mobile.util.perf;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class AppProcessHelperUtils {
    /**
     * Empty means not yet resolved, so a call where all sources fail leaves it empty and the next
     * call tries them all again.
     */
    private static String cachedProcessName = "";

    /**
     * Returns the processName of the current application process, trying several sources in turn.
     */
    @Nullable
    public static String getProcessName(@NonNull Context context) {

        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }

        cachedProcessName = getApplicationProcessName();
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }

        cachedProcessName = getCurrentProcessNameByReflection();
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }

        cachedProcessName = getProcessNameFromProc(context);
        return cachedProcessName;
    }

    @Nullable
    public static String getRunningProcessName(
            Context context) {
        // Matches entries by this process's pid. Returns empty when the service is missing, the
        // list is null or no entry matches.
        int pid = android.os.Process.myPid();
        String processName = "";
        Object service = context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null != service && service instanceof ActivityManager) {
            ActivityManager am = (ActivityManager) service;
            List proList = am.getRunningAppProcesses();
            if (null != proList) {
                Iterator it = proList.iterator();
                while (it.hasNext()) {
                    ActivityManager.RunningAppProcessInfo run = (ActivityManager.RunningAppProcessInfo) it.next();
                    if (run.pid == pid)
                        return run.processName;
                }
            }
        }
        return processName;
    }


    @Nullable
    private static String getCurrentProcessNameByReflection() {
        try {
            // A null parameter-type array selects the no-argument method, and the static method is
            // invoked with a null receiver.
            final Method m = ActivityThread.class.getDeclaredMethod("currentProcessName", (Class<?>[]) null);
            m.setAccessible(true);
            final Object result = m.invoke(null, (Object[]) null);
            if (null != result && result instanceof String) {
                return result.toString();
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }

        return "";
    }

    @Nullable
    private static String getApplicationProcessName() {
        // Application.getProcessName exists only from API 28, so older releases skip to the next
        // source.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return "";
        }
        return Application.getProcessName();
    }

    /**
     * 该方法请不要轻易调用，只有在获取进程名称调用系统提供的方法没有效果和权限时候才可以尝试使用
     */
    @Nullable
    public static String getProcessNameFromProc(Context context) {
        int myPid = android.os.Process.myPid();
        File processFile = new File("/proc/" + myPid + "/cmdline");
        if (processFile.exists() && !processFile.isDirectory()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(processFile)));
                // cmdline holds NUL-terminated arguments, so the first line is the name followed
                // by NULs. trim strips them because NUL is below the space character.
                String line = reader.readLine();
                if (!TextUtils.isEmpty(line)) {
                    return line.trim();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The reader is closed on every path, including the early return with a found
                // name.
                if (null != reader) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return "";
    }


}
