package tv.athena.live.beauty.component.light.api

import androidx.annotation.Keep
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.ui.api.ILightDetectionApi

/**
 * Public light-detection API. The framework builds it as a LightComponent.
 */
@Keep
interface ILightComponentApi : IComponentApi {

    /**
     * The light-detection views (entry icon and its tip) that the host places on its preview.
     */
    fun getLightDetectionApi(): ILightDetectionApi
}
