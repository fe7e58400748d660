/*
 * Places the camera focus fragment, plus the zoom fragment when zoom is enabled, into a preview
 * container, and removes them again later. setPreviewElement first clears the fragments held by
 * the FragmentManager from the previous call. It then adds the new fragments, schedules a delayed
 * debug-preview check and stores the manager. destroy removes the fragments through that stored
 * manager and then drops it. The zoom flag starts from the channel config and can be changed
 * later, but it only takes effect on the next setPreviewElement call.
 */
package tv.athena.live.beauty.ui.preview

import android.app.Dialog
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.log.LogHelper
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.touch.PreviewTouchLayout
import tv.athena.live.beauty.component.focus.FocusComponentViewModel
import tv.athena.live.beauty.ui.bridge.environment.IEnvironmentService
import tv.athena.live.beauty.ui.focus.EntShowLiveCameraFocusFragment
import tv.athena.live.beauty.ui.zoom.CameraZoomFragment
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.component.common.commonDataService
import tv.athena.live.beauty.component.common.environmentService

/**
 * desc   : 美颜组件预览View管理者
 */
class FocusPreviewElementManager(
    private val beautyContext: BeautyComponentContext,
    private val beautyViewModel: FocusComponentViewModel
) {
    companion object {
        const val TAG: String = "FocusPreviewElementManager"
    }

    private val environmentService: IEnvironmentService = beautyContext.commonService.environmentService

    private var dialog: Dialog? = null

    /**
     * Read only inside setPreviewElement, so changing it does not add or remove a zoom fragment
     * that is already placed.
     */
    internal var cameraZoomEnabled: Boolean = false

    private var lastFragmentManager: FragmentManager? = null

    fun isCameraZoomEnabled(): Boolean {
        return cameraZoomEnabled
    }

    init {
        cameraZoomEnabled = beautyContext.commonService.commonDataService.channelConfig.enableCameraZoomFunc
    }

    private fun checkDebugPreview(layout: ViewGroup, fragmentManager: FragmentManager) {
        // Runs one second after setup, by which time the manager may have saved its state or been
        // destroyed, so it returns early in that case.
        if (fragmentManager.isStateSaved || fragmentManager.isDestroyed) return
        if (environmentService.isDebuggable && !beautyContext.liveBeautyConfig.hideDebugView) return
        environmentService.isDevelopingPackage
    }

    private fun addFragment(containerId: Int, tag: String, fragment: Fragment, fragmentManager: FragmentManager) {
        // commitAllowingStateLoss lets the add go through even after the host has saved its state,
        // but the change can then be lost when state is restored.
        fragmentManager.beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss()
    }

    private fun removeCameraFragments() {
        // Uses the manager from the previous setPreviewElement call, not the current one. On the
        // first call it is null, so nothing is removed.
        removeFragmentByTag("EntShowLiveCameraFocusFragment", lastFragmentManager)
        removeFragmentByTag("CameraZoomFragment", lastFragmentManager)
    }

    private fun removeFragmentByTag(tag: String, fragmentManager: FragmentManager?) {
        fragmentManager?.findFragmentByTag(tag)?.let { frg ->
            fragmentManager.beginTransaction().remove(frg).commitAllowingStateLoss()
        }
    }

    fun destroy() {
        LogWrapper.info(TAG, "destroy")
        removeCameraFragments()
        dialog?.dismiss()
        lastFragmentManager = null
    }

    fun setPreviewElement(previewContainer: ViewGroup, fragmentManager: FragmentManager, touchLayout: PreviewTouchLayout) {
        LogWrapper.info(TAG, "setElement: container=$previewContainer")
        var containerId = previewContainer.id

        removeCameraFragments()
        if (cameraZoomEnabled) {
            addFragment(containerId, "CameraZoomFragment", CameraZoomFragment(touchLayout, beautyContext, beautyViewModel), fragmentManager)
        }
        addFragment(containerId, "EntShowLiveCameraFocusFragment", EntShowLiveCameraFocusFragment(beautyViewModel, beautyContext, beautyContext.scope, touchLayout), fragmentManager)

        // Deferred debug preview check once the container is laid out
        previewContainer.postDelayed({
            checkDebugPreview(previewContainer, fragmentManager)
        }, 1000)
        // Stored only after the adds, so the next removeCameraFragments targets the fragments
        // added here.
        lastFragmentManager = fragmentManager
    }

    fun setCameraZoomEnabled(value: Boolean) {
        cameraZoomEnabled = value
        LogHelper.logBooleanValue("enableCameraZoomFunc: ", TAG, value)
    }
}
