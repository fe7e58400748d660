package tv.athena.live.beauty.component.matting.api.inner

import tv.athena.live.beauty.component.base.IInnerComponentApi

/**
 * 管理人像抠图相关的操作
 */
interface IInnerMattingComponentApi : IInnerComponentApi {

    /**
     * 取消当前抠图并执行包装滤镜逻辑
     * @param holdOn true 取消并持有滤镜
     */
    fun handleCurMattingWithCoverEffect(holdOn: Boolean)

    /**
     * 判断当前抠图中背景素材是否执行中
     */
    val isCurMattingBgResWorking: Boolean
}
