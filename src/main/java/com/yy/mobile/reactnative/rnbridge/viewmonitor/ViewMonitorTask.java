/*
 * Runnable that captures a flag, a launcher, a ViewMonitorModule and an int value at construction,
 * then passes all four to one ViewMonitorModule open helper when it runs.
 */
package com.yy.mobile.reactnative.rnbridge.viewmonitor;

import com.yy.mobile.reactnative.ui.launchers.YYRnActivityLauncher;
import com.yy.mobile.reactnative.ui.launchers.YYRnDialogLauncher;

public final class ViewMonitorTask implements Runnable {
    public final int classId;
    public final boolean flag;
    /**
     * Typed as Object but cast to YYRnDialogLauncher when classId is 0 and to YYRnActivityLauncher
     * otherwise, so the launcher given must match the selector.
     */
    public final Object launcher;
    public final ViewMonitorModule module;
    public final int value;

    /**
     * The selector comes last here, unlike in the field order, so callers must pass it as the
     * fifth argument.
     */
    public ViewMonitorTask(boolean flag, Object launcher, ViewMonitorModule module, int value, int classId) {
        this.classId = classId;
        this.flag = flag;
        this.launcher = launcher;
        this.module = module;
        this.value = value;
    }

    // classId 0 opens through a dialog launcher, otherwise through an activity launcher
    @Override
    public final void run() {
        switch (this.classId) {
            case 0:
                ViewMonitorModule.openRnDialogWindow$lambda11(flag, (YYRnDialogLauncher) this.launcher, this.module, this.value);
                return;
            default:
                ViewMonitorModule.openRnFullWindow$lambda7(flag, (YYRnActivityLauncher) this.launcher, this.module, this.value);
                return;
        }
    }
}
