/*
 * Public focus API with separate switches for camera focus and camera zoom.
 */
package tv.athena.live.beauty.component.preview.api

import androidx.annotation.Keep
import tv.athena.live.base.arch.IComponentApi

@Keep
interface IFocusComponentApi : IComponentApi {
    fun enableCameraFocus(enable: Boolean)
    fun enableCameraZoom(enable: Boolean)
}
