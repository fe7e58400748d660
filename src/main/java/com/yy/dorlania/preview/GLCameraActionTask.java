/*
 * Runnable that switches on its action code: zero calls
 * GLCameraActivity.callOpenBeautyPanelFromState with the activity, and any nonzero value calls
 * GLCameraActivity$onCreate$1$1.postFormulaRefresh with it.
 */
package com.yy.dorlania.preview;

public final class GLCameraActionTask implements Runnable {
    public final int action;
    public final GLCameraActivity activity;

    public GLCameraActionTask(GLCameraActivity gLCameraActivity, int i) {
        this.action = i;
        this.activity = gLCameraActivity;
    }

    @Override
    public final void run() {
        if (this.action != 0) {
            GLCameraActivity$onCreate$1$1.postFormulaRefresh(this.activity);
        } else {
            GLCameraActivity.callOpenBeautyPanelFromState(this.activity);
        }
    }
}
