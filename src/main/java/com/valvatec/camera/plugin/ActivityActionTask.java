/*
 * Defers one of three static calls on an activity and a string argument so the call can be posted
 * as a Runnable and run later. The constructor stores the activity, argument and action code, and
 * run picks the call by that code.
 */
package com.valvatec.camera.plugin;

import android.app.Activity;

import com.swmansion.rnscreens.ScreenWindowTraits;
import com.yy.mobile.reactnative.rnbridge.viewmonitor.ViewMonitorModule;

public final class ActivityActionTask implements Runnable {
    public final int action;

    public final Activity activity;

    public final String argument;

    public ActivityActionTask(Activity activity, String argument, int action) {
        this.action = action;
        this.activity = activity;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Codes 0 and 1 pick the first two calls, and any other value, negative ones included,
        // falls through to the view-monitor removal.
        switch (action) {
            case 0: {
                MainProcessContentManager.scheduleMainUiExposeReport(activity, argument);
                break;
            }
            case 1: {
                ScreenWindowTraits.c(activity, argument);
                break;
            }
            default: {
                ViewMonitorModule.removeRnViewByTag(activity, argument);
                break;
            }
        }
    }
}
