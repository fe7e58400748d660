/*
 * Consumer that routes one result to a static handler of GLSurfaceCameraActivity. With action zero
 * it casts the value to Boolean for onPermissionGranted; otherwise it casts it to Throwable for
 * onPermissionFailed.
 */
package com.yy.dorlania.preview;

import java.util.function.Consumer;

public final class GLSurfaceCameraConsumer implements Consumer {
    public final int action;
    public final GLSurfaceCameraActivity activity;

    public GLSurfaceCameraConsumer(GLSurfaceCameraActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void accept(Object result) {
        if (this.action != 0) {
            GLSurfaceCameraActivity.onPermissionFailed(this.activity, (Throwable) result);
        } else {
            GLSurfaceCameraActivity.onPermissionGranted(this.activity, (Boolean) result);
        }
    }
}
