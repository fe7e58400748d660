/*
 * Implements both the public and the inner light API for LightComponent. Event handling goes to
 * the default from IInnerLightComponentApi, and the light detection API is a
 * LightDetectionFragmentImpl built from the component and its view model.
 */
package tv.athena.live.beauty.component.light

import tv.athena.live.beauty.component.base.Event
import tv.athena.live.beauty.component.light.api.ILightComponentApi
import tv.athena.live.beauty.component.light.api.inner.IInnerLightComponentApi
import tv.athena.live.beauty.ui.api.ILightDetectionApi
import tv.athena.live.beauty.ui.light.LightDetectionFragmentImpl

class LightComponentApiImpl(private val component: LightComponent) : ILightComponentApi,
    IInnerLightComponentApi {

    /**
     * The fragment impl is built on the first call to getLightDetectionApi and then reused, so it
     * reads component.viewModel only at that moment.
     */
    private val lightDetectionApiLazy: Lazy<LightDetectionFragmentImpl> =
        lazy { LightDetectionFragmentImpl(component, component.viewModel) }
    private val lightDetectionApi: LightDetectionFragmentImpl by lightDetectionApiLazy

    override fun handleEvent(event: Event): Boolean {
        // The super<IInnerLightComponentApi> qualifier picks that interface's default
        // implementation explicitly.
        return super<IInnerLightComponentApi>.handleEvent(event)
    }

    override fun getLightDetectionApi(): ILightDetectionApi {
        return lightDetectionApi
    }
}
