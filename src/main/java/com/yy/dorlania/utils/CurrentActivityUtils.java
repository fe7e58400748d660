/*
 * Looks up the first task that the app's ActivityManager reports and returns that task's top
 * activity component and base intent, so a caller can test whether a given activity is on top.
 * getTopActivity catches every Throwable and returns null in that case. isTopActivity treats both
 * a null pair and a null component as "not on top".
 */
package com.yy.dorlania.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;

import java.util.List;

import kotlin.Pair;

public class CurrentActivityUtils {
    public static final String TAG = "CurrentActivityUtils";

    @SuppressLint("NewApi")
    @Nullable
    public static Pair<ComponentName, Intent> getTopActivity() {
        try {
            ActivityManager activityManager =
                (ActivityManager)BasicConfig.getInstance().getAppContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ComponentName topActivityClass = null;
            Intent baseIntent = null;
            // getAppTasks lists only this app's own tasks. When the list is empty, both pair
            // members stay null and a pair is still returned, so callers must check the members as
            // well as the pair.
            List<ActivityManager.AppTask> appList = activityManager.getAppTasks();
            if (!appList.isEmpty()) {
                ActivityManager.AppTask appTask = appList.get(0);
                // getTaskInfo is called again on the next lines rather than cached, so each call
                // fetches the task info anew.
                if (appTask != null && appTask.getTaskInfo() != null) {
                    topActivityClass = appTask.getTaskInfo().topActivity;
                    baseIntent = appTask.getTaskInfo().baseIntent;
                }
            }
            return new Pair<>(topActivityClass, baseIntent);
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static boolean isTopActivity(Activity activity) {
        Pair<ComponentName, Intent> topActivity = getTopActivity();
        ComponentName topActivityClass = topActivity != null ? topActivity.getFirst() : null;
        if (topActivityClass != null) {
            MLog.logInfo(TAG, "topActivityClass: " + topActivityClass);
            // compareTo returns zero only when both the package and the class name match the given
            // activity's own component.
            return topActivityClass.compareTo(activity.getComponentName()) == 0;
        }
        return false;
    }
}
