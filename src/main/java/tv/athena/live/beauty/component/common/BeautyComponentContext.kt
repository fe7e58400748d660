/*
 * Holds what the beauty components share: the coroutine scope, the beauty config, the common
 * service and the effect data API, plus a component manager that is assigned after construction.
 */
package tv.athena.live.beauty.component.common

import kotlinx.coroutines.CoroutineScope
import tv.athena.live.base.arch.IComponentContext
import tv.athena.live.beauty.component.base.BaseComponentManager
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi

/**
 * 这里假设所有的Component在同一CoroutineScope中使用，如果需要在各自的CoroutineScope中使用，则需要将其放入各自的Component.kt中去实现
 */
class BeautyComponentContext(
    liveBeautyScope: CoroutineScope,
    liveBeautyConfig: ILiveBeautyConfig,
    commonService: ICommonService,
    coreEffectDataApi: ICoreEffectDataApi
) : IComponentContext {
    public val scope: CoroutineScope = liveBeautyScope
    /**
     * This is lateinit, so reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    public lateinit var componentManager: BaseComponentManager
    public val config: ILiveBeautyConfig = liveBeautyConfig

    /**
     * The renamed JVM getter avoids a signature clash with the explicit getLiveBeautyConfig()
     * below; both return the same config object.
     */
    @get:JvmName("liveBeautyConfigValue")
    val liveBeautyConfig: ILiveBeautyConfig
        get() = config

    fun getLiveBeautyConfig(): ILiveBeautyConfig = config

    /**
     * This is the same JVM-name rename, here avoiding a clash with getCommonService().
     */
    @get:JvmName("commonServiceValue")
    public val commonService: ICommonService = commonService

    fun getCommonService(): ICommonService = commonService

    public val coreEffectDataApi: ICoreEffectDataApi = coreEffectDataApi

}
