/*
 * Finds the name of the current process through a chain of lookups and keeps the first non-empty
 * result in a static field. getProcessName tries Application.getProcessName on API 28 and later,
 * then a reflective call to ActivityThread.currentProcessName, then the first line of
 * /proc/<pid>/cmdline, and stops at the first non-empty answer. getRunningProcessName and
 * readProcessNameFromProc can also be called directly, and neither of them reads or writes the
 * cache.
 */
package com.yy.mobile.util;

import android.annotation.SuppressLint;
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
import java.util.List;

/**
 * APP运行进程统一管理
 */
public class AppProcessUtils {

    /**
     * Empty means the name is not resolved yet. Each step of getProcessName stores its result
     * here, so if all three steps return empty, the field stays empty and the whole chain runs
     * again on the next call. A null stored here also counts as unresolved, because
     * TextUtils.isEmpty treats null as empty.
     */
    private static String cachedProcessName = "";

    /**
     * This method is not synchronized, so several threads making the first call at the same time
     * can each run the lookup chain.
     */
    @Nullable
    public static String getProcessName(@NonNull Context context) {

        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }

        // 1、直接使用Application API获取
        cachedProcessName = getApplicationProcessName();
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }

        // 2、使用反射方式获取
        cachedProcessName = getReflectedProcessName();
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }

        // 3、读取proc文件方式
        cachedProcessName = readProcessNameFromProc(context);
        return cachedProcessName;
    }

    /**
     * 通过ActivityManager获取当前进程名称
     *
     * @param context context
     * @return 当前进程名称，找不到时为空串
     */
    @Nullable
    public static String getRunningProcessName(Context context) {
        // Walks the running-process list for the entry whose pid matches this process. A missing
        // service, a service that is not an ActivityManager, or a null list also gives the empty
        // string.
        final int pid = android.os.Process.myPid();
        final Object systemService = context.getSystemService(Context.ACTIVITY_SERVICE);
        if (systemService == null || !(systemService instanceof ActivityManager)) {
            return "";
        }
        final List<ActivityManager.RunningAppProcessInfo> processesInfo = ((ActivityManager) systemService).getRunningAppProcesses();
        if (processesInfo != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processesInfo) {
                if (processInfo.pid == pid) {
                    return processInfo.processName;
                }
            }
        }
        return "";
    }

    /**
     * 通过反射获取当前进程名称
     */
    @Nullable
    private static String getReflectedProcessName() {
        try {
            @SuppressLint("PrivateApi")
            final Method method = ActivityThread.class.getDeclaredMethod("currentProcessName");
            method.setAccessible(true);
            final Object processName = method.invoke(null);
            if (processName != null && processName instanceof String) {
                return processName.toString();
            } else {
                return "";
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * application api方式：过于早期的android不支持
     */
    @Nullable
    private static String getApplicationProcessName() {
        // Application.getProcessName exists only from API 28 (P), so older devices fall through to
        // the reflection step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return "";
        }
        return Application.getProcessName();
    }

    /**
     * 通过读取/proc类获取当前进行名称
     */
    @Nullable
    public static String readProcessNameFromProc(Context context) {
        BufferedReader reader = null;
        String result = "";
        // Only the first line of the file is used, and it is trimmed. String.trim removes every
        // character up to and including the space character, so trailing NUL characters are
        // stripped as well. Read errors are printed, and the method returns the empty result.
        File file = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
        if (file.exists() && !file.isDirectory()) {
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String line = reader.readLine();
                if (!TextUtils.isEmpty(line)) {
                    line = line.trim();
                    return line;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }
}
