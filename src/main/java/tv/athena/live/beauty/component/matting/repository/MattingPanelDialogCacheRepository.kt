/*
 * Keeps matting dialog state for one user across openings: the last chosen group bid, a
 * string-to-int map and a tab-click flag. destroy drops the state, and resetScroll only empties
 * the map.
 */
package tv.athena.live.beauty.component.matting.repository

import tv.athena.live.beauty.utils.LogWrapper

class MattingPanelDialogCacheRepository {

    companion object {
        private const val TAG = "MattingPanelDialogCacheRepository"
    }

    private var lastUid: Long? = null

    var dialogCache: MattingDialogCache? = null

    class MattingDialogCache(
        var lastChooseGroupBid: String?,
        var mattingDialogCacheMap: HashMap<String, Int>,
        var hasClickTabItem: Boolean = false,
    )

    fun destroy() {
        LogWrapper.info(TAG, "[destroy]")
        dialogCache = null
    }

    fun resetScroll() {
        LogWrapper.info(TAG, "[resetScroll]")
        dialogCache?.mattingDialogCacheMap?.clear()
    }

    fun updateUid(curUid: Long?) {
        LogWrapper.info(TAG, "[updateUid] lastUid:$lastUid, uid:$curUid")
        // Passing the same uid again, including null twice, keeps the cache; any change discards
        // it.
        if (lastUid != curUid) {
            lastUid = curUid
            dialogCache = null
        }
    }
}
