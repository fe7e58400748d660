/*
 * Runnable that holds a target object and runs one of two RnYYUtilsModule dialog-fragment helpers
 * on it: selector 0 runs the hide helper, and every other value runs the show helper.
 */
package com.yy.mobile.reactnative.rnbridge.modules;

public final class RnUtilsTask implements Runnable {
    public final int classId;
    public final Object target;

    public RnUtilsTask(Object obj, int i) {
        this.classId = i;
        this.target = obj;
    }

    // classId selects which dialog action runs
    @Override
    public final void run() {
        switch (this.classId) {
            case 0:
                RnYYUtilsModule.hideDialogFragment$lambda1(this.target);
                return;
            default:
                RnYYUtilsModule.showDialogFragment$lambda6(this.target);
                return;
        }
    }
}
