/*
 * Looks up the current process name through AppProcessHelperUtils and checks whether it matches
 * the package name, logging both names to logcat and to MLog.
 */
package com.yy.mobile.util;

import android.content.Context;

import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.perf.AppProcessHelperUtils;

public class MinAppHelperUtils {

    public static String getProcessName(Context context) {
        String processName = AppProcessHelperUtils.getProcessName(context);
        // A null name becomes "", so callers never get null.
        String name = processName != null ? processName : "";
        android.util.Log.i("AppHelperUtils", "processName = " + name);
        MLog.logInfo("AppHelperUtils", "processName = " + name);
        return name;
    }

    /**
     * is main pid.
     */
    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(context);
        if (FP.isEmptyText(processName)) {
            return false;
        }

        String packageName = context.getPackageName();
        android.util.Log.i("AppHelperUtils", "package name = " + packageName);
        MLog.logInfo("AppHelperUtils", "package name = " + packageName);
        // Only a process named exactly after the package passes, so a process with a ":remote"
        // suffix gives false.
        return processName.equals(packageName);
    }
}
