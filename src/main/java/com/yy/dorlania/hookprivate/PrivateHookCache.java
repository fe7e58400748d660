/*
 * Logs each process-name lookup, then returns the current process's name as AppProcessHelperUtils
 * reports it for the given context.
 */
package com.yy.dorlania.hookprivate;

import android.content.Context;

import com.valtara.utils.AppProcessHelperUtils;
import com.yy.mobile.util.log.MLog;

public class PrivateHookCache {

    private static final String logTag = "PrivateHookCache";

    public static String getProcessName(Context context, int pid){
        MLog.logInfo(logTag, "getProcessName invoke");
        return AppProcessHelperUtils.getCurrentProcessName(context);
    }
}
