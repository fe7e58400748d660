package tv.athena.live.beauty.component.light.api.inner

import tv.athena.live.beauty.component.base.IInnerComponentApi

/**
 * @Description Inner API for LightComponent
 */
interface IInnerLightComponentApi : IInnerComponentApi
