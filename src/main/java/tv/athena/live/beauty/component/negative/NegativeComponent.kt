/*
 * Registers NegativeComponent and backs both its public and inner APIs with one
 * NegativeComponentApiImpl. The impl is built on first use from the component's view model, so
 * whichever of createApi or createInnerApi runs first creates it and the other reuses it.
 */
package tv.athena.live.beauty.component.negative

import tv.athena.live.annotation.ComponentRegister
import tv.athena.live.beauty.component.base.BeautyBaseComponent
import tv.athena.live.beauty.component.base.IInnerComponentApi
import tv.athena.live.beauty.component.negative.api.INegativeComponentApi
import tv.athena.live.beauty.component.negative.api.inner.IInnerNegativeComponentApi

@ComponentRegister(componentApiClazz = INegativeComponentApi::class)
class NegativeComponent : BeautyBaseComponent<INegativeComponentApi, IInnerComponentApi, NegativeComponentViewModel>() {
    private val apiLazy: Lazy<NegativeComponentApiImpl> = lazy {
        NegativeComponentApiImpl(viewModel)
    }
    private val apiImpl: NegativeComponentApiImpl get() = apiLazy.value
    override fun createInnerApi(): IInnerComponentApi {
        return apiImpl.also {
            // Registering under IInnerNegativeComponentApi lets lookups by that interface reach
            // this instance, though the declared return type is the general IInnerComponentApi.
            getManager().registerInnerComponentApi(IInnerNegativeComponentApi::class.java, it)
        }
    }

    override fun createApi(): INegativeComponentApi {
        return apiImpl
    }

    override fun createViewModel(): NegativeComponentViewModel {
        return NegativeComponentViewModel()
    }
}
