package tv.athena.live.beauty.ui.focus

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.focus.FocusComponentViewModel
import tv.athena.live.beauty.core.framewrok.PKType
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.defaultScope
import tv.athena.live.beauty.utils.memberStateFlow
import tv.athena.live.beauty.component.common.liveStatusService

class EntShowLiveCameraFocusViewModel(
        private val beautyViewModel: FocusComponentViewModel,
        private val beautyContext: BeautyComponentContext,
        private val scope: CoroutineScope
) : ViewModel() {

    val lastLockStatusFlow = beautyViewModel.repoFlow.memberStateFlow(viewModelScope) {
        focusLockedFlow
    }

    val focusLockResumeFlow = beautyViewModel.repoFlow.memberStateFlow(viewModelScope) {
        exposureFlow
    }

    val lastFocusPositionFlow = beautyViewModel.repoFlow.memberStateFlow(viewModelScope) {
        focusPositionFlow
    }

    val liveRepositoryFlow = beautyContext.commonService.liveRepositoryProvider.repositoryFlow

    private val liveStatusService = beautyContext.commonService.liveStatusService

    private val externalFocusControl = MutableStateFlow(false)

    private val resetRepository = CameraFocusResetRepository(beautyViewModel, beautyContext, scope)

    private val repositoryLazy = lazy {
        EntShowLiveCameraFocusRepository(beautyContext.coreEffectDataApi)
    }

    private val focusRepository by repositoryLazy

    private fun startCollecting() {
        // These collectors run on the passed scope, not viewModelScope, so clearing this ViewModel
        // does not cancel them.
        scope.launch {
            var hasRepository = false
            beautyContext.commonService.liveRepositoryProvider.repositoryFlow.collect {
                LogWrapper.e(TAG, "collectLiveRepository: $it")
                // Tip checks reset only when a repository goes away. A first emission of null does
                // not count, because hasRepository starts false.
                if (it == null && hasRepository) {
                    focusRepository.resetTipChecks()
                }
                hasRepository = it != null
            }
        }

        // Two or more video streams forbid camera focus
        scope.launch {
            liveStatusService.videoStreamCountFlow.collect {
                externalFocusControl.value = it >= 2
            }
        }
    }

    val joyPkFlow: StateFlow<Boolean>
    init {
        startCollecting()

        val pkFlow = MutableStateFlow(false)
        liveStatusService.pkTypeFlow.onEach {
            // Only JoyPK counts as PK here. Every other type maps to false.
            val newValue = it == PKType.JoyPK// 是否pk状态
            // The flow is written only when the JoyPK state actually flips.
            if (newValue != pkFlow.value) {
                pkFlow.value = newValue
            }
        }.launchIn(defaultScope)
        joyPkFlow = pkFlow
    }

    val needCameraFocusFlow = combine(
            beautyContext.commonService.previewService.isPreviewFlow,
            beautyViewModel.getFocusEnabledState(),
            externalFocusControl
    ) { isPreview, externalCameraFocusControl, isForbidByVideoStreamCount ->
        LogWrapper.e(TAG,
                "isNeedCameraFocus: change," +
                        " isPreview=$isPreview," +
                        " externalCameraFocusControl=$externalCameraFocusControl," +
                        " isForbidByVideoStreamCount=$isForbidByVideoStreamCount"
        )
        // A non-null enabled state always wins. Only when it is null does focus depend on preview
        // with fewer than two streams. Example: state null, preview true, 2 streams gives false.
        externalCameraFocusControl ?: (isPreview && !isForbidByVideoStreamCount)
    }.stateIn(viewModelScope, SharingStarted.a.d(), false)

    fun resetFocus(from: String) {
        beautyViewModel.repoFlow.value?.cancelFocusLock(from)
    }

    /**
     * Falls back to 1f while no repository is present.
     */
    fun getZoomRatio() = beautyViewModel.repoFlow.value?.getExposureCompensation() ?: 1f

    /**
     * Reads false while no repository is present.
     */
    fun isPreview() = beautyViewModel.repoFlow.value?.isFocusLocked() ?: false

    fun isExternalFocusLocked() = focusRepository.getTipStateFlow().value

    fun markDoubleClick() {
        viewModelScope.launch {
            focusRepository.updateTipState()
        }
    }

    fun setZoomRatio(value: Float) {
        beautyViewModel.repoFlow.value?.setExposureCompensation(value)
    }

    fun focusAt(x: Float, y: Float, previewRect: CameraFocusResumeHelper.PreviewInfo?) = beautyViewModel.repoFlow.value?.setFocusPosition(x, y, previewRect)

    fun setFocusLock(isLock: Boolean) {
        beautyViewModel.repoFlow.value?.run {
            setFocusLocked(isLock)
        } ?: return
    }

    fun setPreviewRect(previewRect: CameraFocusResumeHelper.PreviewInfo) = beautyViewModel.repoFlow.value?.setPreviewRect(previewRect)

    override fun onCleared() {
        super.onCleared()
        LogWrapper.e(TAG, "onCleared")
        // Clears tip checks and stops reset collection before the ViewModel goes away.
        focusRepository.resetTipChecks()
        resetRepository.cancelCollect()
    }


    companion object {
        const val TAG = "EntShowLiveCameraFocusViewModel"
    }
}
