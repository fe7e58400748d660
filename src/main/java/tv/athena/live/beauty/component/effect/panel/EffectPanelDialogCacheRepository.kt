/*
 * Holds the emoji dialog cache across dialog openings and drops it when the user id changes or on
 * destroy. EffectPanelDialogCache recreates it lazily afterwards.
 */
package tv.athena.live.beauty.component.effect.panel

import tv.athena.live.beauty.utils.LogWrapper

/** 打开Dialog时，缓存的状态 */
class EffectPanelDialogCacheRepository {
    companion object {
        private const val logTag = "PanelDialogCacheRepository"
    }

    private var lastUid: Long? = null

    var emojiDialogCache: EmojiDialogCache? = null

    fun updateUid(uid: Long?) {
        LogWrapper.info(logTag, "[updateUid] lastUid:$lastUid, uid:$uid")
        // Passing the same uid again keeps the cache; any change, including to or from null,
        // discards it.
        if (lastUid != uid) {
            lastUid = uid
            emojiDialogCache = null
        }
    }

    fun destroy() {
        LogWrapper.info(logTag, "[destroy]")
        emojiDialogCache = null
    }

    fun resetScroll() {
        LogWrapper.info(logTag, "[resetScroll]")
        // Clears only the scroll positions; the last chosen group is kept.
        emojiDialogCache?.emojiDialogCacheMap?.clear()
    }

    class EmojiDialogCache(var lastChooseGroupBid: String?, var emojiDialogCacheMap: HashMap<String, Int>)
}
