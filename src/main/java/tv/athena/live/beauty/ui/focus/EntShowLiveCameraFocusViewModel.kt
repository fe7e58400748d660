/*
 * Connects the camera focus controls of a live show screen to the focus repository held in
 * FocusComponentViewModel.repoFlow. It mirrors members of that repository as StateFlows, derives
 * tap events and tip signals from them, and combines preview state, the focus switch and the video
 * stream count into needCameraFocusFlow. Commands such as focusAt, setFocusLock and resetFocus
 * forward to whatever repository repoFlow holds when called, and do nothing while it is null. The
 * init block starts the collectors and builds joyPkFlow, so its place among the property
 * initializers matters.
 */
package tv.athena.live.beauty.ui.focus

import android.view.MotionEvent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.focus.FocusComponentViewModel
import tv.athena.live.beauty.core.framewrok.PKType
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.memberFlowAsStateFlow
import tv.athena.live.beauty.component.common.liveStatusService

class EntShowLiveCameraFocusViewModel(
        private val beautyViewModel: FocusComponentViewModel,
        private val beautyContext: BeautyComponentContext,
        private val scope: CoroutineScope
) : ViewModel() {

    /**
     * showTipFlow watches this for the locked-to-unlocked change.
     */
    val lastLockStatusFlow = beautyViewModel.repoFlow.memberFlowAsStateFlow(viewModelScope) {
        focusLockedFlow
    }

    /**
     * focusEventFlow reacts to each true value here.
     */
    val focusLockResumeFlow = beautyViewModel.repoFlow.memberFlowAsStateFlow(viewModelScope) {
        exposureFlow
    }

    val lastFocusPositionFlow = beautyViewModel.repoFlow.memberFlowAsStateFlow(viewModelScope) {
        focusPositionFlow
    }

    val liveRepositoryFlow = beautyContext.commonService.getSDKLifecycleService().liveRepositoryState

    private val liveStatusService = beautyContext.commonService.liveStatusService

    /**
     * Set to true while two or more video streams are live; needCameraFocusFlow then turns focus
     * off unless focusEnabledState overrides it.
     */
    private val externalFocusControl = MutableStateFlow(false)

    private val resetRepository = CameraFocusResetRepository(beautyViewModel, beautyContext, scope)

    /**
     * The repository is built on first access, which can happen in the collector below, in
     * isShowTip, in markDoubleClick or in onCleared.
     */
    private val repositoryLazy = lazy {
        EntShowLiveCameraFocusRepository(beautyContext.coreEffectDataApi)
    }

    private val focusRepository by repositoryLazy

    private fun startCollecting() {
        // These collectors run in the caller's scope, not viewModelScope, so clearing the view
        // model does not by itself cancel them.
        scope.launch {
            var hasRepository = false
            beautyContext.commonService.getSDKLifecycleService().liveRepositoryState.collect {
                LogWrapper.info(TAG, "collectLiveRepository: $it")
                // Tips reset only when a present repository goes away: A then null resets, null
                // then null does not.
                if (it == null && hasRepository) {
                    focusRepository.resetTipChecks()
                }
                hasRepository = it != null
            }
        }

        // Two or more video streams forbid camera focus
        scope.launch {
            liveStatusService.videoStreamCountFlow.collect {
                // One stream gives false, two or three give true.
                externalFocusControl.value = it >= 2
            }
        }
    }

    /** The fragment's view of these flows: the PK state, the live repository, and the focus point to show again. */
    val focusShowFlow: StateFlow<Boolean>
        get() = joyPkFlow

    val focusStateFlow
        get() = liveRepositoryFlow

    /** A tap at the last focus point each time the locked focus is resumed. */
    val focusEventFlow: Flow<MotionEvent> = focusLockResumeFlow.filter { it == true }.mapNotNull {
        // A null last position drops the event through mapNotNull; otherwise a synthetic
        // ACTION_DOWN at that point with zero times and meta state.
        lastFocusPositionFlow.value?.let { MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, it.first, it.second, 0) }
    }

    /** Emits when the focus turns from locked to unlocked (the fixed tip then shows). */
    val showTipFlow: Flow<Unit> = flow {
        // The start value false means an initial false or null emits nothing; true then false
        // emits once.
        var locked = false
        lastLockStatusFlow.collect {
            if (locked && it == false) emit(Unit)
            locked = it == true
        }
    }

    val joyPkFlow: StateFlow<Boolean>
    init {
        // startCollecting uses liveStatusService and externalFocusControl, which are already set
        // because initializers run in declaration order.
        startCollecting()

        val pkFlow = MutableStateFlow(false)
        liveStatusService.pkTypeFlow.onEach {
            val newValue = it == PKType.JoyPK// 是否pk状态
            // The flow is written only when the JoyPK state changes.
            if (newValue != pkFlow.value) {
                pkFlow.value = newValue
            }
        }.launchIn(viewModelScope)
        joyPkFlow = pkFlow
    }

    val needCameraFocusFlow = combine(
            beautyContext.commonService.getCameraService().previewState,
            beautyViewModel.focusEnabledState,
            externalFocusControl
    ) { isPreview, externalCameraFocusControl, isForbidByVideoStreamCount ->
        LogWrapper.info(TAG,
                "isNeedCameraFocus: change," +
                        " isPreview=$isPreview," +
                        " externalCameraFocusControl=$externalCameraFocusControl," +
                        " isForbidByVideoStreamCount=$isForbidByVideoStreamCount"
        )
        // The middle value is focusEnabledState: when non-null it decides alone; when null,
        // preview on with one stream gives true, and preview on with two streams gives false.
        externalCameraFocusControl ?: (isPreview && !isForbidByVideoStreamCount)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    fun resetFocus(from: String) {
        // The `from` label is passed to the repository; nothing happens without one.
        beautyViewModel.repoFlow.value?.cancelFocusLock(from)
    }

    /**
     * The camera's exposure compensation; reads 1f while no repository is present.
     */
    var zoomRatio: Float
        get() = beautyViewModel.repoFlow.value?.getExposureCompensation() ?: 1f
        set(value) {
            beautyViewModel.repoFlow.value?.setExposureCompensation(value)
        }

    /**
     * Whether focus and exposure are locked; reads false while no repository is present.
     */
    val isPreview: Boolean
        get() = beautyViewModel.repoFlow.value?.isFocusLocked() ?: false

    val isShowTip: Boolean
        get() = focusRepository.tipStateFlow.value

    fun markDoubleClick() {
        viewModelScope.launch {
            focusRepository.markDoubleClick()
        }
    }

    /**
     * Returns the repository's result, or null when none is present.
     */
    fun focusAt(x: Float, y: Float, previewRect: CameraFocusResumeHelper.PreviewInfo?) = beautyViewModel.repoFlow.value?.setFocusPosition(x, y, previewRect)

    fun setFocusLock(isLock: Boolean) {
        // Ignored when no repository is present.
        beautyViewModel.repoFlow.value?.run {
            setFocusLocked(isLock)
        } ?: return
    }

    fun updatePreviewInfo(previewRect: CameraFocusResumeHelper.PreviewInfo) = beautyViewModel.repoFlow.value?.setPreviewRect(previewRect)

    override fun onCleared() {
        super.onCleared()
        LogWrapper.info(TAG, "onCleared")
        // Tips are reset before the reset repository stops collecting; this access creates
        // focusRepository if it was never used.
        focusRepository.resetTipChecks()
        resetRepository.cancelCollect()
    }


    companion object {
        const val TAG = "EntShowLiveCameraFocusViewModel"
    }
}
