/*
 * Carries out the focus API calls: enabling focus emits on the view model's state flow, and zoom
 * is set straight on the preview element manager when it exists.
 */
package tv.athena.live.beauty.component.focus

import app.log.LogHelper
import tv.athena.live.beauty.component.preview.api.IFocusComponentApi
import tv.athena.live.beauty.component.preview.api.inner.IInnerFocusComponentApi

class FocusComponentApiImpl(private val viewModel: FocusComponentViewModel) : IFocusComponentApi, IInnerFocusComponentApi {
    override fun enableCameraFocus(enable: Boolean) {
        LogHelper.logBooleanValue("enableCameraFocus: ", "FocusComponent", enable)
        // Emitting to a MutableStateFlow never suspends, so tryEmit always succeeds and replaces
        // the previous value.
        viewModel.focusEnabledState.tryEmit(enable)
    }

    override fun enableCameraZoom(enable: Boolean) {
        // Has no effect while previewElementManager is null.
        viewModel.previewElementManager?.cameraZoomEnabled = enable
    }
}
