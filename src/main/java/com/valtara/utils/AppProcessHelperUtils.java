package com.valtara.utils;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.v4.media.a_2;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class AppProcessHelperUtils {

    /**
     * Empty means not resolved yet, so a failed lookup is tried again on every later call.
     */
    private static String currentProcessName = "";


    @Nullable
    public static String getCurrentProcessName(@NonNull Context context) {
        // Cheapest source first: the public API, then reflection, then reading the proc file.
        if (!TextUtils.isEmpty(currentProcessName)) {
            return currentProcessName;
        }
        currentProcessName = getCurrentProcessNameByApplication();
        if (!TextUtils.isEmpty(currentProcessName)) {
            return currentProcessName;
        }
        currentProcessName = getCurrentProcessNameByActivityThread();
        if (!TextUtils.isEmpty(currentProcessName)) {
            return currentProcessName;
        }
        // The result is "" when all three sources fail, and that empty value is cached.
        currentProcessName = getCurrentProcessNameBycmd(context);
        return currentProcessName;
    }


    @Nullable
    private static String getCurrentProcessNameByActivityThread() {
        String processName = "";
        try {
            Method declaredMethod = ActivityThread.class.getDeclaredMethod("currentProcessName", new Class[0]);
            declaredMethod.setAccessible(true);
            Object invoke = declaredMethod.invoke(null, new Object[0]);
            // The instanceof check also rejects a null result, leaving processName as "".
            if (invoke instanceof String) {
                processName = invoke.toString();
            }
        } catch (Throwable e) {
            // Any reflection failure only logs and yields "", so the caller falls through to the
            // next source.
            e.printStackTrace();
        }
        return processName;
    }


    @Nullable
    private static String getCurrentProcessNameByApplication() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return "";
        }
        return Application.getProcessName();
    }

    @Nullable
    public static String getCurrentProcessNameBycmd(Context context) {
        File cmdlineFile = new File(a_2.f(android.os.Process.myPid(), "/proc/", "/cmdline"));
        if (cmdlineFile.exists() && !cmdlineFile.isDirectory()) {
            BufferedReader cmdlineReader = null;
            try {
                cmdlineReader = new BufferedReader(new InputStreamReader(new FileInputStream(cmdlineFile)));
                String processName = cmdlineReader.readLine();
                if (TextUtils.isEmpty(processName)) {
                    return "";
                }
                // readLine splits only on line breaks, so NUL-separated arguments stay in the
                // string; trim strips trailing NUL characters because they sort below space.
                return processName.trim();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cmdlineReader != null) {
                    try {
                        cmdlineReader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return "";
    }
}
