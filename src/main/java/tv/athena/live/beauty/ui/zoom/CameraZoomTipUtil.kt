/*
 * Shows the camera zoom guide at most once, because both an in-memory flag and a saved preference
 * stop repeats, and the first call asks the beauty event handler to reset.
 */
package tv.athena.live.beauty.ui.zoom

import tv.athena.live.beauty.core.LiveBeautyKit
import tv.athena.live.beauty.core.api.AbsLiveBeautyEventHandler
import tv.athena.live.beauty.utils.getDefaultSharedPreferences

/**
 * @Description Camera zoom tip utility
 *
 */
object CameraZoomTipUtil {


    private var guideShown = false

    /**
     * 展示相机缩放的引导
     */
    fun showCameraZoomGuide(liveBeautyKit: LiveBeautyKit?) {

        if (guideShown) {
            return
        }

        if (getDefaultSharedPreferences().getBoolean("sp_key_camera_zoom_guide", false)) {
            return
        }

        // The flag is set before the preference write, so later calls in this process return
        // early.
        guideShown = true

        (liveBeautyKit?.eventHandler as? AbsLiveBeautyEventHandler)
            ?.onReset()

        getDefaultSharedPreferences().edit().putBoolean("sp_key_camera_zoom_guide", true).apply()
    }
}
