/*
 * Host hooks for suppressing the effect face tip and for switching screen orientation.
 */
package tv.athena.live.beauty.core.api

interface ILiveBeautyEventHandler {
    /**
     * 是否强制隐藏特效面部中间提示，该字段为true，全局都不显示特效面部中间提示
     */
    val isForceHideEffectFaceTip: Boolean

    /**
     * 是否请求切换横屏竖屏
     */
    fun requestScreenLandScape(isLandScape: Boolean) : Boolean
}
