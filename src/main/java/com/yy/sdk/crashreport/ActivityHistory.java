/*
 * Enum singleton that listens to every activity's lifecycle. Created, resumed, paused and
 * destroyed events go into a rolling text log. Started and stopped events only move a counter that
 * decides isForeground. Every access is synchronized, because lifecycle callbacks and readers such
 * as the ANR report can run on different threads.
 */
package com.yy.sdk.crashreport;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the activities the user went through, for crash and ANR reports, and whether one of them
 * is in front. Registered on the Application by CrashReport's start.
 */
public enum ActivityHistory implements Application.ActivityLifecycleCallbacks {
    INSTANCE;

    /**
     * The 21st entry removes the oldest, so at most 20 lines are kept.
     */
    private static final int MAX = 20;
    private final List<String> history = new ArrayList<>();
    /**
     * The number of started but not stopped activities. It never drops below zero, even when a
     * stop arrives for an activity that started before registration.
     */
    private int started;

    public synchronized boolean isForeground() {
        return started > 0;
    }

    /** The last activity events, oldest first, one per line. */
    public synchronized String getHistory() {
        StringBuilder sb = new StringBuilder();
        for (String line : history) {
            sb.append(line).append('\n');
        }
        return sb.toString();
    }

    private synchronized void add(Activity activity, String event) {
        // Each line reads "<millis> <activity class name> <event>".
        history.add(System.currentTimeMillis() + " " + activity.getClass().getName() + " " + event);
        if (history.size() > MAX) {
            history.remove(0);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        add(activity, "created");
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        add(activity, "resumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        add(activity, "paused");
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        if (started > 0) started--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        add(activity, "destroyed");
    }
}
