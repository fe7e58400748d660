/*
 * Remembers the beauty panel's UI state: the last selected beauty item, the scroll positions of
 * the face, style-up and filter tabs, and the face tab's two adjust toggles. It keeps this state
 * in one cache object held by the repository. Every getter and setter goes through
 * getOrCreateCache, which builds a default cache when the repository holds none. For that reason,
 * injectBeautyDefaultId must run before the first access for its id to be used. Several getters
 * write the value they read straight back, which only logs it, and forced adjust mode makes the
 * toggle getters return fixed values.
 */
package tv.athena.live.beauty.component.beauty.panel

import app.log.LogHelper
import tv.athena.live.beauty.component.beauty.panel.BeautyPanelDialogCacheRepository.BeautyDialogCache.BeautyTab
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.api.channel.IChannelConfig
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageAdapter
import tv.athena.live.beauty.utils.LogWrapper

class BeautyPanelDialogCache(private val panelDialogCacheRepository: BeautyPanelDialogCacheRepository,
                             private val componentContext: BeautyComponentContext) {

    companion object {
        private const val TAG = "BeautyPanelDialogCache"
    }

    /**
     * 新建缓存时使用的默认 beautyId
     */
    private var beautyDefaultId: Int = 0
    /**
     * Fixed at construction; it also seeds both adjust toggles of a newly created face tab.
     */
    private val expandFaceList: Boolean

    init {
        val channelConfig: IChannelConfig? = componentContext.commonService.getCommonDataService().channelConfig
        // When a channel config exists it alone decides, and expanding needs defaultExpendFaceList
        // equal to 1; only without one does beauty mode BDGASSIST decide.
        val isDiGuaAssist = if (channelConfig != null) {
            channelConfig.defaultExpendFaceList == 1
        } else {
            componentContext.liveBeautyConfig.beautyMode == BeautyMode.BDGASSIST
        }
        expandFaceList = isDiGuaAssist
    }

    /**
     * The created cache is stored and reused, so a later injectBeautyDefaultId has no effect until
     * the repository drops it through destroy or a uid change.
     */
    private fun getOrCreateCache(): BeautyPanelDialogCacheRepository.BeautyDialogCache {
        var cache = panelDialogCacheRepository.getCache()
        if (cache == null) {
            cache = BeautyPanelDialogCacheRepository.BeautyDialogCache(
                    beautyDefaultId,
                    BeautyTab.FaceTab(expandFaceList, 0, expandFaceList),
                    BeautyTab.StyleUpTab(0),
                    BeautyTab.FilterTab(0))
            panelDialogCacheRepository.setCache(cache)
        }
        return cache
    }

    /**
     * Returns the position of the first item whose id equals the cached lastBeautyId, or -1 for no
     * match or an empty list; for example, ids [3, 7, 7] with last id 7 give 1.
     */
    fun indexOfBeautyItem(itemList: List<BeautyEffectViewPageAdapter.Item>): Int {
        val lastCache = getOrCreateCache()
        // Writes the same id back unchanged.
        this.setLastBeautyId(lastCache.lastBeautyId)
        var index = 0
        for (item in itemList) {
            if (item.id == lastCache.lastBeautyId) {
                return index
            }
            index++
        }
        return -1
    }

    fun getFaceScroll(): Int {
        return getOrCreateCache().faceTab.scroll
    }

    fun isExpandFaceList(): Boolean {
        return expandFaceList
    }

    fun getFilterScroll(): Int {
        val scroll = getOrCreateCache().filterTab.scroll
        // Re-stores the value just read, leaving the cache as it was apart from the log line.
        setFilterScroll(scroll)
        return scroll
    }

    fun getStyleUpScroll(): Int {
        val scroll = getOrCreateCache().styleUpTab.scroll
        setStyleUpScroll(scroll)
        return scroll
    }

    fun injectBeautyDefaultId(id: Int) {
        this.beautyDefaultId = id
        LogHelper.logIntValue(id, "[injectBeautyDefaultId] id:", "BeautyPanelDialogCache")
    }

    fun isToggleAdjustMode(): Boolean {
        // Forced adjust mode reports the mode as on without reading or changing the cache.
        if (commonSingleService().isForceAdjustMode()) {
            return true
        }
        val readValue = getOrCreateCache().faceTab.toggleAdjustMode
        setToggleAdjustMode(readValue)
        return readValue
    }

    fun isToggleAdjustSelected(): Boolean {
        // Under forced adjust mode the selection reads as off, while the cached value is left as
        // it is.
        if (commonSingleService().isForceAdjustMode()) {
            return false
        }
        val readValue = getOrCreateCache().faceTab.toggleAdjustSelected
        setToggleAdjustSelected(readValue)
        return readValue
    }

    fun setLastBeautyId(lastBeautyId: Int) {
        getOrCreateCache().lastBeautyId = lastBeautyId
    }

    /**
     * Sets the face tab's scroll, which getFaceScroll reads back.
     */
    fun setBeautyScroll(scroll: Int) {
        LogWrapper.info("BeautyPanelDialogCache", "[setBeautyScroll] scroll:$scroll")
        getOrCreateCache().faceTab.scroll = scroll
    }

    fun setFilterScroll(scroll: Int) {
        LogWrapper.info("BeautyPanelDialogCache", "[setFilterScroll] scroll$scroll")
        getOrCreateCache().filterTab.scroll = scroll
    }

    fun setStyleUpScroll(scroll: Int) {
        LogWrapper.info("BeautyPanelDialogCache", "[setStyleUpScroll] scroll:$scroll")
        getOrCreateCache().styleUpTab.scroll = scroll
    }

    fun setToggleAdjustMode(isToggleAdjustMode: Boolean) {
        LogHelper.logBooleanValue("[setToggleAdjustMode] isToggleAdjustMode:", TAG, isToggleAdjustMode)
        getOrCreateCache().faceTab.toggleAdjustMode = isToggleAdjustMode
    }

    fun setToggleAdjustSelected(isToggleAdjustSelected: Boolean) {
        LogHelper.logBooleanValue("[setToggleAdjustSelected] isToggleAdjustSelected:", TAG, isToggleAdjustSelected)
        getOrCreateCache().faceTab.toggleAdjustSelected = isToggleAdjustSelected
    }
}
