package com.yy.dorlania.preview.new_;

import android.hardware.Camera;

public final class CameraAutoFocusCallback implements Camera.AutoFocusCallback {
    public CameraAutoFocusCallback() {
    }

    @Override
    public final void onAutoFocus(boolean z, Camera camera) {
        // Arguments are swapped to the helper's order: camera first, then the focus result.
        CameraHelper.onAutoFocusResult(camera, z);
    }
}
