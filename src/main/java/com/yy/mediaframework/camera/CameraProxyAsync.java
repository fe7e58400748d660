/*
 * Puts a synchronous-looking camera control API on top of a camera object that is only touched on
 * a handler thread: each public call posts a Runnable to the handler from mCameraHandler, and that
 * Runnable forwards the call to `camera`. The four getters and changeCameraCaptureParameter block
 * the caller on a CountDownLatch for up to 3000 ms so they can return the value the handler thread
 * produced. The setters are fire-and-forget; their return value comes from a validity or support
 * check run on the calling thread, not from the posted call. Posted commands run one after another
 * on the handler's thread, in the order they were posted. `camera`, mCameraHandler and the desired
 * preview size are fields shared between the caller thread and the handler thread.
 */
package com.yy.mediaframework.camera;

import android.content.Context;

import com.yy.mediaframework.camera.util.Size;
import com.yy.mediaframework.capture.IYMFPreviewFrameCallback;
import com.yy.mediaframework.utils.YMFLog;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CameraProxyAsync extends CameraProxy {

    /**
     * Same value as the literal 3000 ms timeout that awaitBarrier and changeCameraCaptureParameter
     * pass to CountDownLatch.await.
     */
    public static final int TIME_OUT = 3000;

    /**
     * Holds the Context only through a WeakReference, so this proxy does not keep it alive. The
     * handler and camera are not set here, so every call before they exist is skipped or returns
     * its default.
     */
    public CameraProxyAsync(Context context) {
        this.mContext = new WeakReference(context);
    }

    // Waits up to 3000 ms for a command posted to the camera handler to finish.
    private void awaitBarrier(CountDownLatch countDownLatch, String cmdName) {
        // A timeout or an interrupt is only logged and the caller carries on, so the caller then
        // returns whatever default it put in its result array.
        try {
            if (!countDownLatch.await(3000, TimeUnit.MILLISECONDS)) {
                YMFLog.error(this, "[CCapture]", cmdName + " await timeout elapse before the count reached zero.");
            }
        } catch (InterruptedException e) {
            YMFLog.error(this, "[CCapture]", cmdName + " exception:" + e);
        }
    }

    @Override
    public void changeCameraCaptureParameter(final int captureWidth, final int captureHeight, final int fps, final int currentFacing, final int displayOrientation, final CameraConstants.CameraResolutionMode resMode) {
        // Both the handler reference and the handler it points to must be present; otherwise the
        // call does nothing and returns at once.
        if (this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            final CountDownLatch cmdBarrier = new CountDownLatch(1);
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        // The display orientation goes through wrapperDisplayOrientationToDegree
                        // before it is handed on, while setDisplayOrientation forwards its value
                        // unchanged.
                        CameraProxyAsync.this.camera.changeCameraCaptureParameter(captureWidth, captureHeight, fps, currentFacing, CameraProxyAsync.wrapperDisplayOrientationToDegree(displayOrientation), resMode);
                        // The latch is released only when a camera exists at run time. If `camera`
                        // is null when the Runnable runs, the caller stays blocked for the full
                        // 3000 ms.
                        cmdBarrier.countDown();
                    }
                }
            });
            try {
                // The boolean from await is ignored, so returning after the work ran and returning
                // after a timeout look the same to the caller.
                cmdBarrier.await(3000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                YMFLog.error(this, "[CCapture]", "openCamera exception:" + e.toString());
            }
        }
    }

    @Override
    public float getCameraExposureDuration() {
        // The null check runs on the calling thread, before anything is posted, so a missing
        // camera costs no handler round trip.
        if (this.camera == null) {
            return -1.0f;
        }
        // A one-element array lets the anonymous Runnable write a result, because it can only
        // capture effectively final locals. The starting value of -1.0f is what comes back if the
        // handler is missing or the wait times out.
        final float[] ret = new float[]{-1.0f};
        if (this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            final CountDownLatch cmdBarrier = new CountDownLatch(1);
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    YMFLog.info("CameraProxy", "[Preview ]", "getCameraExposureDuration.");
                    // This runs on the handler thread, the only place the camera is read here.
                    ret[0] = CameraProxyAsync.this.camera.getCameraExposureDuration();
                    cmdBarrier.countDown();
                }
            });
            // countDown followed by a successful await gives a happens-before edge, so the read of
            // ret[0] below sees the value written on the handler thread. After a timeout it may
            // still be -1.0f.
            awaitBarrier(cmdBarrier, "getCameraExposureDuration");
        }
        return ret[0];
    }

    @Override
    public float getCameraExposureISO() {
        if (this.camera == null) {
            return -1.0f;
        }
        // Same blocking round trip as getCameraExposureDuration: -1.0f when there is no camera, no
        // handler, or the wait times out.
        final float[] ret = new float[]{-1.0f};
        if (this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            final CountDownLatch cmdBarrier = new CountDownLatch(1);
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    YMFLog.info("CameraProxy", "[Preview ]", "getCameraExposureISO.");
                    ret[0] = CameraProxyAsync.this.camera.getCameraExposureISO();
                    cmdBarrier.countDown();
                }
            });
            awaitBarrier(cmdBarrier, "getCameraExposureISO");
        }
        return ret[0];
    }

    @Override
    public float getCameraLensPosition() {
        if (this.camera == null) {
            return -1.0f;
        }
        // Same blocking pattern as the other getters, with -1.0f standing for "no value obtained".
        final float[] ret = new float[]{-1.0f};
        if (this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            final CountDownLatch cmdBarrier = new CountDownLatch(1);
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    YMFLog.info("CameraProxy", "[Preview ]", "getCameraLensPosition.");
                    ret[0] = CameraProxyAsync.this.camera.getCameraLensPosition();
                    cmdBarrier.countDown();
                }
            });
            awaitBarrier(cmdBarrier, "getCameraLensPosition");
        }
        return ret[0];
    }

    @Override
    public float getCameraWhiteBalance() {
        if (this.camera == null) {
            return -1.0f;
        }
        // Same blocking pattern as the other getters, with the same -1.0f fallback.
        final float[] ret = new float[]{-1.0f};
        if (this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            final CountDownLatch cmdBarrier = new CountDownLatch(1);
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    YMFLog.info("CameraProxy", "[Preview ]", "getCameraWhiteBalance.");
                    ret[0] = CameraProxyAsync.this.camera.getCameraWhiteBalance();
                    cmdBarrier.countDown();
                }
            });
            awaitBarrier(cmdBarrier, "getCameraWhiteBalance");
        }
        return ret[0];
    }

    @Override
    public void registerFrameCallback(final IYMFPreviewFrameCallback callback) {
        // Fire-and-forget: the callback is registered some time after this returns, in posting
        // order relative to other commands.
        if (this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    YMFLog.info("CameraProxy", "[Preview ]", "registerFrameCallback " + String.valueOf(callback));
                    // `camera` is checked again on the handler thread because it may change
                    // between posting and running.
                    if (CameraProxyAsync.this.camera != null) {
                        CameraProxyAsync.this.camera.registerFrameCallback(callback);
                    }
                }
            });
        }
    }

    @Override
    public void reset() {
        // Posted without waiting, so callers cannot rely on the reset having happened when this
        // returns.
        if (this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        CameraProxyAsync.this.camera.reset();
                    }
                }
            });
        }
    }

    @Override
    public void resumeZoomValue(final float zoom) {
        // Posted without waiting; nothing happens if the camera is missing when the Runnable runs.
        if (this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        CameraProxyAsync.this.camera.resumeZoomValue(zoom);
                    }
                }
            });
        }
    }

    @Override
    public void setAutoFocus(final boolean autoFocusOn) {
        // Forwards the flag on the handler thread; nothing is returned to tell the caller whether
        // it took effect.
        if (this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        CameraProxyAsync.this.camera.setAutoFocus(autoFocusOn);
                    }
                }
            });
        }
    }

    @Override
    public int setCameraAWBLocked(final boolean enable) {
        if (this.camera == null) {
            return -1;
        }
        // isSupportAWBLock runs on the calling thread. A nonzero result is returned at once and
        // nothing is posted, so 0 means "supported" here.
        final int[] ret = new int[]{this.camera.isSupportAWBLock()};
        // The lock is posted only when the support check returned 0 and a handler is present.
        if (ret[0] == 0 && this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        ret[0] = CameraProxyAsync.this.camera.setCameraAWBLocked(enable);
                    }
                }
            });
        }
        // Returns without waiting, so this is normally the 0 from the support check. The setter's
        // own result is written to ret[0] later on the handler thread and is not seen here.
        return ret[0];
    }

    @Override
    public int setCameraAutoFocusFaceMode(final boolean enable) {
        // Return codes: -1 for no camera, -2 for face mode not supported, otherwise 0.
        if (this.camera == null) {
            return -1;
        }
        if (!this.camera.isCameraAutoFocusFaceModeSupported()) {
            return -2;
        }
        // Starts at 0 and is returned at once; the posted setter's result lands in ret[0] after
        // this method has returned.
        final int[] ret = new int[]{0};
        if (this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        ret[0] = CameraProxyAsync.this.camera.setCameraAutoFocusFaceMode(enable);
                    }
                }
            });
        }
        return ret[0];
    }

    @Override
    public int setCameraConfigParam(final String key, final String value) {
        // Key and value are passed through as given; no check happens here.
        if (this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        CameraProxyAsync.this.camera.setCameraConfigParam(key, value);
                    }
                }
            });
        }
        // Always returns 0, whether or not the parameter was posted or accepted.
        return 0;
    }

    @Override
    public int setCameraExposureCompensation(final float c) {
        if (this.camera == null) {
            return -1;
        }
        // isValidExposureCompensation runs on the calling thread, and its code is returned
        // unchanged when nonzero. For example, a rejected value returns that rejection code and
        // posts nothing.
        final int[] ret = new int[]{this.camera.isValidExposureCompensation(c)};
        if (ret[0] == 0 && this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        // On the handler thread; this write is not waited for by the return below.
                        ret[0] = CameraProxyAsync.this.camera.setCameraExposureCompensation(c);
                    }
                }
            });
        }
        return ret[0];
    }

    @Override
    public int setCameraExposureDuration(final float d) {
        if (this.camera == null) {
            return -1;
        }
        // Same validate-then-post pattern as setCameraExposureCompensation, using
        // isValidExposureDuration for the check.
        final int[] ret = new int[]{this.camera.isValidExposureDuration(d)};
        if (ret[0] == 0 && this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        ret[0] = CameraProxyAsync.this.camera.setCameraExposureDuration(d);
                    }
                }
            });
        }
        return ret[0];
    }

    @Override
    public int setCameraExposureISO(final float iso) {
        if (this.camera == null) {
            return -1;
        }
        // Same validate-then-post pattern, using isValidExposureISO; the returned code is the
        // validation result.
        final int[] ret = new int[]{this.camera.isValidExposureISO(iso)};
        if (ret[0] == 0 && this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        ret[0] = CameraProxyAsync.this.camera.setCameraExposureISO(iso);
                    }
                }
            });
        }
        return ret[0];
    }

    @Override
    public int setCameraExposureLocked(final boolean enable) {
        if (this.camera == null) {
            return -1;
        }
        // Uses the support check on the calling thread, like setCameraAWBLocked; 0 means supported
        // and leads to a post.
        final int[] ret = new int[]{this.camera.isSupportExposureLock()};
        if (ret[0] == 0 && this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        ret[0] = CameraProxyAsync.this.camera.setCameraExposureLocked(enable);
                    }
                }
            });
        }
        return ret[0];
    }

    @Override
    public int setCameraExposurePosition(final float x, final float y) {
        // -1 for no camera and -2 when manual exposure position is unsupported; otherwise 0 is
        // returned at once.
        if (this.camera == null) {
            return -1;
        }
        if (!this.camera.isCameraManualExposurePositionSupported()) {
            return -2;
        }
        final int[] ret = new int[]{0};
        if (!(this.camera == null || this.mCameraHandler == null || this.mCameraHandler.get() == null)) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        // Coordinates are forwarded unchanged; their range and meaning are decided
                        // by the camera implementation.
                        ret[0] = CameraProxyAsync.this.camera.setCameraExposurePosition(x, y);
                    }
                }
            });
        }
        return ret[0];
    }

    @Override
    public void setCameraFacing(final int facing) {
        if (this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        CameraProxyAsync.this.camera.setCameraFacing(facing);
                    }
                }
            });
        }
    }

    @Override
    public int setCameraFocusAndExposureModeLocked(final boolean enable) {
        if (this.camera == null) {
            // Returns -1 when there is no camera, before either support check runs.
            return -1;
        }
        // -2 only when both the focus-lock and the exposure-lock checks are nonzero. For example,
        // focus lock supported (0) with exposure lock unsupported still goes ahead and posts.
        if (this.camera.isSupportFocusLock() != 0 && this.camera.isSupportExposureLock() != 0) {
            return -2;
        }
        // 0 is returned as soon as the command is posted; the combined setter's result does not
        // reach the caller.
        final int[] ret = new int[]{0};
        if (this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        ret[0] = CameraProxyAsync.this.camera.setCameraFocusAndExposureModeLocked(enable);
                    }
                }
            });
        }
        return ret[0];
    }

    @Override
    public int setCameraFocusLocked(final boolean enable) {
        if (this.camera == null) {
            return -1;
        }
        // isSupportFocusLock returns 0 for supported; any other code is returned directly without
        // posting.
        final int[] ret = new int[]{this.camera.isSupportFocusLock()};
        if (ret[0] == 0 && this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        ret[0] = CameraProxyAsync.this.camera.setCameraFocusLocked(enable);
                    }
                }
            });
        }
        return ret[0];
    }

    @Override
    public int setCameraFocusPosition(final float x, final float y) {
        // Same checks as setCameraExposurePosition, but with the manual focus position support
        // test.
        if (this.camera == null) {
            return -1;
        }
        if (!this.camera.isCameraManualFocusPositionSupported()) {
            return -2;
        }
        final int[] ret = new int[]{0};
        if (!(this.camera == null || this.mCameraHandler == null || this.mCameraHandler.get() == null)) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        ret[0] = CameraProxyAsync.this.camera.setCameraFocusPosition(x, y);
                    }
                }
            });
        }
        return ret[0];
    }

    @Override
    public int setCameraLensPosition(final float lensPosition) {
        if (this.camera == null) {
            return -1;
        }
        // isValidLensPosition runs on the calling thread; only a 0 result leads to a post.
        final int[] ret = new int[]{this.camera.isValidLensPosition(lensPosition)};
        if (ret[0] == 0 && this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        ret[0] = CameraProxyAsync.this.camera.setCameraLensPosition(lensPosition);
                    }
                }
            });
        }
        return ret[0];
    }

    @Override
    public void setCameraResMode(final CameraConstants.CameraResolutionMode tmpCameraResMode) {
        // The resolution mode is applied on the handler thread with no return value.
        if (this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        CameraProxyAsync.this.camera.setCameraResMode(tmpCameraResMode);
                    }
                }
            });
        }
    }

    @Override
    public void setCameraStateCallback(final CameraCallback callback) {
        // The state callback is handed on through the handler, so it is in place only once the
        // Runnable has run.
        if (this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        CameraProxyAsync.this.camera.setCameraStateCallback(callback);
                    }
                }
            });
        }
    }

    @Override
    public boolean setCameraTorchOn(final boolean on) {
        // false is returned only when there is no camera or no torch support, both checked on the
        // calling thread.
        if (this.camera == null || !this.camera.isTorchSupported()) {
            return false;
        }
        if (!(this.mCameraHandler == null || this.mCameraHandler.get() == null)) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        CameraProxyAsync.this.camera.setCameraTorchOn(on);
                    }
                }
            });
        }
        // true means only that the torch is supported; it is returned even when no handler was
        // available to post to.
        return true;
    }

    @Override
    public int setCameraWhiteBalance(final float whiteBalance) {
        if (this.camera == null) {
            return -1;
        }
        // Same validate-then-post pattern, using isValidWhiteBalance for the check.
        final int[] ret = new int[]{this.camera.isValidWhiteBalance(whiteBalance)};
        if (ret[0] == 0 && this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        ret[0] = CameraProxyAsync.this.camera.setCameraWhiteBalance(whiteBalance);
                    }
                }
            });
        }
        return ret[0];
    }

    @Override
    public void setCaptureFps(final int fps) {
        // The fps value is forwarded as given, with no range check here.
        if (this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        CameraProxyAsync.this.camera.setCaptureFps(fps);
                    }
                }
            });
        }
    }

    @Override
    public void setDisplayOrientation(final int displayOrientation) {
        // Unlike changeCameraCaptureParameter, the orientation is forwarded without conversion.
        if (this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        CameraProxyAsync.this.camera.setDisplayOrientation(displayOrientation);
                    }
                }
            });
        }
    }

    @Override
    public void setSurfaceTextureToCamera(final CameraSurfaceTexture cameraSurfaceTexture) {
        // The surface texture is attached on the handler thread, after any commands posted before
        // it.
        if (this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        CameraProxyAsync.this.camera.setSurfaceTextureToCamera(cameraSurfaceTexture);
                    }
                }
            });
        }
    }

    @Override
    public void setSurfaceViewSize(final int viewWidth, final int viewHeight) {
        if (this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            // The log line is written on the calling thread, and only when a handler is present.
            YMFLog.info(this, "[CCapture]", "setSurfaceSize w:" + viewWidth + " h:" + viewHeight);
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        CameraProxyAsync.this.camera.setSurfaceViewSize(viewWidth, viewHeight);
                    }
                }
            });
        }
    }

    @Override
    public void setYMFPreviewFrameCallback(final IYMFPreviewFrameCallback callback) {
        if (this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            // Set, not added: the preview callback is passed with a different setter than
            // registerFrameCallback uses.
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        CameraProxyAsync.this.camera.setYMFPreviewFrameCallback(callback);
                    }
                }
            });
        }
    }

    @Override
    public float setZoom(final float zoomLevel) {
        // Starts as the requested level, so when a handler is present the caller gets back the
        // level it asked for, not the value the camera applies.
        final float[] ret = new float[]{zoomLevel};
        if (this.camera == null || !this.camera.isZoomSupport()) {
            // 1.0f is returned when there is no camera or zoom is unsupported, checked on the
            // calling thread.
            return 1.0f;
        }
        if (!(this.mCameraHandler == null || this.mCameraHandler.get() == null)) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        ret[0] = CameraProxyAsync.this.camera.setZoom(zoomLevel);
                    }
                }
            });
        }
        // The posted setZoom result is written later and is not waited for here.
        return ret[0];
    }

    @Override
    public int startCamera(final int desiredPreviewWidth, final int desiredPreviewHeight, final int fps, final int frontOrBack, final int displayRotation, final CameraConstants.CameraResolutionMode resMode) {
        YMFLog.info("CameraProxy", "[Preview ]", "startCamera...");
        if (this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            // The desired size is stored on the calling thread before posting, so it is current at
            // once. switchCamera reads and may overwrite these fields on the handler thread.
            this.mDesiredPreviewWidth = desiredPreviewWidth;
            this.mDesiredPreviewHeight = desiredPreviewHeight;
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    // doStartCamera is called with no null check on `camera`, since starting is
                    // what creates or readies it.
                    CameraProxyAsync.this.doStartCamera(desiredPreviewWidth, desiredPreviewHeight, fps, frontOrBack, displayRotation, resMode);
                }
            });
        }
        // Always 0: the start result is not reported, and nothing is posted when there is no
        // handler.
        return 0;
    }

    @Override
    public void stopCamera() {
        // Stop is posted after any earlier commands, so commands queued before it still run first.
        if (this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (CameraProxyAsync.this.camera != null) {
                        CameraProxyAsync.this.camera.stopCamera();
                    }
                }
            });
        }
    }

    @Override
    public void switchCamera() {
        if (this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    YMFLog.info("CameraProxy", "[Preview ]", "switchCamera.");
                    if (CameraProxyAsync.this.camera != null) {
                        // The PC camera tool mode forces a fixed preview size and 30 fps before
                        // each switch.
                        if (CameraProxyAsync.this.mPCCameraToolMode) {
                            // Orientation 0 or 180 gives 720x1280 and 90 or 270 gives 1280x720.
                            // Any other value keeps the previous desired size.
                            if (CameraProxyAsync.this.camera.getDisplayOrientation() == 0 || CameraProxyAsync.this.camera.getDisplayOrientation() == 180) {
                                CameraProxyAsync.this.mDesiredPreviewWidth = 720;
                                CameraProxyAsync.this.mDesiredPreviewHeight = 1280;
                            } else if (CameraProxyAsync.this.camera.getDisplayOrientation() == 90 || CameraProxyAsync.this.camera.getDisplayOrientation() == 270) {
                                CameraProxyAsync.this.mDesiredPreviewWidth = 1280;
                                CameraProxyAsync.this.mDesiredPreviewHeight = 720;
                            }
                            // Size and fps are applied before switchCamera(), so they are in place
                            // when the switch runs.
                            CameraProxyAsync.this.camera.setPreviewSize(new Size(CameraProxyAsync.this.mDesiredPreviewWidth, CameraProxyAsync.this.mDesiredPreviewHeight));
                            CameraProxyAsync.this.camera.setCaptureFps(30);
                        }
                        // Outside PC tool mode the switch uses whatever size and fps the camera
                        // already has.
                        CameraProxyAsync.this.camera.switchCamera();
                    }
                }
            });
        }
    }

    @Override
    public void unregisterFrameCallback(final IYMFPreviewFrameCallback callback) {
        if (this.mCameraHandler != null && this.mCameraHandler.get() != null) {
            this.mCameraHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    // Like registerFrameCallback, the removal happens only when the Runnable runs,
                    // in posting order.
                    YMFLog.info("CameraProxy", "[Preview ]", "unregisterFrameCallback " + String.valueOf(callback));
                    if (CameraProxyAsync.this.camera != null) {
                        CameraProxyAsync.this.camera.unregisterFrameCallback(callback);
                    }
                }
            });
        }
    }
}
