/*
 * Wraps one camera backend, Camera1 or Camera2, chosen by enableCamera2, and forwards queries and
 * settings to it, returning fixed fallback values while no backend exists. The context comes from
 * the constructor and the handler from setCameraHandler or setContext; both must be in place
 * before enableCamera2, which builds the backend from them. doStartCamera records the desired
 * preview size, stops the backend when facing, size or orientation differ, pushes the new
 * parameters and opens it. Two static helpers convert between Surface rotation constants and
 * degrees, and subclasses supply the remaining controls through the abstract methods.
 */
package com.yy.mediaframework.camera;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

import com.yy.mediaframework.camera.util.Size;
import com.yy.mediaframework.capture.IYMFPreviewFrameCallback;
import com.yy.mediaframework.extra.YYSeiData;
import com.yy.mediaframework.stat.YMFLiveStatisticManager;
import com.yy.mediaframework.stat.YMFLiveUsrBehaviorStat;
import com.yy.mediaframework.utils.YMFLog;

import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public abstract class CameraProxy {
    protected static final String TAG = "CameraProxy";
    /**
     * Holds the last value passed to enableCamera2, whether or not a backend switch actually
     * happened.
     */
    protected boolean isCamera2ConfigOn = false;
    /**
     * Read by doStartCamera: when true, a Camera1 backend gets the target fps unchanged instead of
     * two extra.
     */
    public boolean mPCCameraToolMode = false;

    /**
     * Stays null until enableCamera2 runs, and is set back to null briefly by closeAndReset during
     * a switch; every forwarding method checks it first.
     */
    protected ICamera camera = null;

    /**
     * Held weakly and passed to each backend constructor in enableCamera2.
     */
    protected WeakReference<Context> mContext = null;
    /**
     * Null until setCameraHandler or setContext runs; enableCamera2 calls get() on it, so one of
     * those setters must come first.
     */
    protected WeakReference<Handler> mCameraHandler = null;

    //存储预览的宽高
    protected int mDesiredPreviewWidth, mDesiredPreviewHeight = 0;

    public CameraProxy() {
    }

    /**
     * Maps a Surface.ROTATION_* index to degrees, for example ROTATION_270 gives 270; any other
     * value falls through to 0.
     */
    public static int wrapperDisplayOrientationToDegree(int displayOrientationIndex) {
        int result = 0;

        switch (displayOrientationIndex) {
            case Surface.ROTATION_0:
                result = 0;
                break;
            case Surface.ROTATION_90:
                result = 90;
                break;
            case Surface.ROTATION_180:
                result = 180;
                break;
            case Surface.ROTATION_270:
                result = 270;
                break;
        }

        return result;
    }

    /**
     * Inverse of the helper above; a degree value other than 0, 90, 180 or 270, such as 45, gives
     * ROTATION_0.
     */
    public static int wrapperDisplayOrientationDegreeToIndex(int displayOrientationDegree) {
        int result = 0;

        switch (displayOrientationDegree) {
            case 0:
                result = Surface.ROTATION_0;
                break;
            case 90:
                result = Surface.ROTATION_90;
                break;
            case 180:
                result = Surface.ROTATION_180;
                break;
            case 270:
                result = Surface.ROTATION_270;
                break;
        }

        return result;
    }

    public CameraProxy(Context mContext) {
        this.mContext = new WeakReference<>(mContext);
    }

    /**
     * Returns -1 when there is no backend, so -1 cannot be told apart from a real backend value of
     * -1.
     */
    public float getCameraExposureCompensation() {
        if (null != camera)
            return camera.getCameraExposureCompensation();
        return -1;
    }

    /**
     * A fresh {0, 0} array is the fallback without a backend; the exposure duration and ISO range
     * getters below follow the same rule.
     */
    public float[] getCameraExposureCompensationRange() {
        float[] range = {0.0f, 0.0f};
        if (null != camera)
            return camera.getCameraExposureCompensationRange();
        return range;
    }

    public float[] getCameraExposureDurationRange() {
        float[] range = {0.0f, 0.0f};
        if (null != camera)
            return camera.getCameraExposureDurationRange();
        return range;
    }

    public float[] getCameraExposureISORange() {
        float[] range = {0.0f, 0.0f};
        if (null != camera)
            return camera.getCameraExposureISORange();
        return range;
    }

    /**
     * Returns -1 without a backend, which never matches a facing value passed to doStartCamera
     * unless the caller uses -1.
     */
    public int getCameraFacing() {
        if (null != camera)
            return camera.getCameraFacing();
        return -1;
    }

    public int getCameraPreviewDesiredHeight() {
        return mDesiredPreviewHeight;
    }

    public int getCameraPreviewDesiredWidth() {
        return mDesiredPreviewWidth;
    }

    public CameraConstants.CameraResolutionMode getCameraResMode() {
        if (camera != null) {
            return camera.getCameraResMode();
        }
        return CameraConstants.CameraResolutionMode.CAMERA_RESOLUTION_RANGE_MODE;
    }

    public int getCaptureFps() {
        if (null != camera)
            return camera.getCaptureFps();
        return 0;
    }

    public float getCurrentZoom() {
        if (null != camera) {
            return camera.getCurrentZoom();
        }
        return -1;
    }

    /**
     * The backend stores degrees, so the value is converted back to an index: a backend at 90
     * reports Surface.ROTATION_90.
     */
    public int getDisplayOrientation() {
        if (null != camera) {
            return wrapperDisplayOrientationDegreeToIndex(camera.getDisplayOrientation());
        }
        return 0;
    }

    public float getMaxZoom() {
        if (null != camera) {
            return camera.getMaxZoom();
        }
        return -1;
    }

    public Size getPreviewSize() {
        if (null != camera)
            return camera.getPreviewSize();

        return new Size(0, 0);
    }

    /**
     * Returns null without a backend, so callers must null-check before reading or inserting SEI
     * data.
     */
    public ConcurrentHashMap<Long, YYSeiData> getPtsSeiMap() {
        if (null != camera)
            return camera.getPtsSeiMap();

        return null;
    }

    public int getRotation() {
        if (null != camera)
            return camera.getRotation();
        return 0;
    }

    /**
     * Also null without a backend, same as the PTS map above.
     */
    public Queue<YYSeiData> getYYSeiQueue() {
        if (null != camera)
            return camera.getYYSeiQueue();
        return null;
    }

    public boolean isCameraAutoFocusFaceModeSupported() {
        if (null != camera)
            return camera.isCameraAutoFocusFaceModeSupported();
        return false;
    }

    /**
     * Counts as front only when the backend facing value equals 0; with no backend the answer is
     * false.
     */
    public boolean isCameraFacingFront() {
        boolean faceingFront = false;

        if (null != camera)
            faceingFront = (camera.getCameraFacing() == 0);

        return faceingFront;
    }

    public boolean isCameraFocusAndExposureModeLocked() {
        boolean AndExposureModeLocked = false;

        // Also requires the handler reference to have been set, though its referent is not
        // checked.
        if (null != camera && mCameraHandler != null)
            AndExposureModeLocked = camera.isCameraFocusAndExposureModeLocked();
        return AndExposureModeLocked;
    }

    public boolean isCameraManualExposurePositionSupported() {
        if (null != camera)
            return camera.isCameraManualExposurePositionSupported();

        return false;
    }

    public boolean isCameraManualFocusPositionSupported() {
        if (null != camera)
            return camera.isCameraManualFocusPositionSupported();

        return false;
    }

    public boolean isCameraOpen() {
        boolean open = false;

        if (null != camera)
            open = camera.isCameraOpened();

        return open;
    }

    public boolean isCameraOpened() {
        if (camera != null) {
            return camera.isCameraOpened();
        }
        return false;
    }

    public boolean isCameraTorchOpen() {
        boolean torchOpen = false;

        // Any nonzero flash value counts as torch on; like the lock query, it needs both a backend
        // and a handler reference.
        if (null != camera && mCameraHandler != null)
            torchOpen = (camera.getFlash() != 0);

        return torchOpen;
    }

    public boolean isFpsSupported(int fps) {
        if (null != camera) {
            return camera.isFpsSupported(fps);
        }

        return false;
    }

    public boolean isResSupported(int width, int height, int fps) {
        if (null != camera) {
            // Forwards the request with a fixed fourth argument of 0.05 to the backend check.
            return camera.isResSupported(width, height, fps, 0.05);
        }

        return false;
    }

    public boolean isTorchSupported() {
        if (null != camera)
            return camera.isTorchSupported();

        return false;
    }

    public boolean isZoomSupport() {
        if (null != camera)
            return camera.isZoomSupport();

        return false;
    }

    public boolean restartCamera() {
        if (null != camera)
            return camera.restartCamera();
        return false;
    }

    public void setCameraHandler(Handler mCameraHandler) {
        this.mCameraHandler = new WeakReference<Handler>(mCameraHandler);
    }

    /**
     * Stores the given handler exactly as setCameraHandler does; the context itself is only taken
     * from the constructor.
     */
    public void setContext(Handler handler) {
        this.mCameraHandler = new WeakReference<Handler>(handler);
    }

    public void setCountDownLatchLock(CountDownLatch lock) {
        // Does nothing without a backend, so it must follow enableCamera2 to have any effect.
        if (null != camera)
            camera.setCountDownLatchLock(lock);
    }

    /**
     * enable 的时候必须在调用 doStartCamera 前设置好pc camera tool mode options
     */
    public void setEnablePCCameraToolMode(final boolean mode) {
        // With no backend the mode is not even recorded, so a call made before enableCamera2 is
        // lost and doStartCamera sees the previous value.
        if (camera == null) {
            return;
        }
        mPCCameraToolMode = mode;
        camera.setEnablePCCameraToolMode(mPCCameraToolMode);
    }

    public abstract void changeCameraCaptureParameter(int desiredWidth, int desiredHeight, int targetFps, int cameraFacing, int displayOrientationIndex, CameraConstants.CameraResolutionMode resolutionMode);

    public int doStartCamera(int desiredWidth, int desiredHeight, int targetFps, int cameraIndex, int displayOrientationIndex, CameraConstants.CameraResolutionMode resolutionMode) {
        StringBuilder infoBuilder = new StringBuilder();

        infoBuilder.append("startCamera width:")
                .append(desiredWidth)
                .append(" height:")
                .append(desiredHeight)
                .append(" cameraFacing:")
                .append(cameraIndex)
                .append(" displayRotation:")
                .append(displayOrientationIndex)
                .append(" mode:")
                .append(resolutionMode);

        // Logging and the statistics reset below run before the null check, so they happen even
        // when the start then fails.
        YMFLog.info(TAG, "[CCapture]", infoBuilder.toString());
        YMFLiveUsrBehaviorStat.getInstance().notifyCameraCaptureState(true);
        YMFLiveStatisticManager.getInstance().reset();

        // A missing backend makes the start fail with -1; otherwise the result is whatever
        // openCamera returns.
        if (camera == null) {
            YMFLog.error(TAG, "[CCapture]", "doStartCamera. camera null");
            return -1;
        }

        // The orientation test compares degrees on both sides. Example: a backend at facing 1,
        // 1280x720, 90 degrees and a request for facing 1, 1280x720, ROTATION_90 leaves it
        // running, while ROTATION_0 stops it before the setters below run.
        if (camera.getCameraFacing() != cameraIndex ||
                camera.getPreviewSize().getWidth() != desiredWidth ||
                camera.getPreviewSize().getHeight() != desiredHeight ||
                camera.getDisplayOrientation() != wrapperDisplayOrientationToDegree(displayOrientationIndex)) {
            camera.stopCamera();
        }

        // The desired size is stored before the backend is configured, so the desired-size getters
        // reflect the request even if openCamera later fails.
        mDesiredPreviewWidth = desiredWidth;
        mDesiredPreviewHeight = desiredHeight;
        int displayDegree = wrapperDisplayOrientationToDegree(displayOrientationIndex);
        camera.setPreviewSize(new Size(desiredWidth, desiredHeight));
        camera.setCameraFacing(cameraIndex);
        camera.setCameraResMode(resolutionMode);
        camera.setDisplayOrientation(displayDegree);

        // Camera1 requests 2 extra fps unless in PC camera tool mode
        if (camera instanceof Camera1 && !this.mPCCameraToolMode) {
            // Example: a target of 30 asks Camera1 for 32, while Camera2, or Camera1 in PC camera
            // tool mode, is asked for 30.
            camera.setCaptureFps(targetFps + 2);
        } else {
            camera.setCaptureFps(targetFps);
        }

        return camera.openCamera();
    }

    /**
     * Builds a backend when none exists; otherwise it replaces the backend only when its type
     * differs from the request, and a request for the type already in use leaves the instance and
     * its state alone.
     */
    public void enableCamera2(boolean enable) {
        YMFLog.info(TAG, "[CCapture]", "enableCamera2 " + (enable ? "Camera2" : "Camera1"));
        isCamera2ConfigOn = enable;

        if (camera == null) {
            if (enable) {
                YMFLog.info(TAG, "[CCapture]", "use Camera2");
                camera = new Camera2(mContext.get(), mCameraHandler.get());
            } else {
                YMFLog.info(TAG, "[CCapture]", "use Camera1 default");
                camera = new Camera1(mContext.get(), mCameraHandler.get());
            }
        } else {
            // Example: a running Camera1 with enable true is stopped and reset, then a new Camera2
            // is built; a Camera2 with enable true falls through both branches untouched.
            if (camera != null && camera instanceof Camera1 && enable) {
                closeAndReset();
                YMFLog.info(TAG, "[CCapture]", "switch to  Camera2");
                camera = new Camera2(mContext.get(), mCameraHandler.get());
            } else if (camera != null && camera instanceof Camera2 && !enable) {
                closeAndReset();
                YMFLog.info(TAG, "[CCapture]", "switch to  Camera1");
                camera = new Camera1(mContext.get(), mCameraHandler.get());
            }
        }
    }

    /**
     * Subclasses implement these controls; unlike the getters above, the base class gives them no
     * fallback for a missing backend.
     */
    public abstract float getCameraExposureDuration();

    public abstract float getCameraExposureISO();

    public abstract float getCameraLensPosition();

    public abstract float getCameraWhiteBalance();

    public abstract void registerFrameCallback(IYMFPreviewFrameCallback frameCallback);

    public abstract void reset();

    public abstract void resumeZoomValue(float zoomValue);

    public abstract void setAutoFocus(boolean enable);

    public abstract int setCameraAWBLocked(boolean locked);

    public abstract int setCameraAutoFocusFaceMode(boolean enable);

    public abstract int setCameraConfigParam(String type, String value);

    public abstract int setCameraExposureCompensation(float value);

    public abstract int setCameraExposureDuration(float value);

    public abstract int setCameraExposureISO(float value);

    public abstract int setCameraExposureLocked(boolean exposureLock);

    public abstract int setCameraExposurePosition(float x, float y);

    public abstract void setCameraFacing(int cameraFacing);

    public abstract int setCameraFocusAndExposureModeLocked(boolean enable);

    public abstract int setCameraFocusLocked(boolean locked);

    public abstract int setCameraFocusPosition(float x, float y);

    public abstract int setCameraLensPosition(float value);

    public abstract void setCameraResMode(CameraConstants.CameraResolutionMode mode);

    public abstract void setCameraStateCallback(CameraCallback callback);

    public abstract boolean setCameraTorchOn(boolean on);

    public abstract int setCameraWhiteBalance(float value);

    public abstract void setCaptureFps(int fps);

    public abstract void setDisplayOrientation(int degrees);

    public abstract void setSurfaceTextureToCamera(CameraSurfaceTexture cameraSurfaceTexture);

    public abstract void setSurfaceViewSize(int with, int height);

    public abstract void setYMFPreviewFrameCallback(IYMFPreviewFrameCallback frameCallback);

    public abstract float setZoom(float zoom);

    public abstract int startCamera(int desiredWidth, int desiredHeight, int targetFps, int cameraIndex, int displayOrientationIndex, CameraConstants.CameraResolutionMode resolutionMode);

    public abstract void stopCamera();

    public abstract void switchCamera();

    public abstract void unregisterFrameCallback(IYMFPreviewFrameCallback frameCallback);

    /**
     * Stops and resets the backend and clears its frame callback before dropping it. Nothing here
     * hands the old callback to the next backend, so a caller that needs frames must register it
     * again after a switch.
     */
    private void closeAndReset() {
        if(camera != null) {
            camera.stopCamera();
            camera.reset();
            camera.setYMFPreviewFrameCallback(null);
            camera = null;
        }
    }
}
