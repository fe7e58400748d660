/*
 * Keeps the camera zoom level and its UI state, turning pinch gestures and gear taps into camera
 * zoom calls and publishing the results through state flows. On construction it starts collecting
 * preview, camera switch and PK state, and turns zoom off, resetting the camera to 1x, when
 * preview stops, the switch state is true or the PK type is JoyPK. Both the pinch and gear paths
 * go through performCameraZoom, which rounds the value, applies it, updates currentZoom, the gear
 * flow and the scale flow, and keeps the gear view visible for five seconds.
 */
package tv.athena.live.beauty.ui.zoom

import android.view.ScaleGestureDetector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.focus.FocusComponentViewModel
import tv.athena.live.beauty.core.framewrok.PKType
import tv.athena.live.beauty.utils.LogWrapper
import java.util.Locale

/**
 * Description：相机缩放数据类
 *
 */
class CameraZoomRepository constructor(
    private val beautyContext: BeautyComponentContext,
    componentVH: FocusComponentViewModel,
    private val mScope: CoroutineScope
) {
    private val focusViewModel: FocusComponentViewModel = componentVH

    companion object {
        const val TAG = "CameraZoomRepository"

        //相机缩放最小尺度
        const val MIN_ZOOM = 1.0f

        //相机缩放最大尺度
        const val MAX_ZOOM = 10.0f
        /**
         * Zoom applied whenever zoom is turned on or off, and the neutral value lastScale returns
         * to at the start of each pinch.
         */
        const val DEFAULT_ZOOM = MIN_ZOOM
        /**
         * Multiplier from gesture scale change to zoom change: a scale rise of 0.1 moves the zoom
         * by 0.5.
         */
        const val ZOOM_SPEED = 5.0f
    }

    /**
     * Each gear's value is both the zoom applied on a tap and a threshold in performCameraZoom:
     * below 3 maps to GEAR1, 3 up to below 5 to GEAR2, and 5 or more to GEAR3.
     */
    enum class ZoomGear(val gear: Float, val gearName: String) {
        GEAR1(1.0F, "1"),
        GEAR2(3.0F, "3"),
        GEAR3(5.0F, "5")
    }

    /**相机缩放手势按钮是否展示*/
    private val zoomEnabled = MutableStateFlow(false)
    val zoomEnabledFlow get() = zoomEnabled

    /**
     * Constant, read only by printCameraInfo.
     */
    val isZoomSupported = true

    /**当前的缩放档位*/
    private val zoomGear = MutableStateFlow(ZoomGear.GEAR1)
    val zoomGearFlow get() = zoomGear

    /**当前摄像机的真实缩放等级*/
    private var currentZoom: Float = DEFAULT_ZOOM

    /**当前缩放手势的缩放系数，用于校验大小手势*/
    private var lastScale: Float = DEFAULT_ZOOM
    //手势缩放 Flow
    private val zoomScale = MutableStateFlow(1.0F)
    val zoomScaleFlow get() = zoomScale

    /**缩放档位Item显隐状态 */
    private val zoomGearVisible = MutableStateFlow(true)
    val zoomGearVisibleFlow get() = zoomGearVisible

    /** 缩放手势开始时的缩放系数，用于统计缩放后的数据 */
    private var scaleStartZoom: Float? = null

    /**
     * These getters look the service up again on each access, so a replaced camera API is seen on
     * the next call; cameraApi may be null.
     */
    private val cameraService get() = beautyContext.getCommonService().getCameraService()
    private val liveStatusService get() = beautyContext.getCommonService().getLiveStatusService()
    private val cameraApi get() = beautyContext.getCommonService().getCameraService().cameraApi


    /**
     * 获取最大缩放大小
     */
    val maxZoom:Float
        get(){
            // Falls back to 10 without a camera API, whereas zoomUpperBound falls back to 1, which
            // keeps pinch zoom-in at 1x when there is no API.
            return cameraApi?.getMaxZoom() ?: 10F
        }

    /**
     * 缩放大小计算
     */
    val zoomUpperBound: Float
        get() = cameraApi?.getMaxZoom() ?: DEFAULT_ZOOM

    /**
     * Starts collecting camera state in mScope as soon as the object is built, so the scope must
     * already be active.
     */
    init {
        listenCameraStatus()
    }

    /**
     * 打印相机的信息
     */
    private fun printCameraInfo() {
        LogWrapper.info(TAG, "printCameraInfo: isZoomSupport=${isZoomSupported}, min.maxZoom=[${MIN_ZOOM}, ${zoomUpperBound}], zoomGear=${zoomGear.value.gearName}, isFrontCamera=${cameraService.cameraApi?.isFrontCamera()}")
    }

    /**
     * 作单次捏合缩放上报，需先记录前后的缩放系数
     */
    private fun reportZoomStatistics() {
        // Skips reporting when no pinch has begun; the first argument is true when the pinch ended
        // on a higher zoom than it started, for example 1.0 to 2.5.
        scaleStartZoom?.apply {
            focusViewModel.lightStatistics?.reportCameraZoomScaleGestureStop(
                currentZoom > this,
                currentZoom
            )
        }
    }

    /**
     * Resets only the tracked values; the camera and the flows keep their last state.
     */
    private fun resetZoomValues() {
        lastScale = DEFAULT_ZOOM
        currentZoom = DEFAULT_ZOOM
    }

    private var delayHideJob: Job? = null

    /**
     * Showing restarts the five-second hide timer; hiding cancels any pending timer so it cannot
     * fire later.
     */
    private fun setGearViewVisible(isShow: Boolean) {
        LogWrapper.info(TAG, "showZoomGearView: $isShow")
        if (isShow) {
            zoomGearVisible.value = true
            scheduleHideZoomGear()
        } else {
            delayHideJob?.cancel()
            delayHideJob = null
            zoomGearVisible.value = false
        }
    }

    private fun scheduleHideZoomGear() {
        // Cancelling the previous job means only the latest show counts, so repeated zoom steps
        // keep the view up until five seconds after the last one.
        delayHideJob?.cancel()
        delayHideJob = mScope.launch {
            delay(5000)
            LogWrapper.info(TAG, "delayHideZoomGearView: done")
            zoomGearVisible.value = false
        }
    }

    /**
     * 动态照相机通过缩放系数进行相机缩放处理,用于双指捏合动作
     * @param zoomScale 缩放系数
     */
    private fun handleCameraZoom(zoomScale: Float) {
        var isSuc = false
        val zoomBefore = currentZoom
        // The scale change since the last accepted value, times ZOOM_SPEED, moves currentZoom:
        // with currentZoom 2.0, lastScale 1.0 and scale 1.1 the target is 2.0 + 0.1 * 5 = 2.5;
        // zooming in is clamped at zoomUpperBound and zooming out at MIN_ZOOM.
        when {
            lastScale == zoomScale -> {
                LogWrapper.info(TAG, "handleCameraZoom: ignore the same scale value $zoomScale")
                return
            }
            lastScale < zoomScale -> {
                var scale = currentZoom + (zoomScale - lastScale) * ZOOM_SPEED
                isSuc = performCameraZoom(if (scale > zoomUpperBound) zoomUpperBound else scale)
            }
            else -> {
                var scale = currentZoom - (lastScale - zoomScale) * ZOOM_SPEED
                isSuc = performCameraZoom(if (scale < MIN_ZOOM) MIN_ZOOM else scale)
            }
        }
        // lastScale moves when the camera accepted the value or currentZoom changed, so a step that
        // rounded away is measured again from the old factor on the next event.
        if (isSuc || currentZoom != zoomBefore) {
            lastScale = zoomScale
        }
    }

    /**
     * 缩放手势处理回调
     */
    val scaleGestureListener: ScaleGestureDetector.SimpleOnScaleGestureListener by lazy {
        object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                val scaleFactor = detector.scaleFactor
                handleCameraZoom(scaleFactor)
                return super.onScale(detector)
            }

            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                LogWrapper.info(TAG, "--- onScaleBegin: ${detector.scaleFactor}")
                // Each pinch is measured from a neutral 1.0, and the zoom it started from is saved
                // for reportZoomStatistics.
                lastScale = DEFAULT_ZOOM
                scaleStartZoom = currentZoom
                return super.onScaleBegin(detector)
            }

            override fun onScaleEnd(detector: ScaleGestureDetector) {
                LogWrapper.info(TAG, "--- onScaleEnd: ${detector.scaleFactor}")
                reportZoomStatistics()
                super.onScaleEnd(detector)
            }
        }
    }


    private fun handleZoomDisableStatus(disable: Boolean) {
        LogWrapper.info(TAG, "handleCameraZoomDisableStatue: disable=$disable")


        // The enabled flag and the gear view follow the combined state; the gear view, when shown,
        // hides itself after five seconds.
        zoomEnabled.value = !disable
        setGearViewVisible(!disable)

        // Resets to 1x only while previewing; force applies it even when currentZoom is already 1.
        if (cameraService.previewState.value) {
            performCameraZoom(DEFAULT_ZOOM, true)
        }

        if (disable) {
            resetZoomValues()
        } else {
            printCameraInfo()
        }
    }

    private fun listenCameraStatus() {
        mScope.launch {
            // Re-evaluates whenever any of the three flows emits and passes each result to
            // handleZoomDisableStatus, so turning zoom on and off follows the latest combination.
            combine(
                cameraService.previewState,
                cameraService.cameraSwitchState,
                liveStatusService.pkTypeFlow
            ) { isPreview, isFrontCamera, pkState ->
                val zoomDisabled = !isPreview || isFrontCamera || pkState == PKType.JoyPK
                LogWrapper.info(TAG, "listenerCameraStatus: isPreview=${isPreview}, isFrontCamera=${isFrontCamera}, pkState=${pkState}")
                zoomDisabled
            }.collect { handleZoomDisableStatus(it) }
        }
    }

    /**
     * 设置摄像头缩放值接口
     *
     * @param zoomScale
     */
    private fun performCameraZoom(zoomScale: Float, force: Boolean = false): Boolean {
        setGearViewVisible(true)

        // 保留一位小数，固定使用 '.' 作为小数点以便解析
        val zoomStr = String.format(Locale.US, "%.1f", zoomScale)
        // Rounds to one decimal with a '.' separator so parsing works in any locale, for example
        // 2.46 becomes "2.5" and then 2.5; a parse failure falls back to 1.
        val set = zoomStr.toFloatOrNull() ?: DEFAULT_ZOOM
        // Only the fixed maximum of 10 is checked here; the lower bound and the device maximum
        // rely on the callers' clamping.
        if (set > MAX_ZOOM) {
            LogWrapper.info(TAG, "performCameraZoom: ignore, outOf max[${MAX_ZOOM}], set=${set}")
            return false
        }
        if (set == currentZoom && !force) {
            LogWrapper.info(TAG, "performCameraZoom: ignore, hitOutside[${MIN_ZOOM}, ${zoomUpperBound}], set=${set}")
            return false
        }
        val isSuc: Boolean = setCameraZoom(set.toFloat()) //接口设置缩放大小
        LogWrapper.info(TAG, "performCameraZoom: zoomScale=${set}, ret=${isSuc}")
        // Example: a set value of 4.0 is not below 3, but is below 5, so the gear becomes GEAR2.
        when {
            set < ZoomGear.GEAR2.gear -> zoomGear.value = ZoomGear.GEAR1
            set >= ZoomGear.GEAR1.gear && set < ZoomGear.GEAR3.gear -> zoomGear.value = ZoomGear.GEAR2
            else -> {
                zoomGear.value = ZoomGear.GEAR3
            }
        }
        // currentZoom and the scale flow take the value even when the camera call failed; the
        // return value tells handleCameraZoom whether to advance lastScale.
        currentZoom = set
        this.zoomScale.value = set

        return isSuc
    }

    /**
     * Sets camera zoom.
     *
     * @param value 请把 value 限制在 MIN~MAX 之间（1F ~ 10F）
     * @return 如果相机不支持或设置失败，将会返回 false，否则 true
     */
    fun setCameraZoom(value: Float): Boolean {
        var isSuc = false
        val api = cameraApi
        if (api != null) {
            val returnValue = api.setZoom(value)
            // A negative return from setZoom counts as failure; without a camera API nothing is
            // called and false is returned.
            isSuc = returnValue >= 0F
            if (!isSuc) {
                LogWrapper.info(TAG, "setCameraZoom: setValue=${value}, returnValue=${returnValue}, isSuc=${isSuc}")
            }
        }
        return isSuc
    }


    /**
     * UI 调用，设置缩放等级
     *
     * @param gear
     */
    fun setCameraZoomGear(gear: ZoomGear) {
        LogWrapper.info(TAG, "setCameraZoomGear: $gear")
        // performCameraZoom sets the gear again from the value, and each gear's own value maps
        // back to that gear; if the zoom already equals it, no camera call is made but the click
        // is still reported.
        this.zoomGear.value = gear

        performCameraZoom(gear.gear)

        focusViewModel.lightStatistics?.reportCameraZoomGearClick(gear.gear)
    }

    fun resetZoom() {
        // Clears the tracked zoom without calling the camera or updating the flows.
        resetZoomValues()
    }

}
