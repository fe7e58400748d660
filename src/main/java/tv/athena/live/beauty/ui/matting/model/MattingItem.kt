/*
 * Holds one selectable matting resource around a ServerEffect and tracks whether its files are on
 * disk. The download state is seeded from effect.hasDownload when the item is built.
 * checkHasDownLoad refreshes it by having the extension helpers recheck the cache, then copying
 * hasDownload back.
 */
package tv.athena.live.beauty.ui.matting.model

import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.core.tempdata.ServerEffect

open class MattingItem(bid: String?, effect: ServerEffect, resType: MattingResType) {

    var bid = bid

    val effect: ServerEffect = effect

    var resType = resType

    var downLoadType: DownLoadType = if (effect.hasDownload) DownLoadType.IsDownLoaded else DownLoadType.UnDownLoad

    var ready = true

    // 是否已选中
    var selected = false

    fun checkHasDownLoad(forceCheck: Boolean = false) {
        // 如果forceCheck为true，则表示不管downLoadType是什么状态都需要检查一遍，如果为false,则在“未下载”状态时需要检查；
        if (!forceCheck && downLoadType != DownLoadType.UnDownLoad) {
            return
        }
        // Only THREED_EFFECT items use the 3D effect cache and its directory check. Every other
        // resType goes through the background-resource check.
        val type = if (resType == MattingResType.THREED_EFFECT) {
            EffectCacheType.VirThreeDimenEffect
        } else {
            EffectCacheType.VirBgResCache
        }
        if (type == EffectCacheType.VirThreeDimenEffect) {
            effect.updateEffectDownload(type)
        } else {
            effect.updateBgDownload(type)
        }
        // The state can move back to UnDownLoad here, because the helpers overwrite hasDownload
        // rather than only setting it.
        downLoadType = if (effect.hasDownload) DownLoadType.IsDownLoaded else DownLoadType.UnDownLoad
    }

    /**
     * 清屏或者特效无效返回true
     */
    val isInvalid: Boolean
        get() = effect.isInvalidId()
}
