/*
 * Registers the light component with the component framework under ILightComponentApi and supplies
 * its public API, its inner API and a new LightComponentViewModel.
 */
package tv.athena.live.beauty.component.light

import tv.athena.live.annotation.ComponentRegister
import tv.athena.live.beauty.component.base.BeautyBaseComponent
import tv.athena.live.beauty.component.light.api.ILightComponentApi
import tv.athena.live.beauty.component.light.api.inner.IInnerLightComponentApi

@ComponentRegister(componentApiClazz = ILightComponentApi::class)
class LightComponent : BeautyBaseComponent<
        ILightComponentApi,
        IInnerLightComponentApi,
        LightComponentViewModel>() {

    /**
     * One lazily built LightComponentApiImpl serves as both the public and the inner API, so
     * createApi and createInnerApi return the same instance.
     */
    private val apiImplLazy: Lazy<LightComponentApiImpl> = lazy { LightComponentApiImpl(this) }
    private val apiImpl: LightComponentApiImpl by apiImplLazy

    override fun createApi(): ILightComponentApi {
        return apiImpl
    }

    override fun createInnerApi(): IInnerLightComponentApi {
        return apiImpl
    }

    override fun createViewModel(): LightComponentViewModel {
        return LightComponentViewModel()
    }
}
