/*
 * Camera autofocus callback that passes the success flag and camera to
 * CameraHelper.Companion.logAutoFocusResult.
 */
package com.yy.dorlania.preview.new_;

import android.hardware.Camera;

public final class CameraAutoFocusCallback implements Camera.AutoFocusCallback {
    public CameraAutoFocusCallback() {
    }

    @Override
    public final void onAutoFocus(boolean z, Camera camera) {
        CameraHelper.Companion.logAutoFocusResult(z, camera);
    }
}
