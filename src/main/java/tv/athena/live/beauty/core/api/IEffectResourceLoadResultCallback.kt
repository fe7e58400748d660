package tv.athena.live.beauty.core.api

import tv.athena.live.beauty.core.api.bean.BeautyDataReadyState

/**
 * 美颜表情特效资源下载完成回调
 */
interface IEffectResourceLoadResultCallback {
    /**
     * 渲染-表情特效类型资源加载完成回调
     */
    fun onLoadResult(result: BeautyDataReadyState)
}
