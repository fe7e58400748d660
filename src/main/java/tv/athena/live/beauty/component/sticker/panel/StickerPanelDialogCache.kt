/*
 * Keeps sticker panel state for one user: the bid of the last chosen group and a remembered scroll
 * height for each group bid. The holder is created lazily on the first read or write. setUid
 * discards it when the uid changes, so another user starts fresh.
 */
package tv.athena.live.beauty.component.sticker.panel

import app.log.LogHelper
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.utils.LogWrapper

class StickerPanelDialogCache {
    companion object {
        private const val TAG = "StickerPanelDialogCache"
    }

    class StickDialogCache(
        var lastChooseGroupBid: String?,
        var stickDialogCacheMap: HashMap<String, Int>,
    )

    private var currentUid: Long? = null
    var dialogCache: StickDialogCache? = null

    /**
     * Creates the holder on demand and stores it, so every accessor below works on the same
     * instance until it is cleared.
     */
    private fun getOrCreateDialogCache(): StickDialogCache {
        dialogCache?.let {
            return it
        }
        return StickDialogCache(
            lastChooseGroupBid = "",
            stickDialogCacheMap = hashMapOf(),
        ).also { dialogCache = it }
    }

    /**
     * Gives the index of the group whose bid equals the last chosen bid, or 0 for a null list or
     * no match; for example, bids [a, b, c] with last b give 1, and last d gives 0.
     */
    fun findStickIndex(stickPanelGroups: List<EffectGroup>?): Int {
        var index = 0
        stickPanelGroups?.let {
            index = it.indexOfFirst { item ->
                item.bid == getOrCreateDialogCache().lastChooseGroupBid
            }.takeIf { index -> index != -1 } ?: 0
        }
        return index
    }

    fun getStickScrollHeight(bid: String): Int {
        // A bid never seen yields 0, which the next call writes back, so even a read adds a map
        // entry.
        val height = getOrCreateDialogCache().stickDialogCacheMap[bid] ?: 0
        setStickScrollHeight(bid, height)
        return height
    }

    fun setLastChooseGroupBid(bid: String?) {
        LogHelper.logConcatError(
            "[setStickLastChooseGroupBid] bid:", bid,
            TAG
        )
        getOrCreateDialogCache().lastChooseGroupBid = bid
    }

    /**
     * Keeps the last chosen group bid; does nothing if no holder exists yet.
     */
    fun clearScrollHeights() {
        dialogCache?.stickDialogCacheMap?.clear()
    }

    fun clearDialogCache() {
        dialogCache = null
    }

    // A different uid invalidates the cached panel state.
    fun setUid(uid: Long?) {
        // currentUid starts as null, so a first call with null clears nothing.
        if (currentUid != uid) {
            currentUid = uid
            clearDialogCache()
        }
    }

    fun setStickScrollHeight(bid: String, height: Int) {
        LogWrapper.info("StickerPanelDialogCache", "[setStickScrollWidth] bid:${bid}, height:${height}")
        getOrCreateDialogCache().stickDialogCacheMap[bid] = height
    }
}
