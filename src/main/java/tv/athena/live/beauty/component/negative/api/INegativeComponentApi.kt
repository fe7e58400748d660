package tv.athena.live.beauty.component.negative.api

import androidx.annotation.Keep
import tv.athena.live.base.arch.IComponentApi

/**
 * Public negative-feedback API. The framework builds it as a NegativeComponent; the component watches the rendered
 * frames and the device's shaking by itself, and its debug details are reached through its inner API.
 */
@Keep
interface INegativeComponentApi : IComponentApi
