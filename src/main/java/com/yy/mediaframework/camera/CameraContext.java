/*
 * Routes camera control through one of two proxies, a synchronous and an asynchronous variant
 * built together in the constructor, with the asynchronous one selected at first. Each public
 * method forwards to whichever proxy cameraProxy points at, guarded by a null check with a fixed
 * fallback (-1, 0, false, a zero range or size, or null). Both proxies share one Handler on a
 * dedicated high-priority thread. The constructor creates that thread, release stops it and
 * enableCamera2 recreates it. enableCamera2 picks the proxy and camera API, and it refuses to
 * switch between startCamera and the matching stopCamera, so it has to run before capture starts.
 */
package com.yy.mediaframework.camera;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.yy.mediaframework.VideoLiveSessionYCloud;
import com.yy.mediaframework.camera.util.Size;
import com.yy.mediaframework.capture.IYMFPreviewFrameCallback;
import com.yy.mediaframework.extra.YYSeiData;
import com.yy.mediaframework.utils.YMFLog;

import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class CameraContext {

    private static final String TAG = "CameraContext";

    /**
     * The proxy every call is forwarded to. It is always one of the two below and is reassigned
     * only by enableCamera2, so settings forwarded before a switch went to the proxy that was
     * selected then.
     */
    private CameraProxy cameraProxy = null;
    private CameraProxy mCameraProxySync = null;
    private CameraProxy mCameraProxyAsync = null;

    private WeakReference<VideoLiveSessionYCloud> mVideoLiveSessionYCloud = null;
    private WeakReference<Context> mContext = null;

    /**
     * Handler for the camera thread. It is null after stopCameraThread until startCameraThread
     * runs again, and isCameraTorchOpen and isCameraFocusAndExposureModeLocked return false while
     * it is null.
     */
    private Handler mCameraHandler = null;
    private HandlerThread mCameraHandleThread = null;
    private boolean syncMode = false;
    /**
     * True from startCamera until stopCamera, and while set enableCamera2 rejects proxy changes
     * with -1. startCamera sets it before calling the proxy and doesn't check the outcome, so it
     * is set even if the proxy fails to open the camera.
     */
    private boolean mCameraStarted = false;

    public CameraContext(Context context) {
        mContext = new WeakReference<Context>(context);
        // The Context is read right after the WeakReference is created, while the caller's strong
        // reference still keeps it alive, so both proxies receive the Context that was passed in.
        mCameraProxySync = new CameraProxySync(mContext.get());
        mCameraProxyAsync = new CameraProxyAsync(mContext.get());
        cameraProxy = mCameraProxyAsync;

        // Started here so both proxies already hold a Handler before any forwarded call.
        // Constructing a CameraContext therefore spawns a thread that only release stops.
        startCameraThread();

        YMFLog.info(TAG, "[CCapture]", "createCameraProxy:");
    }

    /**
     * Does nothing while a thread exists, so enableCamera2 can call it on every switch to bring
     * the thread back after release. Being synchronized keeps two concurrent calls from creating
     * two threads.
     */
    private synchronized void startCameraThread() {
        if (mCameraHandleThread == null) {
            mCameraHandleThread = new HandlerThread("YMFCameraThread");
            mCameraHandleThread.start();
            // Priority is raised after start, and getLooper waits until the started thread has
            // prepared its looper, so the Handler is bound to a live looper.
            mCameraHandleThread.setPriority(Thread.MAX_PRIORITY);
            mCameraHandler = new Handler(mCameraHandleThread.getLooper());

            // Both proxies get the same Handler, so whichever one is selected later posts its
            // camera work to this single thread.
            mCameraProxySync.setCameraHandler(mCameraHandler);
            mCameraProxyAsync.setCameraHandler(mCameraHandler);

            YMFLog.warn(TAG, "[CCapture]", "startCameraThread");
        }
    }

    /**
     * Shuts down the camera thread and drops the Handler. It is synchronized with
     * startCameraThread so that a stop and a start can't interleave on the two fields.
     */
    private synchronized void stopCameraThread() {
        if (mCameraHandleThread != null) {
            YMFLog.warn(TAG, "[CCapture]", "stopCameraThread");
            // quitSafely lets messages that are already due run and then ends the looper; messages
            // posted with a later due time are not delivered.
            mCameraHandleThread.quitSafely();
            try {
                // Waits at most 2500 ms. If the thread is still running after that, the fields are
                // cleared anyway, and a later startCameraThread creates a fresh thread beside it.
                mCameraHandleThread.join(2500);
                mCameraHandleThread = null;
                mCameraHandler = null;
                YMFLog.warn(TAG, "[CCapture]", "stopCameraThread");
            } catch (InterruptedException e) {
                YMFLog.error(TAG, "[CCapture]", "stopCameraHandleThread exception:" + e);
                mCameraHandleThread = null;
                mCameraHandler = null;
                // Restores the interrupt flag that join consumed, so callers further up can still
                // see the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    public void changeCameraCaptureParameter(int width, int height, int fps,
                                             int minFps, int maxFps,
                                             CameraConstants.CameraResolutionMode mode) {

        if (cameraProxy != null) {
            YMFLog.info(this, "[CCapture]", "changeCameraCaptureParameter:");
            cameraProxy.changeCameraCaptureParameter(width, height, fps, minFps, maxFps, mode);
        }
    }

    /**
     * Picks the camera API and the proxy from camera_type, returning 0 on success or -1 while a
     * camera is started. For example, type 2 gives Camera1 on the synchronous proxy and type 3
     * gives Camera2 on the synchronous proxy. A value outside 0 to 3, such as 7, also ends up as
     * Camera1 on the synchronous proxy, because both tests fail.
     */
    public int enableCamera2(int camera_type) {
        // Runs before the busy check, so even a rejected call restarts the camera thread after
        // release.
        startCameraThread();

        // Types 1 and 3 use the Camera2 API; types 0 and 1 use the asynchronous proxy.
        boolean enableCamera2 = (camera_type == 1 || camera_type == 3);
        boolean enableAsync = (camera_type == 0 || camera_type == 1);

        YMFLog.info(TAG, "[CCapture]","enableCamera:" + camera_type + " type:"
                + (enableCamera2 ? "Camera2" : "Camera1") + " Mode:"
                + (enableAsync ? " AsyncMode" : "SyncMode"));

        // Rejects the switch while started, leaving the selected proxy and its Camera2 flag
        // unchanged.
        if (mCameraStarted) {
            YMFLog.error(TAG, "[CCapture]", "camera busy, forbiding swtich camera API");
            return -1;
        }

        if (enableAsync) {
            YMFLog.info(TAG, "[CCapture]", "CameraProxyAsync:" + mCameraProxyAsync);
            cameraProxy = mCameraProxyAsync;
        } else {
            YMFLog.info(TAG, "[CCapture]", "CameraProxySync:" + mCameraProxySync);
            cameraProxy = mCameraProxySync;
        }

        // Only the newly selected proxy is told which API to use; the other proxy keeps whatever
        // value it was last given.
        cameraProxy.enableCamera2(enableCamera2);
        return 0;
    }

    public float getCameraExposureCompensation() {
        if (cameraProxy != null) {
            return cameraProxy.getCameraExposureCompensation();
        }
        return -1;
    }

    /**
     * The proxy's array is returned when a proxy is set, and the {0, 0} array is only the
     * fallback. The same pattern holds for the duration and ISO ranges.
     */
    public float[] getCameraExposureCompensationRange() {
        float[] range = {0.0f, 0.0f};
        if (cameraProxy != null) {
            return cameraProxy.getCameraExposureCompensationRange();
        }
        return range;
    }

    public float getCameraExposureDuration() {
        if (cameraProxy != null) {
            return cameraProxy.getCameraExposureDuration();
        }
        return -1;
    }

    public float[] getCameraExposureDurationRange() {
        float[] range = {0.0f, 0.0f};
        if (cameraProxy != null) {
            return cameraProxy.getCameraExposureDurationRange();
        }
        return range;
    }

    public float getCameraExposureISO() {
        if (cameraProxy != null) {
            return cameraProxy.getCameraExposureISO();
        }
        return -1;
    }

    public float[] getCameraExposureISORange() {
        float[] range = {0.0f, 0.0f};
        if (cameraProxy != null) {
            return cameraProxy.getCameraExposureISORange();
        }
        return range;
    }

    public int getCameraFacing() {

        if (cameraProxy != null) {
            return cameraProxy.getCameraFacing();
        }
        return -1;

    }

    public float getCameraLensPosition() {
        if (cameraProxy != null) {
            return cameraProxy.getCameraLensPosition();
        }
        return -1;
    }

    /**
     * The desired preview size reads as 0 by 0 when no proxy is set.
     */
    public int getCameraPreviewDesiredHeight() {
        int height = 0;
        if (cameraProxy != null) {
            height = cameraProxy.getCameraPreviewDesiredHeight();
        }
        return height;
    }

    public int getCameraPreviewDesiredWidth() {
        int width = 0;
        if (cameraProxy != null) {
            width = cameraProxy.getCameraPreviewDesiredWidth();
        }
        return width;
    }

    /**
     * The fallback is the range mode rather than null, so callers always get a usable enum value.
     */
    public CameraConstants.CameraResolutionMode getCameraResMode() {
        if (cameraProxy != null) {
            return cameraProxy.getCameraResMode();
        }
        return CameraConstants.CameraResolutionMode.CAMERA_RESOLUTION_RANGE_MODE;
    }

    public float getCameraWhiteBalance() {
        if (cameraProxy != null) {
            return cameraProxy.getCameraWhiteBalance();
        }
        return -1;
    }

    public int getCaptureFps() {
        if (cameraProxy != null) {
            return cameraProxy.getCaptureFps();
        }

        return 0;
    }

    public float getCurrentZoom() {
        if (cameraProxy != null) {
            return cameraProxy.getCurrentZoom();
        }
        return -1;
    }

    /**
     * Returns the same value as getCaptureFps, because the proxy is asked for its capture rate and
     * not for a separate desired rate.
     */
    public int getDesiredFps() {
        if (cameraProxy != null) {
            return cameraProxy.getCaptureFps();
        }
        return 0;
    }

    public int getDisplayOrientation() {
        if (cameraProxy != null) {
            return cameraProxy.getDisplayOrientation();
        }
        return 0;
    }

    public float getMaxZoom() {
        if (cameraProxy != null) {
            return cameraProxy.getMaxZoom();
        }
        return -1;
    }

    /**
     * The fallback is a new 0 by 0 Size on each call, never null.
     */
    public Size getPreviewSize() {
        if (cameraProxy != null) {
            return cameraProxy.getPreviewSize();
        }
        return new Size(0, 0);
    }

    /**
     * Null is the fallback here, so callers of this method and of getYYSeiQueue must handle a null
     * result.
     */
    public ConcurrentHashMap<Long, YYSeiData> getPtsSeiMap() {
        if (cameraProxy != null) {
            return cameraProxy.getPtsSeiMap();
        }
        return null;
    }

    public int getRotation() {
        if (cameraProxy != null) {
            return cameraProxy.getRotation();
        }

        return 0;
    }

    public Queue<YYSeiData> getYYSeiQueue() {
        if (cameraProxy != null) {
            return cameraProxy.getYYSeiQueue();
        }
        return null;
    }

    public boolean isCameraAutoFocusFaceModeSupported() {
        if (cameraProxy != null) {
            return cameraProxy.isCameraAutoFocusFaceModeSupported();
        }

        return false;
    }

    /**
     * Any facing value other than 0 reads as not front.
     */
    public boolean isCameraFacingFront() {
        if (cameraProxy != null) {
            // Facing value 0 is the front camera.
            if (cameraProxy.getCameraFacing() == 0) {
                return true;
            }
        }

        return false;
    }

    public boolean isCameraFocusAndExposureModeLocked() {

        boolean locked = false;

        // Also requires the camera Handler, so after release this reports false without asking the
        // proxy.
        if (cameraProxy != null && mCameraHandler != null) {
            locked = cameraProxy.isCameraFocusAndExposureModeLocked();
        }
        return locked;
    }

    public boolean isCameraManualExposurePositionSupported() {
        if (cameraProxy != null) {
            return cameraProxy.isCameraManualExposurePositionSupported();
        }
        return false;
    }

    public boolean isCameraManualFocusPositionSupported() {
        if (cameraProxy != null) {
            return cameraProxy.isCameraManualFocusPositionSupported();
        }
        return false;
    }

    /**
     * Gives the same result as isCameraOpened, since both ask the proxy's isCameraOpened.
     */
    public boolean isCameraOpen() {
        if (cameraProxy != null) {
            return cameraProxy.isCameraOpened();
        }
        return false;
    }

    public boolean isCameraOpened() {
        if (cameraProxy != null) {
            return cameraProxy.isCameraOpened();
        }
        return false;
    }

    public boolean isCameraTorchOpen() {
        boolean opened = false;
        // Gated on the Handler like the focus-lock query, so the torch reads as off after release.
        if (cameraProxy != null && mCameraHandler != null) {
            opened = cameraProxy.isCameraTorchOpen();
        }
        return opened;
    }

    public boolean isFpsSupported(int fps) {
        if (cameraProxy != null) {
            return cameraProxy.isFpsSupported(fps);
        }
        return false;
    }

    public boolean isResSupported(int width, int height, int fps_hint) {
        if (cameraProxy != null) {
            return cameraProxy.isResSupported(width, height, fps_hint);
        }
        return false;
    }

    public boolean isTorchSupported() {
        if (cameraProxy != null) {
            return cameraProxy.isTorchSupported();
        }
        return false;
    }

    public boolean isZoomSupport() {
        if (cameraProxy != null) {
            return cameraProxy.isZoomSupport();
        }
        return false;
    }

    /**
     * The callback goes only to the proxy selected now; choosing the other proxy later through
     * enableCamera2 doesn't pass it over from here.
     */
    public void registerFrameCallback(IYMFPreviewFrameCallback callback) {
        if (cameraProxy != null) {
            cameraProxy.registerFrameCallback(callback);
        }
    }

    /**
     * Resets only the selected proxy, then stops the camera thread. Afterwards the Handler-gated
     * queries return false until enableCamera2 starts the thread again.
     */
    public void release() {
        if (cameraProxy != null) {
            cameraProxy.reset();
        }
        stopCameraThread();

    }

    /**
     * Unlike release, this keeps the camera thread running, so the same context can start the
     * camera again directly.
     */
    public void reset() {
        if (cameraProxy != null) {
            cameraProxy.reset();
        }
    }

    public boolean restartCamera() {
        if (cameraProxy != null) {
            YMFLog.info(this, "[CCapture]", "restartCameraAsync:");
            return cameraProxy.restartCamera();
        }
        return false;
    }

    public void resumeZoomValue(float zoomValue) {
        if (cameraProxy != null) {
            cameraProxy.resumeZoomValue(zoomValue);
        }
    }

    public void setAutoFocus(boolean autoFocus) {
        if (cameraProxy != null) {
            YMFLog.info(TAG, "[Preview ]", "setAutoFocus:" + autoFocus);
            cameraProxy.setAutoFocus(autoFocus);
        }
    }

    public int setCameraAWBLocked(boolean locked) {
        if (cameraProxy != null) {
            return cameraProxy.setCameraAWBLocked(locked);
        }
        return -1;
    }

    public int setCameraAutoFocusFaceMode(boolean enable) {
        if (cameraProxy != null) {
            return cameraProxy.setCameraAutoFocusFaceMode(enable);
        }
        return -1;
    }

    /**
     * Returns 0 on every call; the outcome of the proxy call isn't read.
     */
    public int setCameraConfigParam(String key, String value) {
        if (cameraProxy != null) {
            cameraProxy.setCameraConfigParam(key, value);
        }
        return 0;
    }

    public int setCameraExposureCompensation(float exposureValue) {
        if (cameraProxy != null) {
            return cameraProxy.setCameraExposureCompensation(exposureValue);
        }
        return -1;
    }

    public int setCameraExposureDuration(float durationValue) {
        if (cameraProxy != null) {
            return cameraProxy.setCameraExposureDuration(durationValue);
        }
        return -1;
    }

    public int setCameraExposureISO(float isoValue) {
        if (cameraProxy != null) {
            return cameraProxy.setCameraExposureISO(isoValue);
        }
        return -1;
    }

    public int setCameraExposureLocked(boolean locked) {
        if (cameraProxy != null) {
            return cameraProxy.setCameraExposureLocked(locked);
        }
        return -1;
    }

    public int setCameraExposurePosition(float x, float y) {
        if (cameraProxy != null) {
            return cameraProxy.setCameraExposurePosition(x, y);
        }
        return -1;
    }

    public void setCameraFacing(int facing) {
        if (cameraProxy != null) {
            YMFLog.info(this, "[CCapture]", "setCameraFacing:" + facing);
            cameraProxy.setCameraFacing(facing);
        }
    }

    public int setCameraFocusAndExposureModeLocked(boolean locked) {
        if (cameraProxy != null) {
            return cameraProxy.setCameraFocusAndExposureModeLocked(locked);
        }
        return -1;
    }

    public int setCameraFocusLocked(boolean locked) {
        if (cameraProxy != null) {
            return cameraProxy.setCameraFocusLocked(locked);
        }
        return -1;
    }

    public int setCameraFocusPosition(float x, float y) {
        if (cameraProxy != null) {
            return cameraProxy.setCameraFocusPosition(x, y);
        }
        return -1;
    }

    public int setCameraLensPosition(float lensPosition) {
        if (cameraProxy != null) {
            return cameraProxy.setCameraLensPosition(lensPosition);
        }
        return -1;
    }

    public void setCameraResMode(CameraConstants.CameraResolutionMode cameraResMode) {
        if (cameraProxy != null) {
            YMFLog.info(this, "[CCapture]", "setCameraResMode:" + cameraResMode);
            cameraProxy.setCameraResMode(cameraResMode);
        }
    }

    public void setCameraStateCallback(CameraCallback cameraCallback) {
        if (cameraProxy != null) {
            cameraProxy.setCameraStateCallback(cameraCallback);
        }
    }

    public boolean setCameraTorchOn(boolean on) {
        if (cameraProxy != null) {
            return cameraProxy.setCameraTorchOn(on);
        }
        return false;
    }

    public int setCameraWhiteBalance(float whiteBalance) {
        if (cameraProxy != null) {
            return cameraProxy.setCameraWhiteBalance(whiteBalance);
        }
        return -1;
    }

    public void setCaptureFps(int fps) {
        if (cameraProxy != null) {
            YMFLog.info(TAG, "[Preview ]", "setCaptureFps:" + fps);
            cameraProxy.setCaptureFps(fps);
        }

    }

    public void setDisplayOrientation(int orientation) {
        if (cameraProxy != null) {
            YMFLog.info(TAG, "[Preview ]", "setDisplayOrientation:" + orientation);
            cameraProxy.setDisplayOrientation(orientation);
        }
    }

    public void setEnablePCCameraToolMode(boolean enabled) {
        if (cameraProxy != null) {
            cameraProxy.setEnablePCCameraToolMode(enabled);
        }
    }

    public void setSurfaceTextureToCamera(CameraSurfaceTexture surfaceTexture) {
        if (cameraProxy != null) {
            YMFLog.info(TAG, "[Preview ]", "setSurfaceTextureToCamera:" + surfaceTexture);
            cameraProxy.setSurfaceTextureToCamera(surfaceTexture);
        }
    }

    public void setSurfaceViewSize(int weight, int height) {
        if (cameraProxy != null) {
            YMFLog.info(this, "[CCapture]", "setSurfaceSize w:" + weight + " h:" + height);
            cameraProxy.setSurfaceViewSize(weight, height);
        }
    }

    public void setYMFPreviewFrameCallback(IYMFPreviewFrameCallback previewFrameCallback) {
        if (cameraProxy != null) {
            cameraProxy.setYMFPreviewFrameCallback(previewFrameCallback);
        }
    }

    /**
     * The proxy's result is passed back unchanged, and -1 appears only as the no-proxy fallback.
     */
    public float setZoom(float zoomRatio) {
        if (cameraProxy != null) {
            return cameraProxy.setZoom(zoomRatio);
        }
        return -1;
    }

    /**
     * Marks the camera as started, then forwards the request to the selected proxy. It returns 0
     * in every case, including when nothing could be forwarded.
     */
    public int startCamera(int width, int height, int fps,
                           int desiredFps,
                           int openCameraDeviceRetryCount,
                           CameraConstants.CameraResolutionMode modeSwitchCamera) {

        YMFLog.info(TAG, "[Preview ]", "startCamera...");
        mCameraStarted = true;
        if (cameraProxy != null) {
            cameraProxy.startCamera(width, height, fps,
                    desiredFps,
                    openCameraDeviceRetryCount, modeSwitchCamera);
        }
        return 0;
    }

    /**
     * Clears the started flag before forwarding, so enableCamera2 may switch proxies once this
     * returns.
     */
    public void stopCamera() {
        mCameraStarted = false;
        if (cameraProxy != null) {
            YMFLog.info(this, "[CCapture]", "stopCamera:");
            cameraProxy.stopCamera();
        }
    }

    /**
     * Switching happens inside the selected proxy; this class keeps no facing state of its own.
     */
    public void switchCamera() {
        if (cameraProxy != null) {
            YMFLog.info(TAG, "[Preview ]", "switchCamera.");
            cameraProxy.switchCamera();
        }
    }

    /**
     * Removes the callback only from the proxy that is selected now.
     */
    public void unregisterFrameCallback(IYMFPreviewFrameCallback callback) {
        if (cameraProxy != null) {
            cameraProxy.unregisterFrameCallback(callback);
        }
    }
}
