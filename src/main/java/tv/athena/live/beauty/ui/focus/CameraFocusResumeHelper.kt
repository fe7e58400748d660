/*
 * Restores the camera's focus point, focus and exposure lock, and exposure compensation each time
 * the camera reopens, using the last values that callers recorded through the update methods and
 * setPreviewRect. The init block starts collectors for the focus-black config, preview state,
 * login and living state. While living, each camera reopen event runs onCameraOpened, which picks
 * mode 1 (staged, with delays and stepped exposure) or mode 2 (immediate). Both resume jobs first
 * wait for a preview rect with positive width. Logging out or switching between front and back
 * camera clears the stored values. All state sits in MutableStateFlows that are shared by
 * coroutines on the Default and Main dispatchers.
 */
package tv.athena.live.beauty.ui.focus

import android.graphics.Rect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.api.bean.FocusBlackConfig
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.innovation.adapter.api.IYLKCameraApi
import tv.athena.live.beauty.ui.business.effect.safeLet
import tv.athena.live.beauty.ui.focus.debug.DebugFocusMode
import tv.athena.live.beauty.utils.LogWrapper
import kotlin.math.abs
import kotlin.math.ceil
import tv.athena.live.beauty.component.common.cameraService
import tv.athena.live.beauty.component.common.loginService

class CameraFocusResumeHelper(
    private val beautyContext: BeautyComponentContext,
    private val mediaRepository: EntShowMediaRepository
) {

    /**
     * previewRect gives the preview size used to rescale a stored focus point; focusViewRect gives
     * the size of the focus indicator, used to clamp the point so that half the indicator still
     * fits inside the preview.
     */
    data class PreviewInfo(
        val previewRect: Rect,
        val focusViewRect: Rect
    )

    companion object {
        const val TAG = "CameraFocusResumeHelper"
        const val DEBUG = true
        /**
         * Overwritten on every camera open with the repository's current exposure compensation;
         * mode 1 steps from this value, and since it lives in the companion it is shared by all
         * instances.
         */
        var defaultExposure = .5f
    }

    /**
     * SupervisorJob keeps one failing collector or resume job from cancelling the other coroutines
     * in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    private val loginService = beautyContext.commonService.loginService
    private val cameraService = beautyContext.commonService.cameraService
    private val previewState = cameraService.previewState
    private val lifecycleService = beautyContext.commonService.getSDKLifecycleService()

    private var previewRectState = MutableStateFlow<PreviewInfo?>(null)
    private val resumeLockState = MutableStateFlow(false)
    private val exposureState = MutableStateFlow<Float?>(null)
    private val focusLockedState = MutableStateFlow(false)
    /**
     * Holds x, y and the PreviewInfo that was current when the point was set, so a later reopen
     * can rescale the point if the preview size changed.
     */
    private val focusPositionState = MutableStateFlow<Triple<Float, Float, PreviewInfo>?>(null)

    /**
     * Filled asynchronously by the first collector in init; until it arrives, the mode is 2, the
     * delays are 0 and resumeLocked is false.
     */
    private var focusBlackConfig: FocusBlackConfig? = null

    /**
     * At most one resume runs at a time, because each handleMode call cancels the previous job
     * before launching a new one.
     */
    private var resumeJob: Job? = null
    private var cameraReopenJob: Job? = null
    private var cameraStateJob: Job? = null

    /**
     * Delay in milliseconds between exposure steps in mode 1; debug mode overrides the config.
     */
    private fun intervalTime() = if (DebugFocusMode.isUseDebug) {
        DebugFocusMode.intervalDelay
    } else {
        focusBlackConfig?.resumeIntervalTime ?: 0
    }

    private fun resumeLocked() = if (DebugFocusMode.isUseDebug) {
        DebugFocusMode.isResumeLocked
    } else {
        focusBlackConfig?.resumeLocked ?: false
    }

    private val commonCameraApi: IYLKCameraApi?
        get() = beautyContext.commonService.getYLKCameraApi()

    private val coreEffectDataApi: ICoreEffectDataApi
        get() = beautyContext.coreEffectDataApi

    init {
        commonCameraApi?.setCameraRecoveryStateEnable(false)
        // 焦点黑屏
        scope.launch {
            coreEffectDataApi.getFocusBlackConfigFlow().collect {
                focusBlackConfig = it
            }
        }
        // 切后台，取消对焦
        scope.launch {
            // Both values are read once, when this coroutine starts, which can be before the
            // config collector above has delivered anything.
            val curMode = focusMode()
            val resumeLocked = resumeLocked()
            LogWrapper.info(TAG, "init curMode=$curMode , resumeLocked=${resumeLocked}")
            if (resumeLocked) { // 需要锁定直接跳出即可
                return@launch
            }
            // 切后台需要先取消对焦和曝光值的锁定
            previewState.collect { pause ->
                if (!pause) cancelLockFocus("onCameraPause")
            }
        }
        // 退出登录清除聚焦状态
        scope.launch(Dispatchers.Main) {
            loginService.loginedUserFlow.collect {
                if (it == null) {
                    LogWrapper.info(TAG, "quit login clear status")
                    clearAllStates()
                }
            }
        }
        // 相机启用
        scope.launch {
            // true starts the reopen and switch collectors, each start replacing the previous
            // ones; false calls cancelListenerCameraReopen.
            lifecycleService.livingState.collect {
                if (it) {
                    listenerCameraReopen()
                } else {
                    cancelListenerCameraReopen()
                }
            }
        }
    }

    /**
     * Returns 1 when the config marks focus-black and 2 otherwise, including before any config
     * arrives; a debug mode can return other values, which onCameraOpened ignores.
     */
    private fun focusMode(): Int {
        if (DebugFocusMode.isUseDebug) {
            return DebugFocusMode.mode
        }
        val config = focusBlackConfig
        if (config != null) {
            if (config.isBlack) {
                return 1
            }
            return 2
        }
        return 2
    }

    private fun startDelay() = if (DebugFocusMode.isUseDebug) {
        DebugFocusMode.startDelay
    } else {
        focusBlackConfig?.delayTime ?: 0
    }

    private fun handleMode1() {
        val startDelayTime = startDelay()
        val intervalTime = intervalTime()
        val resumeLocked = resumeLocked()
        LogWrapper.info(
            TAG,
            "handleMode1: lastFocusPos=${focusPositionState.value.toString()}, lastFocusLock=${focusPositionState.value.toString()}, " +
                    "lastExposure=${exposureState.value.toString()}, isUseDebug=${DebugFocusMode.isUseDebug}, startDelayTime=$startDelayTime, " +
                    "intervalTime=$intervalTime, resumeLocked=$resumeLocked"
        )
        // 先停之前的回调任务
        resumeJob?.cancel()
        resumeJob = scope.launch {
            delay(startDelayTime.toLong())
            ensureActive()
            // Suspends until setPreviewRect delivers a non-null info with width above 0; if that
            // never happens, the job waits until the next handleMode call cancels it.
            val previewInfo = previewRectState.first { it != null && it.previewRect.width() > 0 }
            // 恢复焦点
            val lastFocusLock = focusLockedState.value
            if (lastFocusLock) {
                val lastFocusPos = focusPositionState.value
                if (lastFocusPos != null) {
                    LogWrapper.info(TAG, "onCameraOpenSuccessEvent: resume last focus point, $lastFocusPos")
                    setLastCameraFocusPositionIfNeedCorrect(
                        lastFocusPos.first,
                        lastFocusPos.second,
                        lastFocusPos.third,
                        previewInfo
                    )
                }
                // A 50 ms pause after setting the point and before locking; ensureActive stops a
                // job cancelled during the wait before it locks.
                delay(50)
                ensureActive()
            }
            val ret = commonCameraApi?.setCameraFocusAndExposureModeLocked(lastFocusLock)
            updateLastFocusLocked(lastFocusLock)
            LogWrapper.info(TAG, "onCameraOpenSuccessEvent: resume last focus locked, lock=$lastFocusLock, ret=$ret")
            if (lastFocusLock) {
                // 如果需要锁定的话，通知外部
                observeResumeLocked().value = true
            }
            // 恢复曝光值
            val lastExposureValue = exposureState.value
            if (lastExposureValue == null) {
                resumeJob = null
                return@launch
            }
            val defaultExposureValue = defaultExposure
            // true means the exposure steps go upward from the start value, false means they go
            // downward.
            val isIncident = lastExposureValue > defaultExposureValue
            // This is the number of 0.05 steps between the start value and the saved value, rounded
            // up; the last step stops at the saved value. For example, starting at 0.5 with a saved
            // value of 0.72 gives 5 steps: 0.55, 0.6, 0.65, 0.7, 0.72.
            val diff = abs((lastExposureValue - defaultExposureValue) / 0.05f)
            LogWrapper.info(
                TAG,
                "onCameraOpenSuccessEvent: defaultExposureValue=$defaultExposureValue, lastValue=$lastExposureValue, diff=$diff"
            )
            // 按 0.05 的步长逐步调整曝光值
            repeat(ceil(diff).toInt()) {
                delay(intervalTime.toLong())
                ensureActive()
                // Once clearAllStates empties exposureState, return@repeat only ends the current
                // iteration, so the remaining iterations still wait out their interval but set
                // nothing.
                if (exposureState.value == null) return@repeat
                val target = if (isIncident) {
                    (defaultExposureValue + 0.05f * (it + 1)).coerceAtMost(lastExposureValue)
                } else {
                    (defaultExposureValue - 0.05f * (it + 1)).coerceAtLeast(lastExposureValue)
                }
                val ret = commonCameraApi?.setCameraExposureCompensation(target)
                LogWrapper.info(TAG, "onCameraOpenSuccessEvent: resume last exposure value :$target, ret=$ret")
            }
            resumeJob = null
        }
    }

    private fun handleMode2() {
        // 先停之前的回调任务
        resumeJob?.cancel()
        // Mode 2 restores the same things as mode 1 but has no start delay and no 50 ms pause, and
        // it sets the exposure in one call.
        resumeJob = scope.launch {
            val previewInfo = previewRectState.first { it != null && it.previewRect.width() > 0 }
            LogWrapper.info(
                TAG,
                "handleMode2: lastFocusPos=${focusPositionState.value}, lastFocusLock=${focusPositionState.value}, " +
                        "lastExposure=${exposureState.value}"
            )
            // 恢复焦点
            val lastFocusLock = focusLockedState.value
            if (lastFocusLock) {
                val lastFocusPos = focusPositionState.value
                if (lastFocusPos != null) {
                    LogWrapper.info(TAG, "onCameraOpenSuccessEvent: resume last focus point, $lastFocusPos")
                    setLastCameraFocusPositionIfNeedCorrect(
                        lastFocusPos.first,
                        lastFocusPos.second,
                        lastFocusPos.third,
                        previewInfo
                    )
                }
            }
            val ret = commonCameraApi?.setCameraFocusAndExposureModeLocked(lastFocusLock)
            updateLastFocusLocked(lastFocusLock)
            LogWrapper.info(TAG, "onCameraOpenSuccessEvent: resume last focus locked, lock=$lastFocusLock, ret=$ret")
            if (lastFocusLock) {
                // 如果需要锁定的话，通知外部
                observeResumeLocked().value = true
            }
            // 恢复曝光值
            val lastExposureValue = exposureState.value
            if (lastExposureValue != null) {
                LogWrapper.info(
                    TAG,
                    "onCameraOpenSuccessEvent: resume last exposure, value=$lastExposureValue , ret=${commonCameraApi?.setCameraExposureCompensation(lastExposureValue)}"
                )
            }
        }
    }

    /**
     * These are the MutableStateFlow objects themselves, so observers receive writable state.
     */
    private val focusLockedFlow = focusLockedState
    private val focusPositionFlow = focusPositionState

    private fun listenerCameraReopen() {
        LogWrapper.info(TAG, "listenerCameraReopen")
        // isFront holds the camera facing at start. Each emission that differs from it clears all
        // states and updates it, and an emission equal to it is ignored.
        var isFront = cameraService.cameraApi?.isFrontCamera()
        cameraReopenJob?.cancel()
        cameraReopenJob = scope.launch {
            // Every true emission of the reopen state runs the resume for the current mode.
            cameraService.cameraReOpenState.collect {
                if (it) {
                    onCameraOpened()
                }
            }
        }
        cameraStateJob?.cancel()
        cameraStateJob = scope.launch {
            cameraService.cameraSwitchState.collect {
                if (isFront != it) {
                    LogWrapper.info(TAG, "cameraSwitchState: isFront=$it, try to clearAllStates")
                    isFront = it
                    clearAllStates()
                }
            }
        }
    }

    private fun onCameraOpened() {
        val mode = focusMode()
        // Read before resuming, so mode 1 steps from the value of the freshly opened camera.
        val currentExposure = mediaRepository.getExposureCompensation()
        LogWrapper.info(TAG, "onCameraOpenSuccessEvent: get default system exposure value:$currentExposure")
        defaultExposure = currentExposure
        LogWrapper.info(TAG, "onCameraOpenSuccessEvent: mode=$mode, isUseDebug=${DebugFocusMode.isUseDebug}")
        resumeLockState.value = false
        when (mode) {
            1 -> {
                handleMode1()
            }

            2 -> {
                // 恢复对焦、曝光
                handleMode2()
            }

            else -> {
                // others do nothing
            }
        }
    }

    /**
     * Example: old preview 1000x2000, new 500x1000, stored point (800, 1960), focus view 100x100.
     * This gives x=400 and y=980; 980+50 is greater than 1000, so y becomes 1000-50=950.
     */
    private fun setLastCameraFocusPositionIfNeedCorrect(
        lastPosX: Float,
        lastPosY: Float,
        lastPreviewInfo: PreviewInfo?,
        curPreviewInfo: PreviewInfo?,
    ) {
        val done = safeLet(lastPreviewInfo, curPreviewInfo) { lastInfo, curInfo ->
            val lastPreviewSize = lastInfo.previewRect
            val curFocusViewSize = curInfo.focusViewRect
            val curPreviewSize = curInfo.previewRect
            val newW = curPreviewSize.width()
            val newH = curPreviewSize.height()
            val oldW = lastPreviewSize.width()
            val oldH = lastPreviewSize.height()
            if (newH > 0 && newH > 0 && (oldW != newW || oldH != newH)) {
                // 预览尺寸发生变化，重新计算对焦点
                var x = lastPosX / oldW * newW
                var y = lastPosY / oldH * newH
                // The half-sizes use integer division of the view's width and height, and a
                // clamped coordinate is set to the edge minus half the view.
                val xHalfW = x + curFocusViewSize.width() / 2
                val yHalfH = y + curFocusViewSize.height() / 2
                // 防止计算出的新点位超出控件
                if (xHalfW > newW) {
                    val contrastX = x
                    x = (newW - curFocusViewSize.width() / 2).toFloat()
                    LogWrapper.info(TAG, "setLastCameraFocusPositionIfNeedCorrect: x point out of screen: $contrastX -> $x")
                }
                if (yHalfH > newH) {
                    val contrastY = y
                    y = (newH - curFocusViewSize.height() / 2).toFloat()
                    LogWrapper.info(TAG, "setLastCameraFocusPositionIfNeedCorrect: y point out of screen: $contrastY -> $y")
                }
                val newFocus =
                    "[x=$x, y=$y, size=${curFocusViewSize.width()}, preview=${curPreviewSize}]"
                val oldFocus =
                    "[x=$lastPosX, y=$lastPosY, size=${lastInfo.focusViewRect.width()}, preview=${lastInfo.previewRect}]"
                LogWrapper.info(TAG, "setLastCameraFocusPositionIfNeedCorrect: newFocus=$newFocus, oldFocus=$oldFocus")
                setCameraFocusPosition(x, y)
                // The rescaled point is stored with the current preview info, so a later reopen at
                // the same size applies it without scaling again.
                updateLastFocusPositionInPreview(Triple(x, y, curInfo))
            } else null
        }
        // The stored position is applied unscaled when safeLet yields null: a preview info is
        // missing, or the preview size has not changed.
        if (done == null) {
            setCameraFocusPosition(lastPosX, lastPosY)
        }
    }

    private fun cancelListenerCameraReopen() {
        LogWrapper.info(TAG, "cancelListenerCameraReopen")
        cameraReopenJob?.cancel()
    }

    /**
     * previewRectState is left untouched, and a running resumeJob is not cancelled, although its
     * exposure steps stop applying once exposureState is null.
     */
    private fun clearAllStates() {
        LogWrapper.info(TAG, "clearAllStates")
        cancelLockFocus("clearAllStates")
        exposureState.value = null
        focusPositionState.value = null
        resumeLockState.value = false
    }

    fun observeFocusLocked() = focusLockedFlow

    fun observeFocusPosition() = focusPositionFlow

    /**
     * The point is applied only when the camera reports focus support; the method returns true in
     * either case.
     */
    fun setCameraFocusPosition(posX: Float, posY: Float): Boolean {
        if (commonCameraApi?.isCameraFocusSupported() == true) {
            commonCameraApi?.setCameraFocusPositionInPreview(posX, posY)
        }
        return true
    }

    /**
     * Feeds the wait in both resume jobs; null or a zero-width preview keeps them suspended.
     */
    fun setPreviewRect(previewRect: PreviewInfo?) {
        LogWrapper.info(TAG, "setPreviewRect: $previewRect")
        previewRectState.value = previewRect
    }

    /**
     * The value is only stored here; it is applied at the next camera reopen.
     */
    fun updateLastExposureValue(value: Float) {
        if (DEBUG) LogWrapper.info(
            TAG,
            "updateLastExposureValue: value=$value, default=${defaultExposure}"
        )
        exposureState.value = value
    }

    fun updateLastFocusLocked(status: Boolean) {
        if (DEBUG) LogWrapper.info(TAG, "updateLastFocusLocked: status=$status")
        focusLockedState.value = status
    }

    fun updateLastFocusPositionInPreview(value: Triple<Float, Float, PreviewInfo>) {
        if (DEBUG) LogWrapper.info(TAG, "updateLastFocusPositionInPreview: $value")
        focusPositionState.value = value
    }

    /**
     * Only the stored flag is cleared and no camera call is made; the lock itself is set on the
     * camera at the next resume. The from parameter appears only in the log.
     */
    fun cancelLockFocus(from: String) {
        if (DEBUG) LogWrapper.info(
            TAG,
            "cancelLockFocus: from=$from, beforeLock=${focusLockedState.value}"
        )
        focusLockedState.value = false
    }

    /**
     * onCameraOpened sets it to false, a resume that restores a lock sets it to true, and
     * clearAllStates resets it.
     */
    fun observeResumeLocked() = resumeLockState
}
