/*
 * Exposes camera zoom state to the UI by building a CameraZoomRepository tied to viewModelScope
 * and handing out its gesture listener and state flows as they are. Because the flows are the
 * repository's own mutable instances, a value written by the UI changes repository state directly.
 * Gear choices are passed on to the repository, and the zoom is reset when the view model is
 * cleared.
 */
package tv.athena.live.beauty.ui.zoom

import android.view.ScaleGestureDetector
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.focus.FocusComponentViewModel
import tv.athena.live.beauty.utils.LogWrapper

class CameraZoomViewModel(
    componentContext: BeautyComponentContext,
    componentVH: FocusComponentViewModel,
) : ViewModel() {
    companion object{
        const val TAG = "CameraZoomViewModel"
    }
    private val repository =
        CameraZoomRepository(componentContext, componentVH, viewModelScope)
    val scaleListener: ScaleGestureDetector.SimpleOnScaleGestureListener = repository.scaleGestureListener
    val enabled: MutableStateFlow<Boolean> = repository.zoomEnabledFlow

    /**
     * Read once at construction, so later changes in the repository are not reflected here.
     */
    val isZoomSupported: Boolean = repository.isZoomSupported
    val zoomLevel: MutableStateFlow<Float> = repository.zoomScaleFlow
    val gear: MutableStateFlow<CameraZoomRepository.ZoomGear> = repository.zoomGearFlow

    // 是否显示滑块
    val visible: MutableStateFlow<Boolean> = repository.zoomGearVisibleFlow
    fun selectGear(gear: CameraZoomRepository.ZoomGear) {
        repository.setCameraZoomGear(gear)
    }

    override fun onCleared() {
        super.onCleared()
        LogWrapper.info(TAG, "onCleared")
        repository.resetZoom()
    }
}
