/*
 * Drives one camera2 device for video capture. It picks a camera by facing, reads its
 * capabilities, opens it asynchronously and runs a preview session whose frames reach a display
 * target and a YUV ImageReader. The reader's images are repacked into bytes and fanned out by
 * Camera2PreviewCallbackHost. startOpenCamera takes the single permit of mCameraOpenCloseLock, and
 * the device callback returns it on open, error or disconnect. After opening, YUV texture mode
 * starts startYuvCaptureSession itself, while the other mode waits for setSurfaceTextureToCamera.
 * onConfigured then stores the session and updateVideoPreviewRequest installs the repeating
 * request, which the control setters later edit and resubmit.
 */
package com.yy.mediaframework.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.RggbChannelVector;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.yy.mediaframework.Constant;
import com.yy.mediaframework.UploadStreamStateParams;
import com.yy.mediaframework.camera.util.AspectRatio;
import com.yy.mediaframework.camera.util.CameraCoordinateTransformer;
import com.yy.mediaframework.camera.util.CameraFrameUtils;
import com.yy.mediaframework.camera.util.SizeMap;
import com.yy.mediaframework.capture.IYMFPreviewFrameCallback;
import com.yy.mediaframework.capture.Mp4CaptureSource;
import com.yy.mediaframework.extra.YYSeiData;
import com.yy.mediaframework.gpuimage.custom.YMFVideoFrame;
import com.yy.mediaframework.stat.YMFLiveStatisticManager;
import com.yy.mediaframework.utils.TimeUtil;
import com.yy.mediaframework.utils.YMFLog;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements ImageReader.OnImageAvailableListener so the reader created in prepareImageReader
 * delivers each YUV image to onImageAvailable on the handler passed to the constructor. The same
 * handler runs the device, session and capture callbacks.
 */
@TargetApi(21)
public class Camera2 implements ICamera, ImageReader.OnImageAvailableListener {
    /**
     * Float forms of 4:3 and 16:9. chooseOptimalPreviewSize uses them in range mode to decide
     * which preset landscape size a requested ratio is closer to.
     */
    private static final float RATIO_4_3_VALUE = 1.3333334f;
    private static final float RATIO_16_9_VALUE = 1.7777778f;
    /**
     * The support flags below are static, so they are shared by every Camera2 instance.
     * prepareCameraInfo sets each one to true the first time the matching key appears in a
     * camera's characteristics, and nothing sets them back to false. Per-instance values such as
     * mFlashSupported are read only while the matching flag is true.
     */
    private static boolean supportedFlashInfoFeature = false;
    private static boolean supportDigitalZoomFeature = false;
    private static boolean supportAFCtrlFeature = false;
    private static boolean supportAECtrlFeature = false;
    private static boolean supportAECompensationFeature = false;
    private static boolean supportAELockFeature = false;
    private static boolean supportAWBLockFeature = false;
    private static boolean supportFaceDetectFeature = false;
    private static boolean supportFpsRangeFeature = false;
    private static boolean supportSensorOriFeature = false;
    private static boolean supportActiveArraySizeFeature = false;
    /**
     * These two are learned from capture results rather than characteristics. The AF and AE
     * capture callbacks set them once a result carries the AF or AE state key.
     */
    private static boolean supportAF = false;
    private static boolean supportAE = false;
    private boolean mFlashSupported;
    private ImageReader mImageReader;
    private CameraCharacteristics mCameraCharacteristics;
    private String mCameraId;
    private CameraDevice mCamera;
    private CameraCaptureSession mCaptureSession;
    private CaptureRequest.Builder mPreviewRequestBuilder;
    /**
     * Maps the internal facing index kept in mFacing to a CameraCharacteristics lens facing value.
     * It is filled in the constructor and read by chooseCameraIdByFacing.
     */
    private SparseIntArray mInternalFacing = new SparseIntArray();
    /**
     * Internal facing index: 0 is front and 1 is back. chooseCameraIdByFacing falls back to 0 when
     * no camera matches the requested facing.
     */
    private int mFacing = 0;
    private boolean mAutoFocus = false;
    /**
     * Flash state as used by updateFlash and setCameraTorchOn: 0 is off and 2 is torch. stopCamera
     * resets it to 0.
     */
    private int mFlash = 0;
    /**
     * Requested display rotation in degrees. calcDisplayOrientation snaps it to 0, 90, 180 or 270
     * and combines it with mSensorOrientation to derive mDisplayOrientationDegree and
     * mDisplayRotate.
     */
    private int mDisplayOrientation = 0;
    private int mDisplayRotate = 0;
    private int mSensorOrientation;
    private int mDisplayOrientationDegree = 0;
    /**
     * Output sizes of the current camera, grouped by aspect ratio. prepareCameraInfo caches one
     * SizeMap and its log string per camera id in the two maps below, so switching back to a
     * camera reuses the earlier list.
     */
    private SizeMap mPreviewSizes = new SizeMap();
    private HashMap<String, SizeMap> mCameraIdPreviewSizes = new HashMap<>();
    private HashMap<String, String> mCameraIdPreviewSizesStr = new HashMap<>();
    private String mPreviewSizesStr;
    private boolean mZoomSupported = false;
    private boolean mAFSupported = false;
    private boolean mAESupported = false;
    private boolean mAELockSupported = false;
    private boolean mAWBLockSupported = false;
    private boolean mManualWhiteBalanceSupported = false;
    private boolean mFaceDetectSupport = false;
    /**
     * Target FPS ranges read from the characteristics. mBestFpsRange is chosen from them in
     * updateVideoPreviewRequest, and mFpsRangeNum stores their count.
     */
    private Range<Integer>[] mFpsRanges = null;
    private Range<Integer> mBestFpsRange = null;
    private int mFpsRangeNum = 0;
    private Range<Integer> mAECompensationRange = null;
    private Range<Long> mExposureTimeRange = null;
    private Range<Integer> mExposureISORange = null;
    /**
     * Largest digital zoom factor of the camera. Its default of 1.0 keeps mZoomSupported false
     * when the key is absent, and getZoomRect scales crop insets by it.
     */
    private float maxZoom = 1.0f;
    /**
     * Minimum focus distance from the characteristics. Normalized lens positions in [0,1] are
     * multiplied by it in setCameraLensPosition and divided by it in getCameraLensPosition; a
     * value of 0 makes the lens position getters and validators report unsupported.
     */
    private float minFocusDistance = 0.0f;
    private boolean mEnablePCCameraToolMode = false;
    private boolean mExternalFeature = false;

    private int[] mCameraNoiseReductionModes;
    private int[] mCameraToneMapModes;
    private int[] mCameraSceneMode;
    private int[] mShadingMode;
    private int[] mEdgeMode;
    private int[] mCameraOpticalStabilizationModes;
    private int[] mCameraAWBMode;
    private int[] mCameraControlMode;
    private int[] mEffectMode;

    /**
     * Video stabilization modes from the characteristics. When non-empty,
     * updateVideoPreviewRequest turns stabilization on, and the "stabilization_mode" config key is
     * accepted.
     */
    private int[] mCameraVideoStabilizationModes;

    /**
     * Size actually chosen from the camera's output list by chooseOptimalPreviewSize. It sizes the
     * ImageReader and the preview buffers, and getDataFromImage rejects images whose crop differs
     * from it. mPreviewWidth and mPreviewHeight hold the requested size instead, oriented by
     * startYuvCaptureSession.
     */
    private com.yy.mediaframework.camera.util.Size mPreviewSize;
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    private int mDesiredFps = 0;
    private Size defaultPreviewSize;
    private boolean mCameraOpened = false;
    /**
     * Sensor active array in sensor pixels. The 1x1 placeholder is replaced by prepareCameraInfo,
     * and getZoomRect builds its crop regions inside it.
     */
    private Rect mActiveArraySize = new Rect(0, 0, 1, 1);
    /**
     * Last zoom factor applied or requested. updateVideoPreviewRequest reapplies it to every new
     * session; reset sets it back to 1.0.
     */
    private float mResumeZoomValue = 1.0f;
    /**
     * Packed YUV output reused across frames. It is reallocated only when the frame byte size
     * changes, so every consumer receives the same array object each frame.
     */
    private byte[] mYuvCaptureBuffer = null;
    private int mImageFormat = 0;
    private boolean mFaceFocusEnable = false;
    /**
     * Last tap areas in view coordinates. calcTapAreaForCamera2 writes them, and they are passed
     * to CameraCallback after a successful tap focus or tap metering.
     */
    private RectF mFocusArea = new RectF();
    private RectF mMeteringArea = new RectF();
    /**
     * Converts between view coordinates (mPreviewRect, sized by setSurfaceViewSize) and sensor
     * coordinates for the current display orientation. updateTransFormer rebuilds it when either
     * input changes.
     */
    private CameraCoordinateTransformer mTransformer = null;
    private Rect mPreviewRect = null;
    private int mSurfaceViewWidth;
    private int mSurfaceViewHeight;
    /**
     * True after setCameraFocusAndExposureModeLocked(true). Opening, face mode changes and
     * exposure taps set it back to false.
     */
    private AtomicBoolean mFocusAndExposureModeLocked = new AtomicBoolean(false);
    /**
     * Exposure compensation normalized to [0,1] over mAECompensationRange. The default of 0.5 is
     * the midpoint; mCameraExposureCompensation holds the integer step last sent to the camera.
     */
    private float mExposureCompensation = 0.5f;
    private int mCameraExposureCompensation = 0;
    /**
     * Values sampled from capture results by mPreviewCaptureCallback, used while the matching auto
     * mode is on.
     */
    private long mCameraExposureDuration = 0;
    private int mCameraExposureISO = 0;
    private float mCameraLensPosition = 0.0f;
    /**
     * Values set manually while AE, AF or AWB is off. The getters return these instead of the
     * sampled ones when the builder's mode is OFF. The white balance default is in Kelvin,
     * matching colorTemperature2RGB.
     */
    private long mCameraExposureDurationNotAE = 0;
    private int mCameraExposureISONotAE = 0;
    private float mCameraLensPositionNotAF = 0.0f;
    private float mCameraWhiteBalanceNotAWB = 5000.0f;
    /**
     * Last color correction gains sampled from a capture result. getCameraWhiteBalance converts
     * them to a temperature while AWB is on.
     */
    private RggbChannelVector mRggbChannelVector = new RggbChannelVector(0.0f, 0.0f, 0.0f, 0.0f);
    private ColorSpaceTransform mColorSpaceTransform = null;
    /**
     * Gates the reading of lens, exposure time, ISO and AWB mode capabilities in
     * prepareCameraInfo.
     */
    private boolean mExtraFeatureEnable = true;

    /**
     * Timer and task for periodic parameter sampling in PC camera tool mode. startOpenCamera
     * creates the timer and stopCamera cancels both.
     */
    private Timer mCameraTimer;
    private TimerTask mGetParamsTimerTask;
    /**
     * Weak reference to the caller's preview textures. Only element 0 is used, by
     * startSurfaceCaptureSession.
     */
    private WeakReference<SurfaceTexture[]> mCameraPreviewSurfaceTextures;
    private WeakReference<Handler> mHandler = new WeakReference<>(null);
    private WeakReference<CameraCallback> mCameraCallback = new WeakReference<>(null);
    private CameraConstants.CameraResolutionMode mCameraResMode;
    /**
     * One fair permit held from startOpenCamera until a device state callback (open, error or
     * disconnect) releases it. stopCamera acquires it, so a stop waits for a pending open to
     * finish.
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore(1, true);
    /**
     * imageReaderLock serializes copying an image with closing the reader. mCamera2Lock guards
     * builder and session edits and the latch reference.
     */
    private final Object imageReaderLock = new Object();
    private final Object mCamera2Lock = new Object();
    /**
     * Optional latch supplied by setCountDownLatchLock. notifyCountDownLock counts it down when
     * opening or session setup ends, successfully or not.
     */
    private CountDownLatch barrierRef = null;
    /**
     * Set once a capture session has been requested, so a second start call returns early. It is
     * cleared by stopCamera, by device errors and disconnects, and by onOpened when an old session
     * is closed.
     */
    private AtomicBoolean mPreviewSessionOpened = new AtomicBoolean(false);
    /**
     * Set by searchBestTargetFpsRange when the chosen range's upper bound exceeds the desired FPS.
     * It then lets the frame host drop frames to reach the target rate.
     */
    private boolean mEnableCaptureFpsControl = false;
    private Camera2PreviewCallbackHost mCameraPreviewCallbackHost = new Camera2PreviewCallbackHost(this);
    private Context mContext = null;
    private CameraManager mCameraManager;
    /**
     * Offscreen texture and surface used as the second session target in YUV texture mode.
     * mPreviewSurface wraps the caller's texture in surface mode; stopCamera releases all three.
     */
    private SurfaceTexture mFakeSurfaceTexture = null;
    private Surface mFakeSurface = null;
    private Surface mPreviewSurface = null;

    /**
     * Keeps only the application context and a weak reference to the handler. All camera callbacks
     * and image deliveries are posted to that handler.
     */
    public Camera2(Context context, Handler handler) {
        mContext = context.getApplicationContext();
        mCameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        mHandler = new WeakReference<>(handler);
        // internal facing (0 front, 1 back) -> lens facing
        mInternalFacing.put(1, CameraCharacteristics.LENS_FACING_BACK);
        mInternalFacing.put(0, CameraCharacteristics.LENS_FACING_FRONT);
        YMFLog.info(this, "[CCapture]", "connect to CAMERA_SERVICE");
    }

    /**
     * Inverse of colorTemperature2RGB. The red and blue gains each yield a temperature through the
     * same linear map solved backwards, and the two estimates are averaged; green gains are
     * ignored. Gains of red 0.635 and blue 3.7420394 both give 2000, so the result is 2000.
     */
    private float RGB2ColorTemperature(RggbChannelVector rggbChannelVector) {
        float colorTemperatureR = ((rggbChannelVector.getRed() - 0.635f) / 0.0208333f * 6000.0f / 100.0f) + 2000.0f;
        float colorTemperatureB = ((rggbChannelVector.getBlue() - 3.7420394f) / -0.0287829f * 6000.0f / 100.0f) + 2000.0f;
        return (colorTemperatureR + colorTemperatureB) / 2.0f;
    }

    /**
     * Combines sensor orientation with the snapped display rotation; any value other than 90, 180
     * or 270 counts as 0. Front camera, sensor 270, display 0: degree (270+0)%360 = 270 and rotate
     * (360-270)%360 = 90. Back camera, sensor 90, display 0: both are 90. The transformer depends
     * on the degree, so it is refreshed afterwards.
     */
    private void calcDisplayOrientation() {
        int orientation = mDisplayOrientation;
        int degree;
        switch (orientation) {
            case 90:
                degree = 90;
                break;
            case 180:
                degree = 180;
                break;
            case 270:
                degree = 270;
                break;
            case 0:
            default:
                degree = 0;
                break;
        }
        if (mFacing == 0) {
            mDisplayOrientationDegree = (mSensorOrientation + degree) % 360;
            mDisplayRotate = (360 - mDisplayOrientationDegree) % 360;
        } else {
            mDisplayOrientationDegree = (mSensorOrientation - degree + 360) % 360;
            mDisplayRotate = mDisplayOrientationDegree;
        }
        updateTransFormer();
        YMFLog.info(this, "[CCapture]", "setDisplayOrientation displayOrientation:" + mDisplayOrientation
                + " mDisplayRotate:" + mDisplayRotate + " sensorOrientation:" + mSensorOrientation);
    }

    /**
     * Builds a square of side size centered on the tap, clamps it inside mPreviewRect and writes
     * it into rectF in view coordinates, then maps it to sensor coordinates. Preview 1080 wide,
     * size 216, tap x = 10: left = 10-108 = -98 is clamped to 0. Tap x = 1075: left 967 is clamped
     * to 1080-216 = 864.
     */
    private Rect calcTapAreaForCamera2(int x, int y, int size, RectF rectF) {
        if (mPreviewRect == null) {
            return null;
        }
        int left = x - size / 2;
        int top = y - size / 2;
        left = clamp(left, mPreviewRect.left, mPreviewRect.right - size);
        top = clamp(top, mPreviewRect.top, mPreviewRect.bottom - size);
        // A negative origin can survive clamping only when the square is larger than the preview
        // in that direction, because clamp then returns the negative upper bound.
        if (left < 0 || top < 0) {
            return null;
        }
        if (mTransformer == null) {
            return null;
        }
        if (rectF != null) {
            rectF.left = left;
            rectF.bottom = top + size;
            rectF.right = left + size;
            rectF.top = top;
        }
        RectF newRectF = mTransformer.toCameraSpace(rectF);
        Rect rect = toRect(newRectF);
        return rect;
    }

    /**
     * Returns true when a camera reporting a hardware level and the requested lens facing is
     * found. Otherwise it falls back to the first listed camera, resets mFacing to front, and
     * returns false only if that camera is LEGACY or reports no level. mCameraId and
     * mCameraCharacteristics are set in both cases and are used by prepareCameraInfo.
     */
    private boolean chooseCameraIdByFacing() {
        try {
            // SparseIntArray.get returns 0 for a missing key, so an mFacing other than 0 or 1
            // yields the same value as LENS_FACING_FRONT.
            int facing = mInternalFacing.get(mFacing);
            String[] ids = mCameraManager.getCameraIdList();
            if (ids.length == 0) {
                YMFLog.error(this, "[CCapture]", "No camera available.");
                return false;
            }
            for (String id : ids) {
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(id);
                Integer level = characteristics
                        .get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                // Cameras without a hardware level are skipped entirely, even if their facing
                // matches.
                if (level == null) {
                    continue;
                }
                Integer internalFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (internalFacing == null) {
                    YMFLog.error(this, "[CCapture]", "Unexpected state: LENS_FACING null");
                }
                if (internalFacing != null && internalFacing == facing) {
                    mCameraId = id;
                    mCameraCharacteristics = characteristics;
                    YMFLog.info(this, "[CCapture]",
                            "chooseCameraIdByFacing success "
                                    + "mFacing:" + (mFacing == 0 ? "Front" : "BACK"));
                    return true;
                }
            }
            mCameraId = ids[0];
            mCameraCharacteristics = mCameraManager.getCameraCharacteristics(mCameraId);
            mFacing = 0;
            YMFLog.info(this, "[CCapture]", "choose default camera");
            Integer level = mCameraCharacteristics
                    .get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            if (level == null
                    || level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                return false;
            }
            return true;
        } catch (Exception e) {
            YMFLog.error(this, "[CCapture]", "Failed to get a list of camera devices" + e);
        }
        return false;
    }

    /**
     * In range mode the request is first replaced by a preset whose ratio is closer: 1920x1080
     * (ratio 1.78) becomes 1280x720 and 800x600 becomes 640x480. A landscape tie goes to 4:3
     * through the strict comparison, a portrait tie to 9:16. The request is then matched in
     * landscape form against mPreviewSizes: first an exact ratio with a size at least as large,
     * then the nearest ratio, and last defaultPreviewSize.
     */
    private com.yy.mediaframework.camera.util.Size chooseOptimalPreviewSize(int previewWidth, int previewHeight, int displayOrientation, CameraConstants.CameraResolutionMode cameraResMode) {
        if (cameraResMode == CameraConstants.CameraResolutionMode.CAMERA_RESOLUTION_RANGE_MODE) {
            float ratio = (float) previewWidth * 1.0f / (float) previewHeight;
            YMFLog.info(this, "[CCapture]", "prefer previewWidth: " + previewWidth
                    + " previewHeight:" + previewHeight + " ratio:" + ratio
                    + " CameraConstants.RATIO_16_9:" + RATIO_16_9_VALUE);
            if (previewWidth > previewHeight) {
                if (Math.abs(ratio - RATIO_16_9_VALUE) < Math.abs(ratio - RATIO_4_3_VALUE)) {
                    previewWidth = 1280;
                    previewHeight = 720;
                    YMFLog.info(this, "[CCapture]", "prefer width:" + previewWidth + " height:" + previewHeight + " in RANGE_MODE");
                } else {
                    previewWidth = 640;
                    previewHeight = 480;
                    YMFLog.info(this, "[CCapture]", "prefer width:" + previewWidth + " height:" + previewHeight + " in RANGE_MODE");
                }
            } else {
                if (Math.abs(ratio - 9.0f / 16.0f) <= Math.abs(ratio - 3.0f / 4.0f)) {
                    previewWidth = 720;
                    previewHeight = 1280;
                    YMFLog.info(this, "[CCapture]", "prefer width:" + previewWidth + " height:" + previewHeight + " in RANGE_MODE");
                } else {
                    previewWidth = 480;
                    previewHeight = 640;
                    YMFLog.info(this, "[CCapture]", "prefer width:" + previewWidth + " height:" + previewHeight + " in RANGE_MODE");

                }

            }
        }
        // Sizes are compared in landscape form, width at least height. isResSupported swaps the
        // same way.
        if (previewWidth < previewHeight) {
            int b = previewWidth;
            previewWidth = previewHeight;
            previewHeight = b;
            YMFLog.info(this, "[CCapture]", "in PORTRAIT mode, exchange preview width and height, previewWidth:" + previewWidth
                    + " previewHeight:" + previewHeight);
        }
        final AspectRatio preferredAspectRatio = AspectRatio.of(previewWidth, previewHeight);
        Set<AspectRatio> ratios = mPreviewSizes.ratios();
        float ratio = (float) previewWidth * 1.0f / (float) previewHeight;
        if (ratios != null && ratios.contains(preferredAspectRatio)) {
            YMFLog.info(this, "[CCapture]", "mPreviewSizes ratios contains:(x:" + preferredAspectRatio.getX()
                    + " y:" + preferredAspectRatio.getY() + " ratio:" + preferredAspectRatio.toFloat() + ")");
            Set<com.yy.mediaframework.camera.util.Size> sizes = mPreviewSizes.sizes(preferredAspectRatio);
            // Returns the first size in the set's iteration order that is at least as large in
            // both dimensions. The order comes from SizeMap, so the first fit is not necessarily
            // the smallest one.
            for (com.yy.mediaframework.camera.util.Size size : sizes) {
                if (size.getWidth() < previewWidth || size.getHeight() < previewHeight) {
                    continue;
                }
                YMFLog.info(this, "[CCapture]", "actually choose PreviewSize width:" + size.getWidth() + " height:" + size.getHeight());
                return size;
            }
        }
        AspectRatio minNearestAspectRatio = null;
        if (ratios != null) {
            // Starting value larger than any realistic ratio difference, so the first ratio
            // examined always becomes the candidate.
            float minValue = 127f;
            for (AspectRatio aspectRatio : ratios) {
                float tmp = Math.abs(aspectRatio.toFloat() - ratio);
                if (tmp < minValue) {
                    minNearestAspectRatio = aspectRatio;
                    minValue = tmp;
                }
            }
        }
        if (minNearestAspectRatio != null) {
            YMFLog.info(this, "[CCapture]", "mPreviewSizes min nearest:"
                    + "AspectRatio:(x:" + minNearestAspectRatio.getX() + " y:" + minNearestAspectRatio.getY() + " ratio:" + minNearestAspectRatio.toFloat() + ")");

            Set<com.yy.mediaframework.camera.util.Size> sizes = mPreviewSizes.sizes(minNearestAspectRatio);
            if (sizes != null) {
                Iterator<com.yy.mediaframework.camera.util.Size> it = sizes.iterator();
                // Picks the size with the smallest sum of width and height differences. For a
                // 1280x720 request, 1280x960 (diff 240) beats 1600x1200 (diff 800). A tie keeps
                // the earlier size.
                com.yy.mediaframework.camera.util.Size minNearestDiffSize = it.next();
                int minNearestDiff = Math.abs(minNearestDiffSize.getWidth() - previewWidth)
                        + Math.abs(minNearestDiffSize.getHeight() - previewHeight);
                while (it.hasNext()) {
                    com.yy.mediaframework.camera.util.Size tmpSize = it.next();
                    int widthDiff = Math.abs(tmpSize.getWidth() - previewWidth);
                    int heightDiff = Math.abs(tmpSize.getHeight() - previewHeight);
                    int diff = widthDiff + heightDiff;
                    if (diff < minNearestDiff) {
                        minNearestDiff = diff;
                        minNearestDiffSize = tmpSize;
                    }
                }
                YMFLog.info(this, "[CCapture]", "actually choose PreviewSize width:" + minNearestDiffSize.getWidth() + " height:" + minNearestDiffSize.getHeight());
                return minNearestDiffSize;
            }
        }
        // Reached only when mPreviewSizes has no ratios. defaultPreviewSize is the first
        // SurfaceTexture output size recorded by prepareCameraInfo.
        YMFLog.error(this, "[CCapture]", "use default size:" + defaultPreviewSize.getWidth() + "*" + defaultPreviewSize.getHeight());
        return new com.yy.mediaframework.camera.util.Size(defaultPreviewSize.getWidth(), defaultPreviewSize.getHeight());
    }

    /**
     * max is tested before min, so when max < min every x above max returns max.
     * calcTapAreaForCamera2 relies on this to detect an oversized square.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Linear map from a Kelvin value to color correction gains, with the greens fixed at 1. 5000 K
     * gives t = 50, red 0.635+1.0417 = 1.6767 and blue 3.7420-1.4391 = 2.3029. 2000 K gives t = 0,
     * red 0.635 and blue 3.7420394. RGB2ColorTemperature undoes this map.
     */
    private RggbChannelVector colorTemperature2RGB(float colorTemperature) {
        float t = (colorTemperature - 2000.0f) * 100.0f / 6000.0f;
        return new RggbChannelVector(0.635f + 0.0208333f * t, 1.0f, 1.0f, 3.7420394f + -0.0287829f * t);

    }

    /**
     * Copies the crop region of a YUV_420_888 image into mYuvCaptureBuffer as planar data: all Y
     * rows, then each chroma plane at half width and height, in the Image's plane order. The whole
     * copy holds imageReaderLock, so prepareImageReader and stopCamera cannot close the reader
     * mid-copy.
     */
    private byte[] getDataFromImage(Image image) {
        try {
            synchronized (imageReaderLock) {
                Rect crop = image.getCropRect();
                mImageFormat = image.getFormat();
                final int width = crop.width();
                final int height = crop.height();
                // A crop that differs from the chosen preview size returns null, and
                // onImageAvailable then drops the frame instead of forwarding it.
                if (width != mPreviewSize.getWidth() || height != mPreviewSize.getHeight()) {
                    YMFLog.error(this, "[CCapture]", "getDataFromImage mismatch "
                            + "(width height:" + width + " " + height + ")"
                            + "(mPreviewWidth mPreviewHeight:" + mPreviewWidth + " " + mPreviewHeight + ")");
                    return null;
                }
                final Image.Plane[] planes = image.getPlanes();
                // getBitsPerPixel is 12 for YUV_420_888. 1280x720 therefore gives 1,382,400 bytes:
                // 921,600 of Y plus 230,400 for each chroma plane.
                int total = width * height * ImageFormat.getBitsPerPixel(mImageFormat) / 8;
                if (mYuvCaptureBuffer == null
                        || (mYuvCaptureBuffer != null && mYuvCaptureBuffer.length != total)) {
                    mYuvCaptureBuffer = new byte[width * height * ImageFormat.getBitsPerPixel(mImageFormat) / 8];
                }
                int offset = 0;
                byte[] tmpRowData = new byte[planes[0].getRowStride()];
                for (int i = 0; i < planes.length; i++) {
                    // Chroma planes are subsampled by 2 in both directions, so their width, height
                    // and crop origin are shifted right by one.
                    final int shift = i == 0 ? 0 : 1;
                    ByteBuffer buffer = planes[i].getBuffer();
                    int rowStride = planes[i].getRowStride();
                    int pixelStride = planes[i].getPixelStride();
                    YMFLog.debug(this, "[CCapture]", " planes:" + i
                            + " format:" + mImageFormat
                            + " pixelStride " + pixelStride
                            + " rowStride " + rowStride);
                    YMFLog.debug(this, "[CCapture]", " width " + width + " height " + height);
                    int w = crop.width() >> shift;
                    int h = crop.height() >> shift;
                    buffer.position(rowStride * (crop.top >> shift) + pixelStride * (crop.left >> shift));
                    for (int row = 0; row < h; row++) {
                        int length;
                        // 12/8 is 1 in integer arithmetic, so this branch runs when samples are
                        // contiguous (pixel stride 1) and copies a whole row at once. Otherwise
                        // the row is read into tmpRowData and every pixelStride-th byte is kept;
                        // with stride 2 and w = 640 that is 1279 bytes read for 640 kept.
                        if (pixelStride == ImageFormat.getBitsPerPixel(mImageFormat) / 8) {
                            length = (ImageFormat.getBitsPerPixel(mImageFormat) / 8) * w;
                            buffer.get(mYuvCaptureBuffer, offset, length);
                            offset += length;
                        } else {
                            length = (w - 1) * pixelStride + ImageFormat.getBitsPerPixel(mImageFormat) / 8;
                            buffer.get(tmpRowData, 0, length);
                            for (int col = 0; col < w; col++) {
                                mYuvCaptureBuffer[offset++] = tmpRowData[col * pixelStride];
                            }
                        }
                        // The row padding is skipped after every row except the last, because the
                        // plane buffer may end right after the last row's data without a full
                        // stride.
                        if (row < h - 1) {
                            buffer.position(buffer.position() + rowStride - length);
                        }
                    }

                }
                // The returned array is the shared field, not a copy. It is overwritten by the
                // next frame.
                return mYuvCaptureBuffer;
            }
        } catch (Exception e) {
            YMFLog.error(this, "[CCapture]", "getDataFromImage crash:" + e);
        }

        // Reached only after an exception; the shared buffer is returned with whatever it holds at
        // that point.
        return mYuvCaptureBuffer;
    }

    /**
     * Needs mCameraTimer, which startOpenCamera creates first. The task starts after 10 ms and
     * repeats every 5 s. Each run sends a one-shot capture of the current builder with
     * mPreviewCaptureCallback, which refreshes the sampled lens, exposure, ISO and color gain
     * fields that the getters read.
     */
    private void getExtraParamsTimerTask() {
        if (mCameraTimer != null) {
            mGetParamsTimerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (mPreviewRequestBuilder != null && mCaptureSession != null) {
                            mCaptureSession.capture(mPreviewRequestBuilder.build(), mPreviewCaptureCallback, mHandler.get());
                        }
                    } catch (Exception e) {
                        YMFLog.error(this, "[CCapture]", "getExtraParamsTimerTask," + e.getMessage());
                    }
                }
            };
            mCameraTimer.schedule(mGetParamsTimerTask, 10, 5000);
        }
    }

    /**
     * Moves each crop edge inward linearly with the zoom value, reaching the maxZoom crop at value
     * == maxZoom. For a 4000x3000 array with maxZoom 4, cropWidth is 1000 and minXY is 3000; value
     * 2 gives cropX = 1*3000/3/2 = 500, so the rect is 500..3500. Values outside [1, maxZoom]
     * return the full array.
     */
    private Rect getZoomRect(float value) {
        if (mActiveArraySize == null) {
            return null;
        }
        Rect croppingRegion = null;
        if (value <= maxZoom && value >= 1.0f) {
            int cropWidth = (int) (mActiveArraySize.width() / maxZoom);
            int cropHeight = (int) (mActiveArraySize.height() / maxZoom);

            int minXY = (int)(mActiveArraySize.width() - cropWidth);
            int minYY = (int)(mActiveArraySize.height() - cropHeight);

            int cropX = (int) ((value - 1.0f) * minXY / (maxZoom - 1.0f) / 2);
            int cropY = (int) ((value - 1.0f) * minYY / (maxZoom - 1.0f) / 2);

            croppingRegion = new Rect(cropX, cropY, mActiveArraySize.width() - cropX, mActiveArraySize.height() - cropY);
        } else {
            croppingRegion = new Rect(0, 0, mActiveArraySize.width(), mActiveArraySize.height());
        }
        return croppingRegion;
    }

    /**
     * Looks for a fixed range whose lower and upper bounds both equal the desired FPS, such as
     * [30,30] for 30. It is used only in strict FPS mode in PC camera tool mode.
     */
    private boolean isFoundPerfectMatchFPSRange() {
        boolean result = false;
        if (supportFpsRangeFeature && mFpsRanges != null && mDesiredFps > 0) {
            for (Range<Integer> range : mFpsRanges) {
                int upperValue = (range.getUpper());
                int lowerValue = (range.getLower());
                if (upperValue == mDesiredFps && mDesiredFps == lowerValue) {
                    result = true;
                    YMFLog.info(this, "[CCapture]", "Found perfect matched FPS range, desired FPS: " + mDesiredFps);
                    break;
                }
            }
            if (!result) {
                YMFLog.error(this, "[CCapture]", "Can NOT found perfect matched FPS range, desired FPS: " + mDesiredFps);
            }
        }
        return result;
    }

    /**
     * Counts down at most once per call and ignores a missing or already released latch. It is
     * called when the device opens (surface mode), when the session configures or fails (YUV
     * mode), and on every error path, so a waiting thread is always woken.
     */
    private void notifyCountDownLock() {
        synchronized (mCamera2Lock) {
            if (barrierRef == null || barrierRef.getCount() < 1) {
                return;
            }
            barrierRef.countDown();
        }

    }

    /**
     * Reads the current camera's capabilities into instance fields. The size list is cached per
     * camera id. For each feature, a static flag records that the key exists and the value is then
     * re-read for this camera. When a flag stays false, the instance field keeps its previous
     * value. Exceptions end the reads early but the summary is still logged.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void prepareCameraInfo() {
        try {
            if (mCameraIdPreviewSizes.get(mCameraId) == null) {
                StreamConfigurationMap map = mCameraCharacteristics.get(
                        CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map == null) {
                    YMFLog.error(this, "[CCapture]", "Failed to get configuration map: " + mCameraId);
                }
                // The first SurfaceTexture output size becomes the last-resort size returned by
                // chooseOptimalPreviewSize.
                defaultPreviewSize = map.getOutputSizes(SurfaceTexture.class)[0];
                SizeMap sizeMap = new SizeMap();
                StringBuilder sb = new StringBuilder();
                for (Size size : map.getOutputSizes(SurfaceTexture.class)) {
                    int width = size.getWidth();
                    int height = size.getHeight();
                    sb.append("(").append(size.getWidth()).append("*").append(size.getHeight()).append(")");
                    sizeMap.add(new com.yy.mediaframework.camera.util.Size(width, height));
                }
                mCameraIdPreviewSizes.put(mCameraId, sizeMap);
                mCameraIdPreviewSizesStr.put(mCameraId, sb.toString());
            }
            mPreviewSizes = mCameraIdPreviewSizes.get(mCameraId);
            mPreviewSizesStr = mCameraIdPreviewSizesStr.get(mCameraId);
            YMFLog.info(this, "[CCapture]", "CameraId:" + mCameraId + " CaptureSize(w*h):" + mPreviewSizesStr);

            if (mCameraCharacteristics != null && mCameraCharacteristics.getKeys() != null) {
                if (!supportedFlashInfoFeature && mCameraCharacteristics.getKeys().contains(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                    supportedFlashInfoFeature = true;
                }
                if (supportedFlashInfoFeature) {
                    mFlashSupported =
                            Boolean.TRUE.equals(mCameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
                }
                if (!supportDigitalZoomFeature && mCameraCharacteristics != null && mCameraCharacteristics.getKeys() != null &&
                        mCameraCharacteristics.getKeys().contains(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)) {
                    supportDigitalZoomFeature = true;
                }
                if (supportDigitalZoomFeature) {
                    Float currentMaxZoom = mCameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                    if (currentMaxZoom != null) {
                        this.maxZoom = currentMaxZoom;
                    }
                    // Zoom counts as supported only when the maximum exceeds 1; otherwise
                    // getZoomRect would have no range to interpolate over.
                    this.mZoomSupported = this.maxZoom > 1.0f;
                }
                if (!supportAFCtrlFeature && mCameraCharacteristics != null && mCameraCharacteristics.getKeys() != null &&
                        mCameraCharacteristics.getKeys().contains(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)) {
                    supportAFCtrlFeature = true;
                }
                if (supportAFCtrlFeature) {
                    int[] supportAfModes =
                            mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                    // AF counts as supported unless the mode list is missing, empty, or holds only
                    // OFF.
                    if (supportAfModes == null || supportAfModes.length == 0
                            || (supportAfModes.length == 1 && supportAfModes[0] == CameraMetadata.CONTROL_AF_MODE_OFF)) {
                        this.mAFSupported = false;
                    } else {
                        this.mAFSupported = true;
                    }
                }

                if (!supportAECtrlFeature && mCameraCharacteristics != null && mCameraCharacteristics.getKeys() != null &&
                        mCameraCharacteristics.getKeys().contains(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES)) {
                    supportAECtrlFeature = true;
                }
                if (supportAECtrlFeature) {
                    int[] supportAEModes = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
                    mAESupported = supportAEModes != null;
                }
                if (!supportAECompensationFeature && mCameraCharacteristics != null && mCameraCharacteristics.getKeys() != null &&
                        mCameraCharacteristics.getKeys().contains(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE)) {
                    supportAECompensationFeature = true;
                }
                if (supportAECompensationFeature) {
                    Range<Integer> range =
                            mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
                    mAECompensationRange = range;
                    // A range with a zero bound is only logged here. getCameraExposureCompensation
                    // and isValidExposureCompensation return -2 for the same condition.
                    if (mAECompensationRange == null || mAECompensationRange.getLower() == 0
                            || mAECompensationRange.getUpper() == 0) {
                        YMFLog.info(this, "[CCapture]", "CameraId:" + mCameraId + " NOT support exposure compensation");
                    } else {
                        YMFLog.info(this, "[CCapture]", "CameraId:" + mCameraId + " AE Compensation Range:"
                                + mAECompensationRange.getLower() + ":" + mAECompensationRange.getUpper());
                    }
                }
                if (!supportAELockFeature && mCameraCharacteristics != null && mCameraCharacteristics.getKeys() != null &&
                        mCameraCharacteristics.getKeys().contains(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE)) {
                    supportAELockFeature = true;
                }
                if (supportAELockFeature) {
                    mAELockSupported = Boolean.TRUE
                            .equals(mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE));
                }
                if (!supportAWBLockFeature && mCameraCharacteristics != null && mCameraCharacteristics.getKeys() != null &&
                        mCameraCharacteristics.getKeys().contains(CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE)) {
                    supportAWBLockFeature = true;
                }
                if (supportAWBLockFeature) {
                    mAWBLockSupported = Boolean.TRUE
                            .equals(mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE));
                }
                if (!supportFaceDetectFeature && mCameraCharacteristics != null && mCameraCharacteristics.getKeys() != null &&
                        mCameraCharacteristics.getKeys().contains(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES)) {
                    supportFaceDetectFeature = true;
                }
                if (supportFaceDetectFeature) {
                    int[] supportFaceAeModes =
                            mCameraCharacteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
                    // A face detect mode list that is empty or holds only mode 0 (OFF) disables
                    // face focus; isCameraAutoFocusFaceModeSupported returns this result.
                    if (supportFaceAeModes == null || supportFaceAeModes.length == 0 || (supportFaceAeModes.length == 1 && supportFaceAeModes[0] == 0)) {
                        mFaceDetectSupport = false;
                    } else {
                        mFaceDetectSupport = true;
                    }
                }
                if (!supportFpsRangeFeature && mCameraCharacteristics != null && mCameraCharacteristics.getKeys() != null &&
                        mCameraCharacteristics.getKeys().contains(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)) {
                    supportFpsRangeFeature = true;
                }
                if (supportFpsRangeFeature) {
                    mFpsRanges = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                    if (mFpsRanges != null) {
                        mFpsRangeNum = mFpsRanges.length;
                        YMFLog.info(this, "[CCapture]", "CameraId:" + mCameraId + " FpsRanges:" + Arrays.toString(mFpsRanges));
                    }
                }

                if (!supportSensorOriFeature && mCameraCharacteristics != null && mCameraCharacteristics.getKeys() != null &&
                        mCameraCharacteristics.getKeys().contains(CameraCharacteristics.SENSOR_ORIENTATION)) {
                    supportSensorOriFeature = true;
                }
                if (supportSensorOriFeature) {
                    Integer value = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                    if (value != null) {
                        this.mSensorOrientation = value;
                    }
                }
                if (!supportActiveArraySizeFeature && mCameraCharacteristics != null && mCameraCharacteristics.getKeys() != null &&
                        mCameraCharacteristics.getKeys().contains(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)) {
                    supportActiveArraySizeFeature = true;
                }
                if (supportActiveArraySizeFeature) {
                    // Replaces the 1x1 placeholder. Zoom crops in getZoomRect are built inside
                    // this rectangle.
                    mActiveArraySize = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                }

                if (!supportVideoStabFeature && mCameraCharacteristics != null && mCameraCharacteristics.getKeys() != null &&
                        mCameraCharacteristics.getKeys().contains(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES)) {
                    supportVideoStabFeature = true;
                }
                if (supportVideoStabFeature) {
                    mCameraVideoStabilizationModes = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
                }

                if (mExtraFeatureEnable) {
                    if (!supportMinFocusDistanceFeature && mCameraCharacteristics != null && mCameraCharacteristics.getKeys() != null &&
                            mCameraCharacteristics.getKeys().contains(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE)) {
                        supportMinFocusDistanceFeature = true;
                    }
                    if (supportMinFocusDistanceFeature) {
                        Float minimumFM = mCameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
                        if (minimumFM != null) {
                            this.minFocusDistance = minimumFM;
                        }
                    }

                    if (!supportExposureFeature && mCameraCharacteristics != null && mCameraCharacteristics.getKeys() != null &&
                            mCameraCharacteristics.getKeys().contains(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE)) {
                        supportExposureFeature = true;
                    }
                    if (supportExposureFeature) {
                        mExposureTimeRange = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
                        if (mExposureTimeRange == null) {
                            YMFLog.info(this, "[CCapture]", "CameraId:" + mCameraId + " NOT support exposure time");
                        } else {
                            YMFLog.info(this, "[CCapture]", "CameraId:" + mCameraId + " Exposure Time Range:"
                                    + mExposureTimeRange.getLower() + ":" + mExposureTimeRange.getUpper());
                        }
                    }
                    if (!supportISOFeature && mCameraCharacteristics != null && mCameraCharacteristics.getKeys() != null &&
                            mCameraCharacteristics.getKeys().contains(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE)) {
                        supportISOFeature = true;
                    }

                    if (supportISOFeature) {
                        mExposureISORange = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
                        if (mExposureISORange == null) {
                            YMFLog.info(this, "[CCapture]", "CameraId:" + mCameraId + " NOT support exposure ISO");
                        } else {
                            YMFLog.info(this, "[CCapture]", "CameraId:" + mCameraId + " Exposure ISO Range:"
                                    + mExposureISORange.getLower() + ":" + mExposureISORange.getUpper());
                        }
                    }

                    if (!supportManualWhiteBalanceFeature && mCameraCharacteristics != null && mCameraCharacteristics.getKeys() != null &&
                            mCameraCharacteristics.getKeys().contains(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES)) {
                        supportManualWhiteBalanceFeature = true;
                    }
                    if (supportManualWhiteBalanceFeature) {
                        // Reset first so a previous camera's value does not persist. Manual white
                        // balance needs AWB mode OFF to be listed, because setCameraWhiteBalance
                        // switches AWB off before applying gains.
                        mManualWhiteBalanceSupported = false;
                        int[] awbModes = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
                        if (awbModes != null && awbModes.length > 0) {
                            for (int mode : awbModes
                            ) {
                                if (mode == CameraMetadata.CONTROL_AWB_MODE_OFF) {
                                    mManualWhiteBalanceSupported = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            YMFLog.error(this, "[CCapture]", "prepareCameraInfo " + e.getMessage());
        }
        StringBuilder builder = new StringBuilder();
        builder.append("CameraId:" + mCameraId)
                .append(" [FlashSupported:" + mFlashSupported)
                .append("][ZoomSupported:" + this.maxZoom)
                .append("][AF-Supported:" + mAFSupported)
                .append("][AE-Supported:" + mAESupported)
                .append("][AELock Supported:" + mAELockSupported)
                .append("][AWBLock Supported:" + mAWBLockSupported)
                .append("][FaceDetect Supported:" + mFaceDetectSupport)
                .append("][SensorOrientation:" + mSensorOrientation)
                .append("][minFocusDistance:" + minFocusDistance)
                .append("]");

        YMFLog.info(this, "[CCapture]", builder.toString());
    }

    /**
     * Closes any earlier reader under imageReaderLock so an in-flight getDataFromImage finishes
     * first. maxImages is 1, so each image must be closed in onImageAvailable before the next one
     * can be acquired.
     */
    private void prepareImageReader(int width, int height) {
        if (mImageReader != null) {
            synchronized (imageReaderLock) {
                mImageReader.close();
                mImageReader = null;
            }
        }
        mImageReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 1);
        mImageReader.setOnImageAvailableListener(this, mHandler.get());
    }

    private RectF rectToRectF(Rect rect) {
        return new RectF(rect);
    }

    /**
     * Returns the builder to continuous video AF and AE on, and clears AE regions so metering uses
     * the whole frame again. It then reinstalls the repeating request.
     */
    private void resetFocusAndMetering() {
        synchronized (mCamera2Lock) {
            try {
                if (mPreviewRequestBuilder != null && mCaptureSession != null) {
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);

                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.CONTROL_AE_MODE_ON);
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, null);
                    mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mHandler.get());
                }
            } catch (Exception e) {
                YMFLog.error(this, "[CCapture]", "setRepeatingRequest failed, " + e.getMessage());
            }
        }
    }

    /**
     * Among ranges containing the desired FPS, picks the one whose lower bound is closest below
     * it; ties keep the first range. Ranges [7,30], [24,30], [30,30] with 25 desired give [24,30],
     * and since 30 > 25, frame skipping is enabled. With no containing range the first range is
     * used, and a desired FPS of 0 or less returns the first range without touching the skip flag.
     */
    private Range<Integer> searchBestTargetFpsRange() {
        if (supportFpsRangeFeature && mFpsRanges != null) {
            if (mDesiredFps > 0) {
                int bestFps = Integer.MAX_VALUE;
                int targetUpper = Integer.MAX_VALUE;
                int targetLower = Integer.MAX_VALUE;
                for (Range<Integer> item : mFpsRanges) {
                    int upper = item.getUpper();
                    int lower = item.getLower();
                    if (upper >= mDesiredFps && mDesiredFps >= lower && (mDesiredFps - lower) < bestFps) {
                        bestFps = mDesiredFps - lower;
                        targetUpper = upper;
                        targetLower = lower;
                    }
                }
                // No range contained the desired FPS, so the first listed range is used. The skip
                // flag below is still computed from its upper bound.
                if (bestFps == Integer.MAX_VALUE) {
                    targetUpper = mFpsRanges[0].getUpper();
                    targetLower = mFpsRanges[0].getLower();
                }
                mEnableCaptureFpsControl = targetUpper > mDesiredFps;
                YMFLog.error(this, "[CCapture]", "searchBestTargetFpsRange: "
                        + "[" + targetLower + " " + targetUpper + "] mDesiredFps:" + mDesiredFps
                        + " captureFpsControl " + mEnableCaptureFpsControl);

                return new Range<>(targetLower, targetUpper);
            }
            return mFpsRanges[0];
        }
        return null;
    }

    /**
     * Waits up to 25 s for the open/close permit. The permit is handed back by the device
     * callback, or here when openCamera throws. After an interruption the open is skipped, but the
     * timer is still created. The timer must exist before getExtraParamsTimerTask schedules its
     * task.
     */
    private void startOpenCamera() {
        try {
            if (!mCameraOpenCloseLock.tryAcquire(25000, TimeUnit.MILLISECONDS)) {
                YMFLog.error(this, "[CCapture]", "tryAcquire mCameraOpenCloseLock failed");
                return;
            }
            YMFLog.info(this, "[CCapture]", "start openCamera internal...");
            this.mCameraManager.openCamera(mCameraId, mCameraDeviceCallback, mHandler.get());
        } catch (InterruptedException e) {
            YMFLog.error(this, "[CCapture]", "tryAcquire Exception:" + e);
        } catch (Exception e) {
            YMFLog.error(this, "[CCapture]", "Failed to open camera: " + mCameraId
                    + ", Exception:" + e);
            mCameraOpenCloseLock.release();
        }
        if (mCameraTimer == null) {
            mCameraTimer = new Timer();
        }
        if (mEnablePCCameraToolMode) {
            getExtraParamsTimerTask();
        }
    }

    /**
     * Rounds each edge to the nearest integer, so sensor-space areas from the transformer fit
     * MeteringRectangle.
     */
    private Rect toRect(RectF rect) {
        Rect result = new Rect();
        result.left = Math.round(rect.left);
        result.top = Math.round(rect.top);
        result.right = Math.round(rect.right);
        result.bottom = Math.round(rect.bottom);
        return result;
    }

    /**
     * Creates the transformer lazily once the view size is known. It is rebuilt whenever the view
     * size or mDisplayOrientationDegree no longer matches, which keeps tap areas and face
     * rectangles aligned after rotation or resize. It needs mCameraCharacteristics, so it does
     * nothing before a camera is chosen.
     */
    private void updateTransFormer() {
        if (mCameraCharacteristics == null) {
            YMFLog.error(this, "[CCapture]", "mCameraCharacteristics == null.");
            return;
        }
        if (mPreviewRect == null || mTransformer == null) {
            if (mSurfaceViewWidth != 0 && mSurfaceViewHeight != 0) {
                mPreviewRect = new Rect(0, 0, mSurfaceViewWidth, mSurfaceViewHeight);
                mTransformer = new CameraCoordinateTransformer(mCameraCharacteristics, rectToRectF(mPreviewRect), mDisplayOrientationDegree);
            }
        }
        if (mPreviewRect != null && mTransformer != null && mSurfaceViewWidth != 0 && mSurfaceViewHeight != 0) {
            if (mPreviewRect.width() != mSurfaceViewWidth || mPreviewRect.height() != mSurfaceViewHeight
                    || mDisplayOrientationDegree != mTransformer.getDisplayRotate()) {
                mPreviewRect = new Rect(0, 0, mSurfaceViewWidth, mSurfaceViewHeight);
                mTransformer = new CameraCoordinateTransformer(mCameraCharacteristics, rectToRectF(mPreviewRect), mDisplayOrientationDegree);
            }
        }
    }

    /**
     * Runs from onConfigured. The FPS range is chosen even when no session exists yet, which also
     * updates mEnableCaptureFpsControl. The request then gets auto white balance, continuous video
     * AF, AE on, stabilization where listed, and the zoom crop for mResumeZoomValue. The face
     * detection repeating request is posted 1 s later on the handler, so it replaces the base
     * request only after that request is running.
     */
    private void updateVideoPreviewRequest() {
        synchronized (mCamera2Lock) {
            if (mEnablePCCameraToolMode && UploadStreamStateParams.mCaptureFpsMode == Constant.CaptureFpsMode.StrictMode) {
                if (isFoundPerfectMatchFPSRange()) {
                    mBestFpsRange = new Range<>(mDesiredFps, mDesiredFps);
                } else {
                    mBestFpsRange = searchBestTargetFpsRange();
                }
            } else {
                mBestFpsRange = searchBestTargetFpsRange();
            }

            if (mPreviewRequestBuilder == null || mCaptureSession == null) {
                return;
            }
            if (mBestFpsRange != null) {
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, mBestFpsRange);
            }
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                    CaptureRequest.CONTROL_AE_MODE_ON);

            if (mCameraVideoStabilizationModes != null && mCameraVideoStabilizationModes.length > 0) {
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                        CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON);
            }

            if (mCameraOpticalStabilizationModes != null && mCameraOpticalStabilizationModes.length > 0) {
                mPreviewRequestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                        CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
            }

            // Reapplies the stored zoom to each new session, because a fresh builder from the
            // preview template carries no crop region.
            Rect rect = getZoomRect(mResumeZoomValue);
            if (rect != null) {
                mPreviewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, rect);
            }

            try {
                mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mHandler.get());
            } catch (Exception e) {
                YMFLog.error(this, "[CCapture]", "setRepeatingRequest cameraCapture failed, errMsg: " + e.getMessage());
            }
            if (mHandler != null && mHandler.get() != null) {
                mHandler.get().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mFaceDetectSupport && mFaceFocusEnable
                                && mPreviewRequestBuilder != null && mCaptureSession != null) {
                            mPreviewRequestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE);
                            try {
                                mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), mFaceFocusCallback, mHandler.get());
                            } catch (Exception e) {
                                YMFLog.error(this, "[CCapture]", "setRepeatingRequest faceDetect failed, errMsg: " + e.getMessage());
                            }
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * Compares each requested setting with the current one and does nothing when all match.
     * Otherwise the camera is stopped before the new values are stored, so setPreviewSize finds no
     * session to close, and openCamera then chooses and opens the camera with the new settings.
     */
    @Override
    public void changeCameraCaptureParameter(int previewWidth, int previewHeight, int captureFps,
                                             int cameraFacing, int surfaceDegree,
                                             CameraConstants.CameraResolutionMode cameraResolutionMode) {
        if (getCameraFacing() != cameraFacing
                || getPreviewSize().getWidth() != previewWidth
                || getPreviewSize().getHeight() != previewHeight
                || getCaptureFps() != captureFps
                || getDisplayOrientation() != surfaceDegree
                || getCameraResMode() != cameraResolutionMode) {
            stopCamera();
            setPreviewSize(new com.yy.mediaframework.camera.util.Size(previewWidth, previewHeight));
            setCameraFacing(cameraFacing);
            setCameraResMode(cameraResolutionMode);
            setDisplayOrientation(surfaceDegree);
            setCaptureFps(captureFps);
            openCamera();
        }
    }

    /**
     * Returns the normalized compensation. When the integer step derived from the stored fraction
     * differs from the last applied step, the fraction is recomputed from that step. Range
     * [-12,12] after setting 0.3: the step is (int)(-4.8) = -4 both ways, so 0.3 is returned.
     * Returns -1 when not open and -2 when the range is missing or has a zero bound.
     */
    @Override
    public float getCameraExposureCompensation() {
        if (mCamera == null) {
            YMFLog.error(this, "[CCapture]", "getCameraExposureCompensation: camera NOT open");
            return -1.0f;
        }
        if (mAECompensationRange == null || mAECompensationRange.getUpper() == 0 || mAECompensationRange.getLower() == 0) {
            YMFLog.error(this, "[CCapture]", "getCameraExposureCompensation: mAECompensationRange error");
            return -2.0f;
        }

        int desiredCompensation = (int) (mExposureCompensation * (mAECompensationRange.getUpper() - mAECompensationRange.getLower())
                + mAECompensationRange.getLower());

        if (desiredCompensation != mCameraExposureCompensation) {
            mExposureCompensation = (mCameraExposureCompensation - mAECompensationRange.getLower()) * 1.0f
                    / (mAECompensationRange.getUpper() - mAECompensationRange.getLower());
        }
        YMFLog.info(this, "[CCapture]", "getCameraExposureCompensation: " + mExposureCompensation);
        return mExposureCompensation;
    }

    @Override
    public float[] getCameraExposureCompensationRange() {
        float[] result = new float[]{0.0f, 0.0f};
        if (mCamera == null) {
            YMFLog.error(this, "[CCapture]", "getCameraExposureCompensationRange: camera NOT open");
            return result;
        }
        if (mAECompensationRange == null) {
            return result;
        }

        result[0] = mAECompensationRange.getLower();
        result[1] = mAECompensationRange.getUpper();

        return result;
    }

    @Override
    public float getCameraExposureDuration() {
        if (mCamera == null) {
            YMFLog.error(this, "[CCapture]", "getCameraExposureDuration: camera NOT open");
            return -1.0f;
        }
        if (mExposureTimeRange == null || mExposureTimeRange.getLower() == 0 || mExposureTimeRange.getUpper() == 0) {
            YMFLog.error(this, "[CCapture]", "getCameraExposureDuration NOT support");
            return -2.0f;
        }
        // Uses the manual duration when the builder has AE off and the last sampled one otherwise,
        // then converts nanoseconds to seconds: 33,333,333 ns gives about 0.0333 s. The result
        // stays 0 when the builder or its AE mode is missing.
        float duration = 0.0f;
        if (mPreviewRequestBuilder != null) {
            Integer ae_mode = mPreviewRequestBuilder.get(CaptureRequest.CONTROL_AE_MODE);
            if (ae_mode != null) {
                duration = ae_mode == CaptureRequest.CONTROL_AE_MODE_OFF ? mCameraExposureDurationNotAE : mCameraExposureDuration;
            }
        }
        duration = duration / 1000000000.0f;
        YMFLog.info(this, "[CCapture]", "getCameraExposureDuration: " + duration);
        return duration;
    }

    @Override
    public float[] getCameraExposureDurationRange() {
        float[] result = new float[]{0.0f, 0.0f};
        if (mCamera == null) {
            YMFLog.error(this, "[CCapture]", "getCameraExposureDurationRange: camera NOT open");
            return result;
        }
        if (mExposureTimeRange == null) {
            return result;
        }

        // The range is in nanoseconds and is returned in seconds, so [100,000 ns, 1 s] becomes
        // [0.0001, 1.0].
        result[0] = mExposureTimeRange.getLower() / 1000000000.0f;
        result[1] = mExposureTimeRange.getUpper() / 1000000000.0f;

        return result;
    }

    @Override
    public float getCameraExposureISO() {
        if (mCamera == null) {
            YMFLog.error(this, "[CCapture]", "getCameraExposureISO: camera NOT open");
            return -1.0f;
        }
        if (mExposureISORange == null || mExposureISORange.getLower() == 0 || mExposureISORange.getUpper() == 0) {
            YMFLog.error(this, "[CCapture]", "getCameraExposureISO NOT support");
            return -2.0f;
        }
        // Like the duration getter, picks the manual ISO while AE is off and the sampled ISO
        // otherwise. The result is 0 without a builder.
        int iso = 0;
        if (mPreviewRequestBuilder != null) {
            Integer ae_mode = mPreviewRequestBuilder.get(CaptureRequest.CONTROL_AE_MODE);
            if (ae_mode != null) {
                iso = ae_mode == CaptureRequest.CONTROL_AE_MODE_OFF ? mCameraExposureISONotAE : mCameraExposureISO;
            }
        }
        YMFLog.info(this, "[CCapture]", "getCameraExposureISO: " + (float) iso);
        return (float) iso;
    }

    @Override
    public float[] getCameraExposureISORange() {
        float[] result = new float[]{0.0f, 0.0f};
        if (mCamera == null) {
            YMFLog.error(this, "[CCapture]", "getCameraExposureISORange: camera NOT open");
            return result;
        }
        if (mExposureISORange == null) {
            return result;
        }

        result[0] = mExposureISORange.getLower();
        result[1] = mExposureISORange.getUpper();

        return result;
    }

    @Override
    public int getCameraFacing() {
        return mFacing;
    }

    @Override
    public float getCameraLensPosition() {
        if (mCamera == null) {
            YMFLog.error(this, "[CCapture]", "getCameraLensPosition: camera NOT open");
            return -1.0f;
        }
        // Lens position needs AF support and a positive minimum focus distance, since the sampled
        // distance is divided by it.
        if (!mAFSupported || minFocusDistance <= 0.0f) {
            YMFLog.error(this, "[CCapture]", "getCameraLensPosition: the camera NOT support getCameraLensPosition");
            return -2.0f;
        }

        float lensposition = -1.0f;
        if (mPreviewRequestBuilder != null) {
            Integer af_mode = mPreviewRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE);
            if (af_mode != null) {
                // With AF off this returns the normalized value last set. Otherwise the sampled
                // focus distance is divided by the minimum and clamped to [0,1]: 2.5 over 10 gives
                // 0.25.
                lensposition = af_mode == CaptureRequest.CONTROL_AF_MODE_OFF ? mCameraLensPositionNotAF : Math.max(Math.min(mCameraLensPosition / minFocusDistance, 1.0f), 0.0f);
            }
        }
        YMFLog.info(this, "[CCapture]", "getCameraLensPosition: " + lensposition);
        return lensposition;
    }

    @Override
    public CameraConstants.CameraResolutionMode getCameraResMode() {
        return mCameraResMode;
    }

    @Override
    public float getCameraWhiteBalance() {
        if (mCamera == null) {
            YMFLog.error(this, "[CCapture]", "getCameraWhiteBalance: camera NOT open");
            return -1.0f;
        }

        float temperature = 0.0f;

        if (mPreviewRequestBuilder != null) {
            Integer awb_mode = mPreviewRequestBuilder.get(CaptureRequest.CONTROL_AWB_MODE);
            if (awb_mode != null) {
                // With AWB off this is the Kelvin value last set. Otherwise the last sampled gains
                // are converted by RGB2ColorTemperature. The result is 0 when the builder or its
                // AWB mode is missing.
                temperature = awb_mode == CaptureRequest.CONTROL_AWB_MODE_OFF ? mCameraWhiteBalanceNotAWB : RGB2ColorTemperature(mRggbChannelVector);
            }
        }
        YMFLog.info(this, "[CCapture]", "getCameraWhiteBalance: " + temperature);
        return temperature;
    }

    @Override
    public int getCaptureFps() {
        return mDesiredFps;
    }

    @Override
    public float getCurrentZoom() {
        // -1 signals a closed camera. Otherwise the last zoom value set or resumed is returned,
        // even if it was outside [1, maxZoom].
        return mCamera == null ? -1.0F : mResumeZoomValue;
    }

    @Override
    public int getDisplayOrientation() {
        return mDisplayOrientation;
    }

    @Override
    public int getFlash() {
        return mFlash;
    }

    @Override
    public float getMaxZoom() {
        return maxZoom;
    }

    /**
     * Returns the stored size, which holds the requested size until startYuvCaptureSession
     * replaces it with the chosen size in display orientation.
     */
    @Override
    public com.yy.mediaframework.camera.util.Size getPreviewSize() {
        return new com.yy.mediaframework.camera.util.Size(mPreviewWidth, mPreviewHeight);
    }

    @Override
    public ConcurrentHashMap<Long, YYSeiData> getPtsSeiMap() {
        if (mCameraPreviewCallbackHost != null) {
            return mCameraPreviewCallbackHost.getPtsSeiMap();
        }
        return null;
    }

    @Override
    public int getRotation() {
        return mDisplayRotate;
    }

    @Override
    public Queue<YYSeiData> getYYSeiQueue() {
        if (mCameraPreviewCallbackHost != null) {
            return mCameraPreviewCallbackHost.getYYSeiQueue();
        }
        return null;
    }

    @Override
    public boolean isAutoFocusOn() {
        return mAutoFocus;
    }

    @Override
    public boolean isCameraAutoFocusFaceModeSupported() {
        return mFaceDetectSupport;
    }

    @Override
    public boolean isCameraFocusAndExposureModeLocked() {
        return mFocusAndExposureModeLocked.get();
    }

    @Override
    public boolean isCameraManualExposurePositionSupported() {
        return mAESupported;
    }

    @Override
    public boolean isCameraManualFocusPositionSupported() {
        return mAFSupported;
    }

    @Override
    public boolean isCameraOpened() {
        return mCamera != null;
    }

    /**
     * True when any listed range contains fps, for example 25 within [24,30]. It is always false
     * before prepareCameraInfo has read the ranges or when fps is not positive.
     */
    @Override
    public boolean isFpsSupported(int fps) {
        boolean result = false;
        if (supportFpsRangeFeature && mFpsRanges != null && fps > 0) {
            for (Range<Integer> range : mFpsRanges) {
                int upperValue = (range.getUpper());
                int lowerValue = (range.getLower());
                if (upperValue >= fps && fps >= lowerValue) {
                    result = true;
                    YMFLog.info(this, "[CCapture]", "Support desired FPS: " + fps);
                    break;
                }
            }
            if (!result) {
                YMFLog.error(this, "[CCapture]", "Not support desired FPS: " + fps);
            }
        }

        return result;
    }

    /**
     * Checks against mPreviewSizes of the camera last prepared; the facing and framerate arguments
     * are not consulted. The request is swapped to landscape form and the first size at least as
     * large in its exact ratio is taken. True only when that size equals the request exactly, so
     * 720x1280 needs the first qualifying 16:9 size to be 1280x720.
     */
    @Override
    public boolean isResSupported(int facing, int width, int height, double framerate) {
        int previewWidth = width;
        int previewHeight = height;
        if (previewWidth < previewHeight) {
            int b = previewWidth;
            previewWidth = previewHeight;
            previewHeight = b;

        }
        final AspectRatio preferredAspectRatio = AspectRatio.of(previewWidth, previewHeight);
        Set<AspectRatio> ratios = mPreviewSizes.ratios();
        com.yy.mediaframework.camera.util.Size chosenSize = new com.yy.mediaframework.camera.util.Size(0, 0);
        if (ratios != null && ratios.contains(preferredAspectRatio)) {
            YMFLog.info(this, "[CCapture]", "mPreviewSizes ratios contains:(x:" + preferredAspectRatio.getX()
                    + " y:" + preferredAspectRatio.getY() + " ratio:" + preferredAspectRatio.toFloat() + ")");
            Set<com.yy.mediaframework.camera.util.Size> sizes = mPreviewSizes.sizes(preferredAspectRatio);
            for (com.yy.mediaframework.camera.util.Size size : sizes) {
                if (size.getWidth() < previewWidth || size.getHeight() < previewHeight) {
                    continue;
                }
                chosenSize = size;
                break;
            }
        }
        if (!((chosenSize.getWidth() == previewWidth && chosenSize.getHeight() == previewHeight)
                || (chosenSize.getWidth() == previewHeight && chosenSize.getHeight() == previewWidth))) {
            return false;
        }

        YMFLog.info(this, "[CCapture]", "found supported resolution: " + chosenSize.getWidth() + "x" + chosenSize.getHeight());

        return true;
    }

    /**
     * Return codes here and in the two lock checks below: 0 supported, -1 camera not open, -2 not
     * supported by this camera.
     */
    @Override
    public int isSupportAWBLock() {
        if (mCamera == null) {
            YMFLog.error(this, "[CCapture]", "isSupportAWBLock: camera NOT open");
            return -1;
        }
        if (!mAWBLockSupported) {
            return -2;
        }
        return 0;
    }

    @Override
    public int isSupportExposureLock() {
        if (mCamera == null) {
            YMFLog.error(this, "[CCapture]", "isSupportFocusLock: camera NOT open");
            return -1;
        }
        if (!mAESupported || !mAELockSupported) {
            return -2;
        }
        return 0;
    }

    @Override
    public int isSupportFocusLock() {
        if (mCamera == null) {
            YMFLog.error(this, "[CCapture]", "isSupportFocusLock: camera NOT open");
            return -1;
        }
        if (!mAFSupported) {
            YMFLog.error(this, "[CCapture]", "isSupportFocusLock: NOT support for this camera");
            return -2;
        }
        return 0;
    }

    @Override
    public boolean isTorchSupported() {
        return this.mFlashSupported;
    }

    /**
     * The validators share codes: 0 valid, -1 camera not open, -2 capability missing, -3 value out
     * of range. Compensation must be a fraction in [0,1].
     */
    @Override
    public int isValidExposureCompensation(float value) {
        if (mCamera == null) {
            YMFLog.error(this, "[CCapture]", "isValidExposureCompensation: camera NOT open");
            return -1;
        }
        if (mAECompensationRange == null || mAECompensationRange.getUpper() == 0 || mAECompensationRange.getLower() == 0) {
            YMFLog.error(this, "[CCapture]", "isValidExposureCompensation: mAECompensationRange error");
            return -2;
        }
        if (value > 1.0f || value < 0.0f) {
            YMFLog.error(this, "[CCapture]", "isValidExposureCompensation: desired compensation out of range");
            return -3;
        }

        return 0;
    }

    @Override
    public int isValidExposureDuration(float value) {
        if (mCamera == null) {
            YMFLog.error(this, "[CCapture]", "isValidExposureDuration: camera NOT open");
            return -1;
        }
        if (mExposureTimeRange == null) {
            YMFLog.error(this, "[CCapture]", "isValidExposureDuration: mExposureTimeRange is null");
            return -2;
        }
        // Seconds are converted to nanoseconds before the comparison: 0.01 s becomes 10,000,000
        // ns, checked against mExposureTimeRange.
        long duration = (long) (value * 1000000000.0f);
        if (duration < mExposureTimeRange.getLower() || duration > mExposureTimeRange.getUpper()) {
            YMFLog.error(this, "[CCapture]", "isValidExposureDuration: desired exposure duration out of range"
                    + ", range: " + mExposureTimeRange.getLower() / 1000000000.0f + " ~ " + mExposureTimeRange.getUpper() / 1000000000.0f);
            return -3;
        }

        return 0;
    }

    @Override
    public int isValidExposureISO(float value) {
        if (mCamera == null) {
            YMFLog.error(this, "[CCapture]", "isValidExposureISO: camera NOT open");
            return -1;
        }
        if (mExposureISORange == null) {
            YMFLog.error(this, "[CCapture]", "isValidExposureISO: mExposureISORange is null");
            return -2;
        }
        // ISO is truncated toward zero before the range check, so 99.9 is checked as 99.
        int iso = (int) value;
        if (iso < mExposureISORange.getLower() || iso > mExposureISORange.getUpper()) {
            YMFLog.error(this, "[CCapture]", "isValidExposureISO: desired exposure ISO out of range"
                    + ", range: " + mExposureISORange.getLower() + " ~ " + mExposureISORange.getUpper());
            return -3;
        }

        return 0;
    }

    @Override
    public int isValidLensPosition(float value) {
        if (mCamera == null) {
            YMFLog.error(this, "[CCapture]", "isValidLensPosition: camera NOT open");
            return -1;
        }
        if (!mAFSupported || minFocusDistance <= 0.0f) {
            YMFLog.error(this, "[CCapture]", "isValidLensPosition: the camera NOT support setCameraLensPosition");
            return -2;
        }

        if (value > 1.0f || value < 0.0f) {
            YMFLog.error(this, "[CCapture]", "isValidLensPosition: the desired lensPosition out of range");
            return -3;
        }
        return 0;
    }

    @Override
    public int isValidWhiteBalance(float value) {
        if (mCamera == null) {
            YMFLog.error(this, "[CCapture]", "isValidWhiteBalance: camera NOT open");
            return -1;
        }
        if (!mManualWhiteBalanceSupported) {
            YMFLog.error(this, "[CCapture]", "isValidWhiteBalance: the camera NOT support setCameraWhiteBalance");
            return -2;
        }

        // Only negative temperatures are rejected; there is no upper bound here.
        if (value < 0.0f) {
            YMFLog.error(this, "[CCapture]", "isValidWhiteBalance: the desired whiteBalance is out of range");
            return -3;
        }
        return 0;
    }

    @Override
    public boolean isZoomSupport() {
        return mZoomSupported;
    }

    /**
     * Frames are ignored until onOpened sets mCameraOpened. The image is closed after forwarding,
     * which is required with maxImages 1 for the next image to arrive. The width and height passed
     * on are the image's full size, while the bytes cover its crop.
     */
    @Override
    public void onImageAvailable(ImageReader reader) {
        if (mCameraOpened && reader != null) {
            Image image = reader.acquireNextImage();
            if (image == null) {
                YMFLog.error(this, "[CCapture]", "onImageAvailable acquireLatestImage null");
                return;
            }
            byte[] data = getDataFromImage(image);
            if (data != null) {
                mCameraPreviewCallbackHost
                        .onPreviewFrameAvailable(mImageFormat, data, image.getWidth(), image.getHeight());
            }
            image.close();
        }
    }

    /**
     * Returns -1 only when no usable camera is found. The open itself completes asynchronously, so
     * 0 does not mean the device opened. Manual exposure state and the lock flag are reset, but
     * the zoom value is kept.
     */
    @Override
    public int openCamera() {
        YMFLog.info(this, "[CCapture]", "openCamera...");
        if (!chooseCameraIdByFacing()) {
            YMFLog.error(this, "[CCapture]", "chooseCameraIdByFacing not found");
            return -1;
        }
        prepareCameraInfo();
        startOpenCamera();
        mFocusAndExposureModeLocked.set(false);
        mExposureCompensation = 0.5f;
        mCameraExposureCompensation = 0;
        mCameraExposureDurationNotAE = 0;
        mCameraExposureISONotAE = 0;

        return 0;
    }

    @Override
    public void registerFrameCallback(IYMFPreviewFrameCallback callback) {
        if (mCameraPreviewCallbackHost != null) {
            mCameraPreviewCallbackHost.registerCallback(callback);
        }
    }

    /**
     * Resets zoom, lock and manual exposure state, and clears the frame callbacks and frame rate
     * statistics in the host. It does not touch an open camera.
     */
    @Override
    public void reset() {
        YMFLog.info(this, "[CCapture]", "reset.");
        mResumeZoomValue = 1.0f;
        mFocusAndExposureModeLocked.set(false);
        mExposureCompensation = 0.5f;
        mCameraExposureCompensation = 0;
        mCameraExposureDurationNotAE = 0;
        mCameraExposureISONotAE = 0;
        mCameraPreviewCallbackHost.reset();
    }

    /**
     * Stops first so the permit and old device are released, then repeats the open sequence for
     * the current facing. It returns true whenever a camera was chosen, even before the
     * asynchronous open succeeds.
     */
    @Override
    public boolean restartCamera() {
        stopCamera();
        YMFLog.info(this, "[CCapture]", "restartCamera...");
        if (!chooseCameraIdByFacing()) {
            YMFLog.error(this, "[CCapture]", "chooseCameraIdByFacing not found");
            return false;
        }
        if (mCameraCharacteristics != null) {
            prepareCameraInfo();
            startOpenCamera();
            mFocusAndExposureModeLocked.set(false);
            mExposureCompensation = 0.5f;
            mCameraExposureCompensation = 0;
            mCameraExposureDurationNotAE = 0;
            mCameraExposureISONotAE = 0;
        }

        return true;
    }

    @Override
    public void resumeZoomValue(float value) {
        mResumeZoomValue = value;
    }

    /**
     * On failure to resubmit, the flag is reverted so it matches the request the camera is still
     * running. updateAutoFocus may also clear it when the camera lists no AF modes.
     */
    @Override
    public void setAutoFocus(boolean autoFocus) {
        if (mAutoFocus == autoFocus) {
            return;
        }
        mAutoFocus = autoFocus;
        YMFLog.info(this, "[CCapture]", "AutoFocus:" + (mAutoFocus ? "ON" : "OFF"));
        if (mPreviewRequestBuilder != null) {
            synchronized (mCamera2Lock) {
                updateAutoFocus();
                if (mCaptureSession != null) {
                    try {
                        mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mHandler.get());
                    } catch (Exception e) {
                        YMFLog.error(this, "[CCapture]", "set AutoFocus failed," + e.getMessage());
                        mAutoFocus = !mAutoFocus;
                    }
                }
            }
        }
    }

    /**
     * AWB is forced to auto before locking, because the lock holds the auto white balance result.
     * It always returns 0, and without a session the change waits in the builder.
     */
    @Override
    public int setCameraAWBLocked(boolean awbLocked) {
        YMFLog.info(this, "[CCapture]", "setCameraAWBLocked:" + (awbLocked ? "ON" : "OFF"));
        if (mCamera != null) {
            synchronized (mCamera2Lock) {
                if (mPreviewRequestBuilder != null) {
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE,
                            CaptureRequest.CONTROL_AWB_MODE_AUTO);
                    if (awbLocked) {
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, true);
                    } else {
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, false);
                    }
                    if (mCaptureSession != null) {
                        try {
                            mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mHandler.get());
                        } catch (Exception e) {
                            YMFLog.error(this, "[CCapture]", "setCameraAWBLocked failed," + e.getMessage());
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Only a change of state sends a request. Enabling attaches mFaceFocusCallback to the
     * repeating request and disabling removes it. On a failure the flag is cleared and -1 is
     * returned; without an open camera or face support it returns 0 and does nothing.
     */
    @Override
    public int setCameraAutoFocusFaceMode(boolean enable) {
        mFocusAndExposureModeLocked.set(false);
        if (mCamera != null) {
            try {
                if (isCameraAutoFocusFaceModeSupported()) {
                    YMFLog.error(this, "[CCapture]", "setCameraAutoFocusFaceMode:" + enable);
                    synchronized (mCamera2Lock) {
                        if (mPreviewRequestBuilder == null || mCaptureSession == null) {
                            return 0;
                        }
                        if (!enable && mFaceFocusEnable) {
                            mPreviewRequestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE,
                                    CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF);
                            mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mHandler.get());
                            mFaceFocusEnable = false;
                        } else if (enable && !mFaceFocusEnable) {
                            mPreviewRequestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE,
                                    CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE);
                            mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), mFaceFocusCallback, mHandler.get());
                            mFaceFocusEnable = true;
                        }
                    }
                }
            } catch (Exception e) {
                YMFLog.error(this, "[CCapture]", "setCameraAutoFocusFaceMode," + e);
                mFaceFocusEnable = false;
                return -1;
            }
        }
        return 0;
    }

    /**
     * The value is parsed before any check, and a parse failure is not caught here, so it
     * propagates to the caller. Each supported key only edits the builder, and the request is
     * resubmitted afterwards even for unknown keys. tonemap_mode is accepted only as 1 or 2. The
     * return value is always 0.
     */
    @Override
    public int setCameraConfigParam(String key, String value) {
        int ret = 0;
        switch (key) {
            case "stabilization_mode":
                int stabilization_mode = Integer.parseInt(value);
                YMFLog.info(this, "[CCapture]", "set stabilization_mode: " + value);
                if (mCameraVideoStabilizationModes != null && mCameraVideoStabilizationModes.length > 0 && mPreviewRequestBuilder != null) {
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, stabilization_mode);
                } else {
                    YMFLog.warn(this, "[CCapture]", "not support!");
                }
                break;

            case "optical-stabilization":
                int optical_stabilization_mode = Integer.parseInt(value);
                YMFLog.info(this, "[CCapture]", "set optical-stabilization " + value);
                if (mCameraOpticalStabilizationModes != null && mCameraOpticalStabilizationModes.length > 0 && mPreviewRequestBuilder != null) {
                    mPreviewRequestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, optical_stabilization_mode);
                } else {
                    YMFLog.warn(this, "[CCapture]", "not support!");
                }
                break;
            case "tonemap_mode":
                int tonemap_mode = Integer.parseInt(value);
                YMFLog.info(this, "[CCapture]", "set tonemap_mode: " + value);
                if (tonemap_mode > 0 && tonemap_mode <= 2 && mCameraToneMapModes != null && mCameraToneMapModes.length > 0) {
                    if (mPreviewRequestBuilder != null) {
                        mPreviewRequestBuilder.set(CaptureRequest.TONEMAP_MODE, tonemap_mode);
                    }
                } else {
                    YMFLog.warn(this, "[CCapture]", "not support!");
                }
                break;
            case "noise_reduction_mode":
                int nr_mode = Integer.parseInt(value);
                YMFLog.info(this, "[CCapture]", "set noise_reduction_mode: " + value);
                if (mCameraNoiseReductionModes != null && mCameraNoiseReductionModes.length > 0 && mPreviewRequestBuilder != null) {
                    mPreviewRequestBuilder.set(CaptureRequest.NOISE_REDUCTION_MODE, nr_mode);
                } else {
                    YMFLog.warn(this, "[CCapture]", "not support!");
                }
                break;
            case "tonemap_present_curve":
                int tonemap_preset = Integer.parseInt(value);
                YMFLog.info(this, "[CCapture]", "set tonemap_present_curve: " + value);
                if (mCameraToneMapModes != null && mCameraToneMapModes.length > 0) {
                    if (mPreviewRequestBuilder != null) {
                        mPreviewRequestBuilder.set(CaptureRequest.TONEMAP_PRESET_CURVE, tonemap_preset);
                    }
                } else {
                    YMFLog.warn(this, "[CCapture]", "not support!");
                }
                break;
            case "tonemap_gamma":
                float gamma = Float.parseFloat(value);
                YMFLog.info(this, "[CCapture]", "set tonemap_gamma: " + value);
                if (mCameraToneMapModes != null && mCameraToneMapModes.length > 0) {
                    if (mPreviewRequestBuilder != null) {
                        mPreviewRequestBuilder.set(CaptureRequest.TONEMAP_GAMMA, gamma);
                    }
                } else {
                    YMFLog.warn(this, "[CCapture]", "not support!");
                }
                break;
            case "scene_mode":
                int scene_mode = Integer.parseInt(value);
                if (mCameraSceneMode != null && mCameraSceneMode.length > 0 && mPreviewRequestBuilder != null) {
                    YMFLog.info(this, "[CCapture]", "set scene_mode: " + value);
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_SCENE_MODE, scene_mode);
                } else {
                    YMFLog.warn(this, "[CCapture]", "not support!");
                }
                break;
            case "edge_mode":
                int edge_mode = Integer.parseInt(value);
                YMFLog.info(this, "[CCapture]", "set edge_mode: " + value);
                if (mEdgeMode != null && mEdgeMode.length > 0 && mPreviewRequestBuilder != null) {
                    mPreviewRequestBuilder.set(CaptureRequest.EDGE_MODE, edge_mode);
                } else {
                    YMFLog.warn(this, "[CCapture]", "not support!");
                }
                break;
            case "shading_mode":
                int shading_mode = Integer.parseInt(value);
                YMFLog.info(this, "[CCapture]", "set shading_mode: " + value);
                if (mShadingMode != null && mShadingMode.length > 0 && mPreviewRequestBuilder != null) {
                    mPreviewRequestBuilder.set(CaptureRequest.SHADING_MODE, shading_mode);
                } else {
                    YMFLog.warn(this, "[CCapture]", "not support!");
                }
                break;
            case "effect_mode":
                int effect_mode = Integer.parseInt(value);
                if (mEffectMode != null && mEffectMode.length > 0 && mPreviewRequestBuilder != null) {
                    YMFLog.info(this, "[CCapture]", "set effect_mode: " + value);
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_EFFECT_MODE, effect_mode);
                } else {
                    YMFLog.warn(this, "[CCapture]", "not support!");
                }
                break;
            default:
                YMFLog.info(this, "[CCapture]", "unsupported params:" + key);
                break;
        }
        if (mCaptureSession != null && mPreviewRequestBuilder != null) {
            try {
                mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mHandler.get());
            } catch (Exception e) {
                YMFLog.error(this, "[CCapture]", "setCameraConfigParam," + e.getMessage());
            }
        }
        return ret;
    }

    /**
     * Maps the fraction linearly onto the compensation range: [-12,12] with 0.75 gives
     * (int)(-12+18) = 6. Both stored values change only after the request is accepted. A missing
     * range throws inside the try, so it is logged, and 0 is still returned.
     */
    @Override
    public int setCameraExposureCompensation(float value) {
        try {
            synchronized (mCamera2Lock) {
                int min = mAECompensationRange.getLower();
                int max = mAECompensationRange.getUpper();
                YMFLog.info(this, "[CCapture]", "ExposureCompensation," + min + ":" + max);
                int expValue = (int) (min + (max - min) * value);
                if (mPreviewRequestBuilder != null && mCaptureSession != null) {
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.CONTROL_AE_MODE_ON);
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, expValue);
                    mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mHandler.get());
                    mCameraExposureCompensation = expValue;
                    mExposureCompensation = value;
                    YMFLog.info(this, "[CCapture]", "setCameraExposureCompensation," + mCameraExposureCompensation);
                }
            }
        } catch (Exception e) {
            YMFLog.error(this, "[CCapture]", "setCameraExposureCompensation," + e.toString());
        }
        return 0;
    }

    /**
     * Turning AE off also stops automatic ISO, so an ISO is sent along with the duration. With AE
     * already off this is the manual ISO if one is set; otherwise it is the last sampled ISO. From
     * AE on with sampled ISO 400, 0.02 s sends 20,000,000 ns at ISO 400 and remembers 400 as the
     * manual ISO.
     */
    @Override
    public int setCameraExposureDuration(float value) {
        try {
            synchronized (mCamera2Lock) {
                if (mPreviewRequestBuilder != null && mCaptureSession != null) {
                    int iso = 0;
                    Integer ae_mode = mPreviewRequestBuilder.get(CaptureRequest.CONTROL_AE_MODE);
                    if (ae_mode != null) {
                        iso = ae_mode == CaptureRequest.CONTROL_AE_MODE_OFF
                                ? (mCameraExposureISONotAE == 0 ? mCameraExposureISO : mCameraExposureISONotAE)
                                : mCameraExposureISO;
                    }
                    long duration = (long) (value * 1000000000.0f);
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.CONTROL_AE_MODE_OFF);
                    mPreviewRequestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, duration);
                    mPreviewRequestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, iso);
                    mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mHandler.get());
                    mCameraExposureDurationNotAE = duration;
                    if (mCameraExposureISONotAE == 0) {
                        mCameraExposureISONotAE = iso;
                    }
                    YMFLog.info(this, "[CCapture]", "setCameraExposureDuration: " + value);
                }
            }
        } catch (Exception e) {
            YMFLog.error(this, "[CCapture]", "setCameraExposureDuration," + e.toString());
        }
        return 0;
    }

    /**
     * Mirror of setCameraExposureDuration: a duration is sent with the ISO, taken from the manual
     * value once set and from the last sampled value otherwise. The first manual ISO also fixes
     * the manual duration.
     */
    @Override
    public int setCameraExposureISO(float value) {
        try {
            synchronized (mCamera2Lock) {
                if (mPreviewRequestBuilder != null && mCaptureSession != null) {
                    long duration = 0;
                    Integer ae_mode = mPreviewRequestBuilder.get(CaptureRequest.CONTROL_AE_MODE);
                    if (ae_mode != null) {
                        duration = ae_mode == CaptureRequest.CONTROL_AE_MODE_OFF
                                ? (mCameraExposureDurationNotAE == 0 ? mCameraExposureDuration : mCameraExposureDurationNotAE)
                                : mCameraExposureDuration;
                    }
                    int iso = (int) value;
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.CONTROL_AE_MODE_OFF);
                    mPreviewRequestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, iso);
                    mPreviewRequestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, duration);
                    mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mHandler.get());
                    mCameraExposureISONotAE = iso;
                    if (mCameraExposureDurationNotAE == 0) {
                        mCameraExposureDurationNotAE = duration;
                    }
                    YMFLog.info(this, "[CCapture]", "setCameraExposureISO: " + value);
                }
            }
        } catch (Exception e) {
            YMFLog.error(this, "[CCapture]", "setCameraExposureISO," + e.toString());
        }
        return 0;
    }

    /**
     * AE is forced on because the lock only holds the result of auto exposure. This undoes any
     * manual duration or ISO mode.
     */
    @Override
    public int setCameraExposureLocked(boolean aeLocked) {
        YMFLog.info(this, "[CCapture]", "setCameraExposureLocked:" + (aeLocked ? "ON" : "OFF"));
        if (mCamera != null) {
            synchronized (mCamera2Lock) {
                if (mPreviewRequestBuilder != null) {
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.CONTROL_AE_MODE_ON);
                    if (aeLocked) {
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, true);
                    } else {
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);
                    }
                    if (mCaptureSession != null) {
                        try {
                            mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mHandler.get());
                        } catch (Exception e) {
                            YMFLog.error(this, "[CCapture]", "setCameraExposureLocked failed," + e.getMessage());
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Clears the lock flag, meters at the rounded view coordinates and, on success, reports
     * mMeteringArea, the view-space square filled by calcTapAreaForCamera2. Callback exceptions
     * are logged and do not change the result.
     */
    @Override
    public int setCameraExposurePosition(float x, float y) {
        mFocusAndExposureModeLocked.set(false);
        int result = setTapMetering(Math.round(x), Math.round(y));
        if (result == 0 && mCameraCallback != null && mCameraCallback.get() != null) {
            CameraCallback callback = mCameraCallback.get();
            if (callback != null) {
                try {
                    callback.onCameraExposureAreaChanged(mMeteringArea);
                } catch (Exception e) {
                    YMFLog.error(this, "[CCapture]", "setCameraFocusPosition exception:" + e.toString());
                }
            }
        }
        return result;
    }

    /**
     * Only stores the index. The new facing takes effect the next time a camera is chosen in
     * openCamera or restartCamera.
     */
    @Override
    public void setCameraFacing(int cameraFacing) {
        if (mFacing == cameraFacing) {
            return;
        }

        mFacing = cameraFacing;
        YMFLog.info(this, "[CCapture]", "setCameraFacing:" + cameraFacing);
    }

    /**
     * Locking switches AF to AUTO without a trigger, which holds the current focus, and locks AE
     * and AWB on their auto results. Unlocking returns to continuous video AF and clears both
     * locks. The flag follows the request only when it was accepted.
     */
    @Override
    public int setCameraFocusAndExposureModeLocked(boolean lock) {
        if (mCamera != null) {
            try {
                synchronized (mCamera2Lock) {
                    if (mPreviewRequestBuilder == null || mCaptureSession == null) {
                        return 0;
                    }
                    if (lock) {
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);

                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, true);
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, true);

                        mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mHandler.get());

                        mFocusAndExposureModeLocked.set(true);
                    } else {
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE,
                                CaptureRequest.CONTROL_AWB_MODE_AUTO);
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                                CaptureRequest.CONTROL_AE_MODE_ON);
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);

                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, false);

                        mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mHandler.get());
                        mFocusAndExposureModeLocked.set(false);
                    }
                }
                YMFLog.info(this, "[CCapture]", "setCameraFocusAndExposureModeLocked," + lock);
            } catch (Exception e) {
                YMFLog.error(this, "[CCapture]", "setCameraAutoFocusFaceMode," + e.toString());
            }
        }
        return 0;
    }

    /**
     * true sets AF mode AUTO, which stops continuous refocusing; false returns to continuous video
     * AF. It always returns 0.
     */
    @Override
    public int setCameraFocusLocked(boolean aeLocked) {
        YMFLog.info(this, "[CCapture]", "setCameraFocusLocked:" + (aeLocked ? "ON" : "OFF"));
        if (mCamera != null) {
            synchronized (mCamera2Lock) {
                if (mPreviewRequestBuilder != null) {
                    if (aeLocked) {
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                    } else {
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                    }
                    if (mCaptureSession != null) {
                        try {
                            mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mHandler.get());
                        } catch (Exception e) {
                            YMFLog.error(this, "[CCapture]", "setCameraFocusLocked failed," + e.getMessage());
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Focuses at the rounded view coordinates and, on success, reports mFocusArea, the view-space
     * square filled by calcTapAreaForCamera2.
     */
    @Override
    public int setCameraFocusPosition(float x, float y) {
        int result = setTapFocus(Math.round(x), Math.round(y));
        if (result == 0 && mCameraCallback != null && mCameraCallback.get() != null) {
            CameraCallback callback = this.mCameraCallback.get();
            if (callback != null) {
                try {
                    callback.onCameraFocusAreaChanged(mFocusArea);
                } catch (Exception e) {
                    YMFLog.error(this, "[CCapture]", "setCameraFocusPosition exception:" + e.toString());
                }
            }
        }
        return result;
    }

    /**
     * Turns AF off and sets the focus distance to minFocusDistance times the normalized value:
     * minimum 10 and value 0.5 give 5. The normalized value is kept for getCameraLensPosition.
     */
    @Override
    public int setCameraLensPosition(float value) {
        try {
            synchronized (mCamera2Lock) {
                if (mPreviewRequestBuilder != null && mCaptureSession != null) {
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                            CaptureRequest.CONTROL_AF_MODE_OFF);
                    mPreviewRequestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, minFocusDistance * value);
                    mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mHandler.get());
                    mCameraLensPositionNotAF = value;

                    YMFLog.info(this, "[CCapture]", "setCameraLensPosition: " + value);
                }
            }
        } catch (Exception e) {
            YMFLog.error(this, "[CCapture]", "setCameraLensPosition failed, " + e.toString());
        }
        return 0;
    }

    @Override
    public void setCameraResMode(CameraConstants.CameraResolutionMode mode) {
        mCameraResMode = mode;
    }

    @Override
    public void setCameraStateCallback(CameraCallback callback) {
        YMFLog.info(this, "[CCapture]", " setCameraStateCallback:" + callback);
        mCameraCallback = new WeakReference<>(callback);
    }

    /**
     * Maps the boolean onto the flash codes used by updateFlash. It returns true even when
     * setFlash ignored the request because flash is unsupported.
     */
    @Override
    public boolean setCameraTorchOn(boolean torch) {
        if (torch) {
            setFlash(2);
        } else {
            setFlash(0);
        }

        return true;
    }

    /**
     * AWB is turned off and the color correction gains are computed from the Kelvin value. The
     * transform is created once only when none has been sampled; otherwise the last transform from
     * mPreviewCaptureCallback is reused.
     */
    @Override
    public int setCameraWhiteBalance(float value) {
        try {
            synchronized (mCamera2Lock) {
                if (mPreviewRequestBuilder != null && mCaptureSession != null) {
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE,
                            CaptureRequest.CONTROL_AWB_MODE_OFF);
                    mPreviewRequestBuilder.set(CaptureRequest.COLOR_CORRECTION_MODE, CaptureRequest.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);

                    mPreviewRequestBuilder.set(CaptureRequest.COLOR_CORRECTION_GAINS, colorTemperature2RGB(value));
                    if (mColorSpaceTransform == null) {
                        mColorSpaceTransform = new ColorSpaceTransform(new int[]{1, 1, 0, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 0, 1, 1, 1});
                    }

                    mPreviewRequestBuilder.set(CaptureRequest.COLOR_CORRECTION_TRANSFORM, mColorSpaceTransform);
                    mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mHandler.get());
                    mCameraWhiteBalanceNotAWB = value;

                    YMFLog.info(this, "[CCapture]", "setCameraWhiteBalance: " + value);
                }
            }
        } catch (Exception e) {
            YMFLog.error(this, "[CCapture]", "setCameraWhiteBalance failed, " + e.toString());
        }
        return 0;
    }

    /**
     * Also sets the host's target rate for frame skipping. The camera's FPS range changes only
     * when updateVideoPreviewRequest next runs on session configuration.
     */
    @Override
    public void setCaptureFps(int desiredFps) {
        YMFLog.info(this, "[CCapture]", "setCaptureTargetFps:" + desiredFps);
        mDesiredFps = desiredFps;
        mCameraPreviewCallbackHost.setTargetFps(desiredFps);
    }

    /**
     * Replaces the latch under mCamera2Lock so it cannot change while notifyCountDownLock is
     * counting down.
     */
    @Override
    public void setCountDownLatchLock(CountDownLatch argBarrierRef) {
        synchronized (mCamera2Lock) {
            barrierRef = argBarrierRef;
        }
    }

    /**
     * Only stored. It takes effect when a capture session next starts and calls
     * calcDisplayOrientation.
     */
    @Override
    public void setDisplayOrientation(int orientation) {
        YMFLog.info(this, "[CCapture]", "setDisplayOrientation:" + orientation);
        this.mDisplayOrientation = orientation;
    }

    @Override
    public void setEnablePCCameraToolMode(boolean enable) {
        mEnablePCCameraToolMode = enable;
    }

    /**
     * Does nothing when the value is unchanged or flash is unsupported. If the resubmit fails, the
     * previous value is restored so mFlash matches the running request.
     */
    @Override
    public void setFlash(int flash) {
        if (mFlash == flash || !mFlashSupported) {
            YMFLog.info(this, "[CCapture]", "setFlash not support" + this.mFlashSupported);
            return;
        }

        int tmpFlash = mFlash;
        mFlash = flash;
        YMFLog.info(this, "[CCapture]", "setFlash:" + mFlash);
        if (mPreviewRequestBuilder != null) {
            synchronized (mCamera2Lock) {
                updateFlash();
                if (mCaptureSession != null) {
                    try {
                        mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mHandler.get());
                    } catch (Exception e) {
                        mFlash = tmpFlash;
                    }
                }
            }
        }
    }

    /**
     * Closes the current session so the old size stops. A new session with the new size is created
     * only by a later start*CaptureSession call or by reopening.
     */
    @Override
    public void setPreviewSize(com.yy.mediaframework.camera.util.Size size) {
        if (size != null) {
            mPreviewWidth = size.getWidth();
            mPreviewHeight = size.getHeight();
            YMFLog.info(this, "[CCapture]", "setPreviewSize mPreviewWidth:" + mPreviewWidth + " mPreviewHeight:" + mPreviewHeight);
            if (mCaptureSession != null) {
                mCaptureSession.close();
                mCaptureSession = null;
            }
        }
    }

    /**
     * The rotation is derived in calcDisplayOrientation, so this setter ignores its argument.
     */
    @Override
    public void setRotation(int i) {
    }

    /**
     * Null or missing surfaces clear the reference. In surface mode the session starts
     * immediately, but startSurfaceCaptureSession returns false when the camera is not open yet,
     * so the textures must be set after the device opens.
     */
    @Override
    public void setSurfaceTextureToCamera(CameraSurfaceTexture session) {
        if (session == null || session.surfaces == null) {
            mCameraPreviewSurfaceTextures = null;
            return;
        }
        YMFLog.info(this, "[CCapture]", "setPreviewSurfaceTexture:" + Arrays.toString(session.surfaces));
        mCameraPreviewSurfaceTextures = new WeakReference<>(session.surfaces);
        if (!UploadStreamStateParams.mYuvTextureMode) {
            startSurfaceCaptureSession();
        }
    }

    @Override
    public void setSurfaceViewSize(int width, int height) {
        YMFLog.info(this, "[CCapture]", "setSurfaceViewSize width:" + width + " height:" + height);
        // Unchanged sizes return early to avoid rebuilding the transformer.
        if (mSurfaceViewWidth == width && mSurfaceViewHeight == height) {
            return;
        }
        mSurfaceViewWidth = width;
        mSurfaceViewHeight = height;
        updateTransFormer();
    }

    /**
     * The tap square is a fifth of the preview width, 216 for a 1080-wide view. Face detection is
     * switched off so face rectangles do not override the tap. AF AUTO is installed in the
     * repeating request first, and the region with TRIGGER_START is sent as a one-shot capture.
     * The builder keeps TRIGGER_START until mAutoFocusCallback resets it. It returns 0 when no
     * builder exists.
     */
    public int setTapFocus(float x, float y) {
        int finalX = (int) x;
        int finalY = (int) y;
        YMFLog.info(this, "[CCapture]", "setTapFocus surfaceW:" + mSurfaceViewWidth + " surfaceH:" + mSurfaceViewHeight
                + " x:" + finalX + " y:" + finalY);
        if (mPreviewRequestBuilder != null) {
            updateTransFormer();
            if (mPreviewRect == null || mPreviewRect.width() == 0 || mPreviewRect.height() == 0) {
                YMFLog.error(this, "[CCapture]", "setTapFocus failed, mPreviewRect error");
                return -1;
            }
            Rect focusArea = calcTapAreaForCamera2(finalX, finalY, mPreviewRect.width() / 5, mFocusArea);
            if (focusArea == null) {
                YMFLog.error(this, "[CCapture]", "setTapFocus failed, calcTapAreaForCamera2 error");
                return -1;
            }

            if (mFaceFocusEnable) {
                mPreviewRequestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE,
                        CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF);
                mFaceFocusEnable = false;
            }
            mPreviewRequestBuilder.set(
                    CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_AUTO);
            if (mCaptureSession != null) {
                try {
                    mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(),
                            null, mHandler.get());
                } catch (Exception e) {
                    YMFLog.error(this, "[CCapture]", "setRepeatingRequest failed, " + e.getMessage());
                }
            }
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS,
                    new MeteringRectangle[]{new MeteringRectangle(focusArea, 1000)});
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);

            if (mCaptureSession != null) {
                try {
                    mCaptureSession.capture(mPreviewRequestBuilder.build(), mAutoFocusCallback, mHandler.get());
                } catch (Exception e) {
                    YMFLog.error(this, "[CCapture]", "setRepeatingRequest failed, " + e.getMessage());
                }
            }
        }
        return 0;
    }

    /**
     * Same tap square as setTapFocus, but the AE region goes straight into the repeating request
     * with weight 800. No trigger is needed because AE keeps metering that region continuously.
     */
    public int setTapMetering(float x, float y) {
        int finalX = (int) x;
        int finalY = (int) y;
        YMFLog.info(this, "[CCapture]", "setTapMetering surfaceW:" + mSurfaceViewWidth + " surfaceH:" + mSurfaceViewHeight
                + " x:" + finalX + " y:" + finalY);
        if (mPreviewRequestBuilder != null) {
            updateTransFormer();
            if (mPreviewRect == null || mPreviewRect.width() == 0 || mPreviewRect.height() == 0) {
                YMFLog.error(this, "[CCapture]", "setTapMetering failed, mPreviewRect error");
                return -1;
            }
            Rect meteringArea = calcTapAreaForCamera2(finalX, finalY, mPreviewRect.width() / 5, mMeteringArea);
            if (meteringArea == null) {
                YMFLog.error(this, "[CCapture]", "setTapMetering failed, calcTapAreaForCamera2 error");
                return -1;
            }
            if (mFaceFocusEnable) {
                mPreviewRequestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE,
                        CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF);
                mFaceFocusEnable = false;
            }
            mPreviewRequestBuilder.set(
                    CaptureRequest.CONTROL_AE_MODE,
                    CaptureRequest.CONTROL_AE_MODE_ON);

            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS,
                    new MeteringRectangle[]{new MeteringRectangle(meteringArea, 800)});
            if (mCaptureSession != null) {
                try {
                    mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(),
                            null, mHandler.get());
                } catch (Exception e) {
                    YMFLog.error(this, "[CCapture]", "setRepeatingRequest failed, " + e.getMessage());
                }
            }
        }
        return 0;
    }

    @Override
    public void setYMFPreviewFrameCallback(IYMFPreviewFrameCallback callback) {
        if (mCameraPreviewCallbackHost != null) {
            mCameraPreviewCallbackHost.setYMFPreviewFrameCallback(callback);
        }
    }

    /**
     * Values outside [1, maxZoom] still apply the full-array crop and are stored as given. -1 is
     * returned only when submitting the request throws, and the stored zoom is then left
     * unchanged.
     */
    @Override
    public float setZoom(float value) {
        YMFLog.info(this, "[CCapture]", "setZoom " + value);
        Rect rect = getZoomRect(value);
        if (rect == null) {
            return mResumeZoomValue;
        }
        try {
            synchronized (mCamera2Lock) {
                if (mPreviewRequestBuilder != null && mCaptureSession != null) {
                    mPreviewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, rect);
                    mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mHandler.get());
                }
            }
        } catch (Exception e) {
            YMFLog.error(this, "[CCapture]", "Error setCurrentZoom: ", e);
            return -1.0f;
        }

        mResumeZoomValue = value;
        return mResumeZoomValue;
    }

    /**
     * Returns false when the camera is closed or a session was already requested. Otherwise it
     * targets the caller's texture and the ImageReader at the same chosen size, so both streams
     * match. The opened flag is set as soon as creation is requested, before onConfigured. Without
     * textures it returns true but starts nothing.
     */
    public boolean startSurfaceCaptureSession() {
        YMFLog.info(this, "[CCapture]", "startSurfaceCaptureSession enter");
        if (!isCameraOpened()) {
            YMFLog.error(this, "[CCapture]", "camera closed");
            return false;
        }
        if (mPreviewSessionOpened.get()) {
            YMFLog.error(this, "[CCapture]", "camera2 startSurfaceCaptureSession already ok, return");
            return false;
        }
        if (mCameraPreviewSurfaceTextures != null && mCameraPreviewSurfaceTextures.get() != null) {
            YMFLog.info(this, "[CCapture]",
                    "init SurfaceTexture for camera2:" + Arrays.toString(mCameraPreviewSurfaceTextures.get()));
            // Only the first texture of the array is used as the display target.
            SurfaceTexture surfaceTexture = mCameraPreviewSurfaceTextures.get()[0];
            mPreviewSurface = new Surface(mCameraPreviewSurfaceTextures.get()[0]);
            Surface[] surfaces = {mPreviewSurface};
            calcDisplayOrientation();
            mPreviewSize = chooseOptimalPreviewSize(mPreviewWidth, mPreviewHeight,
                    mDisplayOrientation, mCameraResMode);
            YMFLog.warn(this, "[CCapture]", "preview size (width-height)(" + this.mPreviewSize.getWidth() + "-"
                    + this.mPreviewSize.getHeight() + ")");

            prepareImageReader(this.mPreviewSize.getWidth(), this.mPreviewSize.getHeight());
            surfaceTexture.setDefaultBufferSize(this.mPreviewSize.getWidth(), this.mPreviewSize.getHeight());
            try {
                YMFLog.info(this, "[CCapture]", "camera2 createCaptureSession for TEMPLATE_PREVIEW");

                mPreviewRequestBuilder = mCamera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                mPreviewRequestBuilder.addTarget(surfaces[0]);
                mPreviewRequestBuilder.addTarget(mImageReader.getSurface());
                mCamera.createCaptureSession(
                        Arrays.asList(surfaces[0], mImageReader.getSurface()),
                        mCaptureSessionCallback, mHandler.get());
                mPreviewSessionOpened.set(true);
            } catch (Exception e) {
                YMFLog.error(this, "[CCapture]", "Failed to start camera session:" + e.getMessage());
            }
            YMFLog.info(this, "[CCapture]", "startSurfaceCaptureSession exit");
        }

        return true;
    }

    /**
     * Builds a session for YUV texture mode with an offscreen texture as the second target beside
     * the ImageReader; its frame listener does nothing. The latch is counted down on every early
     * exit here. On success it is counted down by onConfigured or onConfigureFailed.
     */
    public boolean startYuvCaptureSession() {
        YMFLog.info(this, "[CCapture]", "startYuvCaptureSession enter");
        if (!isCameraOpened()) {
            YMFLog.error(this, "[CCapture]", "camera closed");
            notifyCountDownLock();
            return false;
        }
        if (mPreviewSessionOpened.get()) {
            YMFLog.error(this, "[CCapture]", "camera2 startYuvCaptureSession already ok, return");
            notifyCountDownLock();
            return false;
        }
        calcDisplayOrientation();
        mPreviewSize = chooseOptimalPreviewSize(mPreviewWidth, mPreviewHeight,
                mDisplayOrientation, mCameraResMode);
        // The reported size becomes the chosen one: chosen 1280x720 is reported as 720x1280 at
        // orientation 0 and kept as 1280x720 at 90. The reader still uses the chosen landscape
        // size.
        mPreviewWidth = mPreviewSize.getWidth();
        mPreviewHeight = mPreviewSize.getHeight();
        // swap width and height so they follow the display orientation
        if (this.mDisplayOrientation == 0 || this.mDisplayOrientation == 180) {
            if (this.mPreviewWidth > this.mPreviewHeight) {
                int b = this.mPreviewWidth;
                this.mPreviewWidth = this.mPreviewHeight;
                this.mPreviewHeight = b;
            }
        } else if (this.mDisplayOrientation == 90 || this.mDisplayOrientation == 270) {
            if (this.mPreviewWidth < this.mPreviewHeight) {
                int b = this.mPreviewWidth;
                this.mPreviewWidth = this.mPreviewHeight;
                this.mPreviewHeight = b;
            }
        }
        YMFLog.warn(this, "[CCapture]", "preview size (width-height)(" + this.mPreviewSize.getWidth() + "-"
                + this.mPreviewSize.getHeight() + ")");
        prepareImageReader(this.mPreviewSize.getWidth(), this.mPreviewSize.getHeight());
        try {
            mPreviewRequestBuilder = mCamera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mFakeSurfaceTexture = new SurfaceTexture(0);
            mFakeSurfaceTexture.setDefaultBufferSize(this.mPreviewSize.getWidth(), this.mPreviewSize.getHeight());
            mFakeSurface = new Surface(mFakeSurfaceTexture);
            YMFLog.info(this, "[CCapture]", "camera2 createCaptureSession for TEMPLATE_PREVIEW," + mFakeSurfaceTexture);
            mFakeSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                }
            });
            mPreviewRequestBuilder.addTarget(mImageReader.getSurface());
            mPreviewRequestBuilder.addTarget(mFakeSurface);
            mCamera.createCaptureSession(Arrays.asList(mFakeSurface, mImageReader.getSurface()),
                    mCaptureSessionCallback, mHandler.get());
            mPreviewSessionOpened.set(true);
        } catch (Exception e) {
            YMFLog.error(this, "[CCapture]", "Failed to start camera session:" + e.getMessage());
            notifyCountDownLock();
        }
        YMFLog.info(this, "[CCapture]", "startYuvCaptureSession exit");
        return true;
    }

    /**
     * Acquires the permit without a timeout, so it waits for a pending open to reach a device
     * callback. The reader listener is removed and the reader closed first, under imageReaderLock,
     * so no frame is copied during teardown. Session, device and surfaces follow, then the flash
     * state and timers are reset.
     */
    @Override
    public void stopCamera() {
        boolean acquired = false;
        try {
            mCameraOpenCloseLock.acquire();
            acquired = true;
            mCameraOpened = false;
            YMFLog.info(this, "[CCapture]", "doStopCamera.");

            if (mImageReader != null) {
                synchronized (imageReaderLock) {
                    mImageReader.setOnImageAvailableListener(null, mHandler.get());
                    mImageReader.close();
                    mImageReader = null;
                }
            }
            if (mCaptureSession != null) {
                mCaptureSession.close();
                mCaptureSession = null;
            }
            if (mCamera != null) {
                mCamera.close();
                mCamera = null;
            }
            if (mFakeSurfaceTexture != null) {
                mFakeSurfaceTexture.release();
                mFakeSurfaceTexture = null;
            }
            if (mFakeSurface != null) {
                mFakeSurface.release();
                mFakeSurface = null;
            }
            if (mPreviewSurface != null) {
                mPreviewSurface.release();
                mPreviewSurface = null;
            }
            mPreviewSessionOpened.set(false);
            this.mFlash = 0;
            if (mCameraTimer != null) {
                mCameraTimer.cancel();
                mCameraTimer = null;
            }
            if (mGetParamsTimerTask != null) {
                mGetParamsTimerTask.cancel();
                mGetParamsTimerTask = null;
            }
        } catch (InterruptedException e) {
            YMFLog.error(this, "[CCapture]", "stopCamera exception:" + e);
        } finally {
            if (acquired) {
                mCameraOpenCloseLock.release();
            }
        }
    }

    /**
     * Toggles the facing index. An open camera is restarted with face focus cleared; a closed one
     * uses the new facing when it next opens.
     */
    @Override
    public void switchCamera() {
        if (mFacing == 0) {
            mFacing = 1;
        } else {
            mFacing = 0;
        }
        YMFLog.info(this, "[CCapture]", "switchCamera to CameraFacing:"
                + (mFacing == 0 ? "Front" : "Back"));
        if (isCameraOpened()) {
            this.mFaceFocusEnable = false;
            restartCamera();
        }
    }

    @Override
    public void unregisterFrameCallback(IYMFPreviewFrameCallback callback) {
        if (mCameraPreviewCallbackHost != null) {
            mCameraPreviewCallbackHost.unregisterCallback(callback);
        }
    }

    /**
     * Uses continuous video AF when enabled and the camera lists AF modes. With no AF modes the
     * flag is cleared and AF is turned off. The caller submits the builder afterwards.
     */
    public void updateAutoFocus() {
        if (mPreviewRequestBuilder != null) {
            if (mAutoFocus) {
                int[] modes =
                        mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                if (modes == null || modes.length == 0 ||
                        (modes.length == 1 && modes[0] == CameraCharacteristics.CONTROL_AF_MODE_OFF)) {
                    this.mAutoFocus = false;
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                            CaptureRequest.CONTROL_AF_MODE_OFF);
                } else {
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                }
            } else {
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_OFF);
            }
        }
    }

    /**
     * Only codes 2 (torch) and 0 (off) change the builder, and both set AE on alongside the flash
     * mode; any other code leaves the request as it is.
     */
    public void updateFlash() {
        if (mPreviewRequestBuilder != null) {
            switch (mFlash) {
                case 2:
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.CONTROL_AE_MODE_ON);
                    mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE,
                            CaptureRequest.FLASH_MODE_TORCH);
                    break;
                case 0:
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.CONTROL_AE_MODE_ON);
                    mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE,
                            CaptureRequest.FLASH_MODE_OFF);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Device callbacks release the permit taken in startOpenCamera. onOpened drops any builder or
     * session left from an earlier device so a fresh one is built. In surface mode it counts the
     * latch down at once so the waiter can supply textures; in YUV mode it starts the session
     * itself. The open callback reports the requested size.
     */
    private final CameraDevice.StateCallback mCameraDeviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onClosed(@NonNull CameraDevice camera) {
            YMFLog.info(this, "[CCapture]", "onClosed");
            if (mCameraCallback != null && mCameraCallback.get() != null) {
                mCameraCallback.get().onCameraClosed();
            }
        }

        // Releases the permit, wakes any latch waiter and informs the client before clearing
        // device and session state. A later start call can then create a new session.
        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            mCameraOpenCloseLock.release();
            notifyCountDownLock();
            YMFLog.info(this, "[CCapture]", "onDisconnected");
            if (mCameraCallback != null && mCameraCallback.get() != null) {
                mCameraCallback.get().onCameraDisconnected();
            }
            mCamera = null;
            mCameraOpened = false;
            camera.close();
            mPreviewSessionOpened.set(false);
            if (mCaptureSession != null) {
                mCaptureSession.close();
                mCaptureSession = null;
            }
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            mCameraOpenCloseLock.release();
            YMFLog.error(this, "[CCapture]", "onError cameraId: " + camera.getId() + " error(" + error + ")");
            notifyCountDownLock();
            if (mCameraCallback != null && mCameraCallback.get() != null) {
                mCameraCallback.get().onError(true, error);
            }
            mCamera = null;
            mCameraOpened = false;
            camera.close();
            mPreviewSessionOpened.set(false);
            if (mCaptureSession != null) {
                mCaptureSession.close();
                mCaptureSession = null;
            }
        }

        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            mCameraOpenCloseLock.release();
            YMFLog.info(this, "[CCapture]", "onCameraOpened");
            mCamera = camera;
            mCameraOpened = true;
            if (!UploadStreamStateParams.mYuvTextureMode) {
                notifyCountDownLock();
            }
            synchronized (mCamera2Lock) {
                if (mPreviewRequestBuilder != null) {
                    mPreviewRequestBuilder = null;
                }
                if (mCaptureSession != null) {
                    mCaptureSession.close();
                    mCaptureSession = null;
                    mPreviewSessionOpened.set(false);
                    YMFLog.info(this, "[CCapture]", "restartPreviewSession...");
                }

            }
            if (UploadStreamStateParams.mYuvTextureMode) {
                startYuvCaptureSession();
            }
            YMFLog.info(this, "[CCapture]", "onCameraOpened mCameraCallback:" + mCameraCallback);
            if (mCameraCallback != null && mCameraCallback.get() != null) {
                YMFLog.info(this, "[CCapture]", "onCameraOpened callback" + mCameraCallback.get());
                mCameraCallback.get().onCameraOpened(mPreviewWidth, mPreviewHeight, mFacing, mCameraResMode, mDisplayOrientation, true);
            }
        }
    };
    /**
     * onConfigured ignores sessions that finish configuring after the device is gone, and stores
     * the session before updateVideoPreviewRequest needs it. onClosed clears the field only for
     * the session it holds, so closing an older session does not drop a newer one.
     */
    private final CameraCaptureSession.StateCallback mCaptureSessionCallback
            = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            if (mCamera == null) {
                YMFLog.error(this, "[CCapture]", "onConfigured mCamera is null");
                return;
            }
            mCaptureSession = session;
            if (UploadStreamStateParams.mYuvTextureMode) {
                notifyCountDownLock();
            }
            try {
                YMFLog.info(this, "[CCapture]", "CameraCaptureSession.StateCallback onConfigured");
                updateVideoPreviewRequest();
            } catch (IllegalStateException e) {
                YMFLog.error(this, "[CCapture]", "onConfigured updateVideoPreviewRequest", e);
            }
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            YMFLog.error(this, "[CCapture]", "onConfigureFailed.");
            if (UploadStreamStateParams.mYuvTextureMode) {
                notifyCountDownLock();
            }
        }

        @Override
        public void onClosed(@NonNull CameraCaptureSession session) {
            if (mCaptureSession != null && mCaptureSession.equals(session)) {
                YMFLog.info(this, "[CCapture]", "onClosed");
                mCaptureSession = null;
            }
        }
    };

    /**
     * Completes the tap focus capture sent by setTapFocus. Once a result has shown the AF state
     * key, the trigger in the builder is set back to IDLE and the repeating request reinstalled,
     * so later frames do not restart the focus scan. A failed capture resets the trigger the same
     * way.
     */
    public CameraCaptureSession.CaptureCallback mAutoFocusCallback =
            new CameraCaptureSession.CaptureCallback() {

                @Override
                public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
                    super.onCaptureProgressed(session, request, partialResult);

                }

                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                    YMFLog.info(this, "[CCapture]", "onCaptureCompleted");
                    if (result == null) {
                        return;
                    }
                    if (!supportAF) {
                        try {
                            supportAF = result.getKeys().contains(CaptureResult.CONTROL_AF_STATE);
                        } catch (Exception e) {
                            YMFLog.error(this, "[CCapture]", "result.getKeys failed, errMsg: " + e.getMessage());
                        }
                    }
                    if (supportAF) {
                        Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                        YMFLog.warn(this, "[CCapture]", "af state:" + afState);
                        if (afState != null && afState == CaptureResult.CONTROL_AF_STATE_INACTIVE) {
                            YMFLog.warn(this, "[CCapture]", "manual af not support.");
                        }
                        YMFLog.info(this, "[CCapture]", "onAFReady...");
                        if (mPreviewRequestBuilder != null && mCaptureSession != null) {
                            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
                            try {
                                mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(),
                                        null, mHandler.get());
                            } catch (Exception e) {
                                YMFLog.error(this, "[CCapture]", "setRepeatingRequest failed, errMsg: " + e.getMessage());
                            }
                        }
                    }
                }

                @Override
                public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
                    super.onCaptureFailed(session, request, failure);
                    YMFLog.info(this, "[CCapture]", "onCaptureFailed" + failure.toString());
                    if (mPreviewRequestBuilder != null && mCaptureSession != null) {
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
                        try {
                            mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(),
                                    null, mHandler.get());
                        } catch (Exception e) {
                            YMFLog.error(this, "[CCapture]", "setRepeatingRequest failed, errMsg: " + e.getMessage());
                        }
                    }
                }
            };

    /**
     * Records once whether results carry the AE state key, then logs the AE state of each result
     * it receives.
     */
    public CameraCaptureSession.CaptureCallback mAutoExposureCallback =
            new CameraCaptureSession.CaptureCallback() {

                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                    if (result == null) {
                        return;
                    }
                    if (!supportAE) {
                        try {
                            supportAE = result.getKeys().contains(CaptureResult.CONTROL_AE_STATE);
                        } catch (Exception e) {
                            YMFLog.error(this, "[CCapture]", "result.getKeys failed, errMsg: " + e.getMessage());
                        }
                    }
                    if (supportAE) {
                        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                        YMFLog.warn(this, "[CCapture]", "ae state:" + aeState);
                        if (aeState != null && aeState == CaptureResult.CONTROL_AE_STATE_INACTIVE) {
                            YMFLog.warn(this, "[CCapture]", "manual ae not support.");
                        }
                    }
                }
            };

    /**
     * Refreshes the sampled lens distance, exposure time, ISO, color gains and color transform
     * from each result it is given. Reads are gated by the static flags that prepareCameraInfo
     * set, and missing keys leave the previous values.
     */
    public CameraCaptureSession.CaptureCallback mPreviewCaptureCallback =
            new CameraCaptureSession.CaptureCallback() {

                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                    if (result == null) {
                        return;
                    }
                    try {
                        if (supportMinFocusDistanceFeature) {
                            Float lensFocusDistance = result.get(CaptureResult.LENS_FOCUS_DISTANCE);
                            if (lensFocusDistance != null) {
                                mCameraLensPosition = lensFocusDistance;
                            }
                        }
                        if (supportExposureFeature) {
                            Long exposureTime = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
                            if (exposureTime != null) {
                                mCameraExposureDuration = exposureTime;
                            }
                        }
                        if (supportISOFeature) {
                            Integer sensorSensitivity = result.get(CaptureResult.SENSOR_SENSITIVITY);
                            if (sensorSensitivity != null) {
                                mCameraExposureISO = sensorSensitivity;
                            }
                        }
                        if (supportManualWhiteBalanceFeature) {
                            RggbChannelVector rggbChannelVector = result.get(CaptureResult.COLOR_CORRECTION_GAINS);
                            if (rggbChannelVector != null) {
                                mRggbChannelVector = rggbChannelVector;
                            }
                            ColorSpaceTransform colorSpaceTransform = result.get(CaptureResult.COLOR_CORRECTION_TRANSFORM);
                            if (colorSpaceTransform != null) {
                                mColorSpaceTransform = colorSpaceTransform;
                            }
                        }
                    } catch (Exception e) {
                        YMFLog.error(this, "[CCapture]", "cameraCaptureParameter failed, errMsg: " + e.getMessage());
                    }
                }
            };

    /**
     * While face focus is on, each face's sensor-space bounds are mapped to view space and
     * reported through onCameraFocusAreaChanged, once per face per result. Nothing is reported
     * until a result has shown the faces key or before the transformer exists.
     */
    public CameraCaptureSession.CaptureCallback mFaceFocusCallback =
            new CameraCaptureSession.CaptureCallback() {

                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                    if (result == null || !mFaceFocusEnable) {
                        return;
                    }

                    if (!mFaceFocusSupport) {
                        try {
                            mFaceFocusSupport = result.getKeys().contains(CaptureResult.STATISTICS_FACES);
                        } catch (Exception e) {
                            YMFLog.error(this, "[CCapture]", "result.getKeys failed, errMsg: " + e.getMessage());
                        }
                    }
                    if (!mFaceFocusSupport) {
                        return;
                    }
                    Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
                    if (faces == null) {
                        return;
                    }
                    updateTransFormer();
                    if (mTransformer == null) {
                        return;
                    }
                    for (Face face : faces) {
                        RectF originFrameRectF = new RectF(face.getBounds());
                        RectF frameRectF = mTransformer.toUiSpace(originFrameRectF);
                        RectF sendRect = new RectF(frameRectF.left, frameRectF.top, frameRectF.right, frameRectF.bottom);
                        if (mCameraCallback != null) {
                            CameraCallback callback = mCameraCallback.get();
                            if (callback != null) {
                                callback.onCameraFocusAreaChanged(sendRect);
                            }
                        }
                    }
                }
            };

    /**
     * Static, like the other support flags. It is set true by mFaceFocusCallback the first time a
     * result carries the faces key, and it stays true.
     */
    private static boolean mFaceFocusSupport = false;

    /**
     * Receives each packed frame from onImageAvailable, applies frame rate skipping, and hands one
     * reused YMFVideoFrame to the registered clients and then to the internal callback. The frame
     * object and its byte array are overwritten by the next frame.
     */
    public class Camera2PreviewCallbackHost {
        private final List<IYMFPreviewFrameCallback> mCameraPreviewClientList = new CopyOnWriteArrayList<>();
        private WeakReference<ICamera> mCameraRef = new WeakReference<>(null);
        private IYMFPreviewFrameCallback mYMFPreviewFrameCallback = null;
        private final Queue<YYSeiData> mYYSeiDataQueue = new LinkedBlockingQueue<>();
        private final ConcurrentHashMap<Long, YYSeiData> mPtsSeiMap = new ConcurrentHashMap<>();
        private final YMFVideoFrame mYMFVideoFrame = new YMFVideoFrame();
        /**
         * Shared by reference with each frame as mWillBeRendered. Registering a callback, setting
         * the internal callback or resetting sets it back to true.
         */
        private final AtomicBoolean mCameraNV21DataUsed = new AtomicBoolean(true);
        private final CameraFrameUtils mCameraFrameUtil = new CameraFrameUtils();
        private final Object syncLock = new Object();
        /**
         * Set when the internal callback is assigned, so the next frame is logged and, in PC
         * camera tool mode, triggers onCameraFirstPreviewFrame.
         */
        private boolean mIsCameraFirstFrame = false;
        private long mIndex = 0;

        public Camera2PreviewCallbackHost(ICamera camera2) {
            mCameraRef = new WeakReference<>(camera2);
        }

        public ConcurrentHashMap<Long, YYSeiData> getPtsSeiMap() {
            return mPtsSeiMap;
        }

        public Queue<YYSeiData> getYYSeiQueue() {
            return mYYSeiDataQueue;
        }

        /**
         * The input rate is counted before the skip decision, so statistics include dropped
         * frames. Frames are dropped entirely while Mp4 capture is active, or when FPS control is
         * on and the frame utility asks to skip. The first-frame notification runs on a new thread
         * so the client callback does not block the image handler.
         */
        public void onPreviewFrameAvailable(int imageFormat, final byte[] data, int width, int height) {
            mCameraFrameUtil.calculateCameraCaptureFrameRateIn();
            if (Mp4CaptureSource.getInstance().isMp4Capture()
                    || (mEnableCaptureFpsControl && mCameraFrameUtil.skipCurrentFrame())) {
                return;
            }

            if (mIsCameraFirstFrame) {
                YMFLog.info(this, "[CCapture]", " camera first onPreviewFrame data");
                if (mEnablePCCameraToolMode && mCameraCallback != null && mCameraCallback.get() != null) {
                    YMFLog.info(this, "[CCapture]", "onCameraFirstPreviewFrame callback" + mCameraCallback.get());
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            mCameraCallback.get().onCameraFirstPreviewFrame();
                            YMFLog.info(this, "[Preview ]", "onCameraFirstPreviewFrame...");
                        }
                    };
                    new Thread(r).start();
                }
                mIsCameraFirstFrame = false;
            }

            try {
                processCameraData(imageFormat, data, width, height);
            } catch (Exception e) {
                YMFLog.error(this, "[Preview ]", "onPreviewFrame error " + Log.getStackTraceString(e));
            }
        }

        /**
         * Ignores duplicates. The list object itself, not a copy, is handed to Mp4CaptureSource
         * after each change.
         */
        public void registerCallback(IYMFPreviewFrameCallback callback) {
            synchronized (syncLock) {
                mCameraNV21DataUsed.set(true);
                if (!mCameraPreviewClientList.contains(callback)) {
                    mCameraPreviewClientList.add(callback);
                }
            }
            Mp4CaptureSource.getInstance().setExternalPreviewCallbackClient(mCameraPreviewClientList);
        }

        /**
         * Clears every client and the internal callback, so frames are dropped until callbacks are
         * registered again.
         */
        public void reset() {
            mCameraPreviewClientList.clear();
            mYMFPreviewFrameCallback = null;
            mCameraFrameUtil.clear();
            mCameraNV21DataUsed.set(true);
        }

        public void setTargetFps(int targetFps) {
            mCameraFrameUtil.setTargetFps(targetFps);
        }

        public void setYMFPreviewFrameCallback(IYMFPreviewFrameCallback callback) {
            YMFLog.info(this, "[CCapture]", "setYMFPreviewFrameCallback" + callback);
            synchronized (syncLock) {
                mCameraNV21DataUsed.set(true);
                mYMFPreviewFrameCallback = callback;
            }

            // Flags the next frame as the first one after a new internal callback, then shares the
            // callback with Mp4CaptureSource.
            mIsCameraFirstFrame = true;
            Mp4CaptureSource.getInstance().setInnderPreviewCallback(callback);
        }

        public void unregisterCallback(IYMFPreviewFrameCallback callback) {
            synchronized (syncLock) {
                mCameraPreviewClientList.remove(callback);
            }
            Mp4CaptureSource.getInstance().setExternalPreviewCallbackClient(mCameraPreviewClientList);
        }

        /**
         * Fills the shared frame, including the current display rotation in its SEI data, then
         * calls every external client and then the internal callback, all under syncLock so
         * registration changes wait. An exception from one client ends the loop for the rest, but
         * the internal callback still runs.
         */
        private void processCameraData(int format, final byte[] data, int width, int height) {
            long start = System.currentTimeMillis();
            final YYSeiData seiData = new YYSeiData();
            seiData.cameraRotation = Camera2.this.getRotation();
            this.mIndex++;

            this.mYMFVideoFrame.mImageFormat = format;
            this.mYMFVideoFrame.mYUVCaptureBuffer = data;
            this.mYMFVideoFrame.mYuvWidth = width;
            this.mYMFVideoFrame.mYuvHeight = height;
            this.mYMFVideoFrame.mCamera = null;
            this.mYMFVideoFrame.mIndex = mIndex;
            this.mYMFVideoFrame.mWillBeRendered = mCameraNV21DataUsed;
            this.mYMFVideoFrame.mCameraInstance = mCameraRef != null ? mCameraRef.get() : null;
            this.mYMFVideoFrame.mSei = seiData;
            // Timestamp comes from TimeUtil's tick count at processing time, not from the image's
            // sensor timestamp.
            this.mYMFVideoFrame.mYuvCaptureYYPtsMillions = TimeUtil.getTickCountLong();
            this.mCameraFrameUtil.calculateCameraCaptureFrameRateOut();
            synchronized (syncLock) {
                if (!mCameraPreviewClientList.isEmpty()) {
                    try {
                        for (IYMFPreviewFrameCallback callback : mCameraPreviewClientList) {
                            if (callback != null) {
                                if (seiData.data != null) {
                                    this.mCameraFrameUtil.attachSei(seiData, getYYSeiQueue());
                                }
                                callback.onPreviewFrameAvailable(this.mYMFVideoFrame);
                            }
                        }
                    } catch (Exception e) {
                        YMFLog.error(this, "[Preview ]", " ui code error " + e.toString());
                    }
                }
                if (mYMFPreviewFrameCallback != null) {
                    mYMFPreviewFrameCallback.onPreviewFrameAvailable(this.mYMFVideoFrame);
                }
            }
            YMFLiveStatisticManager.getInstance().calcPureYuvCallbackLatency(start);
            if (UploadStreamStateParams.mYuvTextureMode) {
                YMFLiveStatisticManager.getInstance().setCameraCaptureFrameRate();
            }
        }
    }

    /**
     * Static like the flags at the top and set true by prepareCameraInfo. All but the first are
     * set only when mExtraFeatureEnable is true, and mPreviewCaptureCallback reads the last four
     * to decide which result keys to sample.
     */
    private static boolean supportVideoStabFeature = false; // video stabilization
    private static boolean supportMinFocusDistanceFeature = false; // lens position
    private static boolean supportExposureFeature = false; // exposure
    private static boolean supportISOFeature = false; // ISO
    private static boolean supportManualWhiteBalanceFeature = false; // white-balance
}
