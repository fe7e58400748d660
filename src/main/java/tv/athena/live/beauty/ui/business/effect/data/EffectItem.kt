/*
 * Wraps a ServerEffect with list UI state. downLoadType starts from effect.hasDownload and is
 * refreshed only through checkDownload.
 */
package tv.athena.live.beauty.ui.business.effect.data

import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.core.tempdata.ServerEffect

class EffectItem(val effect: ServerEffect) {
    var isSelected = false
    var isDownloading = false
    var downLoadType: DownLoadType =
        if (effect.hasDownload) DownLoadType.IsDownLoaded else DownLoadType.UnDownLoad
    var isEnabled = true

    val isInvalid: Boolean
        get() = effect.isIdInvalid()

    /**
     * 检查道具是否已经下载
     */
    fun checkDownload(
        effectCacheType: EffectCacheType,
        forceCheck: Boolean = false,
        ignoreCheckUrl2: Boolean = false
    ) {
        // Once an item is known to be downloaded, a check runs only when forced, which saves
        // repeated cache lookups.
        if (!forceCheck && downLoadType != DownLoadType.UnDownLoad) {
            return
        }
        effect.checkHasDownLoad(effectCacheType, ignoreCheckUrl2)
        // The state is read back from effect.hasDownload after checkHasDownLoad, so it follows
        // whatever that check left.
        downLoadType =
            if (effect.hasDownload) DownLoadType.IsDownLoaded else DownLoadType.UnDownLoad
    }
}
