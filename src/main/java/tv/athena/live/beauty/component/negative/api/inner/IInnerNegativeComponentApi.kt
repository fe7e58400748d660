/*
 * Module-internal inner API, registered with the manager by NegativeComponent, for switching
 * collection on or off and observing the configuration string.
 */
package tv.athena.live.beauty.component.negative.api.inner

import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.component.base.IInnerComponentApi

internal interface IInnerNegativeComponentApi : IInnerComponentApi {
    fun enableDevConfigCollect(enable: Boolean)
    val curDevConfig: StateFlow<String> //实时的美颜配置信息
}
