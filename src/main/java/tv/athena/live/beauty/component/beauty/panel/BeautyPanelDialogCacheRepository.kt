/*
 * Holds at most one beauty dialog cache in memory and hands that same object out, so the panel
 * cache changes it in place. The cache is dropped on destroy, or whenever updateUid receives a uid
 * different from the last one, so each user starts again from defaults. resetScroll zeroes only
 * the three tab scrolls and keeps the last beauty id and the toggles.
 */
package tv.athena.live.beauty.component.beauty.panel

import tv.athena.live.beauty.utils.LogWrapper

class BeautyPanelDialogCacheRepository {

    companion object {
        private const val TAG = "BeautyPanelDialogCacheRepository"
    }

    private var cache: BeautyDialogCache? = null
    private var lastUid: Long? = null

    /**
     * 清空缓存
     */
    fun destroy() {
        LogWrapper.info(TAG, "[destroy]")
        cache = null
    }

    /**
     * 重置 scroll
     */
    fun resetScroll() {
        LogWrapper.info(TAG, "[resetScroll]")
        // Does nothing when no cache exists yet.
        cache?.run {
            faceTab.scroll = 0
            styleUpTab.scroll = 0
            filterTab.scroll = 0
        }
    }

    fun updateUid(uid: Long?) {
        LogWrapper.info(TAG, "[updateUid] lastUid:$lastUid, uid:$uid")
        // The comparison covers null, so switching between a uid and null also clears the cache,
        // while null after null keeps it.
        if (lastUid != uid) {
            lastUid = uid
            cache = null
        }
    }

    fun setCache(cache: BeautyDialogCache?) {
        this.cache = cache
    }

    fun getCache(): BeautyDialogCache? {
        return cache
    }

    /**
     * All fields are mutable because callers update the tabs in place rather than replacing the
     * cache.
     */
    class BeautyDialogCache(var lastBeautyId: Int,
                            var faceTab: BeautyTab.FaceTab,
                            var styleUpTab: BeautyTab.StyleUpTab,
                            var filterTab: BeautyTab.FilterTab) {
        sealed interface BeautyTab {
            class FaceTab(var toggleAdjustMode: Boolean, var scroll: Int, var toggleAdjustSelected: Boolean) :
                    BeautyTab

            class StyleUpTab(var scroll: Int) : BeautyTab

            class FilterTab(var scroll: Int) : BeautyTab
        }
    }
}
