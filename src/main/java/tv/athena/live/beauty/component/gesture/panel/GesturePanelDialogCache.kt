/*
 * Keeps the gesture panel dialog's scroll state for one user: an overall scroll height and a
 * height per bid, both stored in one GestureDialogCache that is created only when first written.
 * The getters return 0 when nothing is cached. The setters create the holder on demand through
 * ensureDialogCache. setUid throws the holder away whenever the uid changes, so callers should set
 * the uid before they read or write.
 */
package tv.athena.live.beauty.component.gesture.panel

/**
 * 原GesturePanelDialog的缓存
 */
class GesturePanelDialogCache {

    private var currentUid: Long? = null

    private var dialogCache: GestureDialogCache? = null

    fun clearDialogCache() {
        dialogCache = null
    }

    fun getDialogCache(): GestureDialogCache? {
        return dialogCache
    }

    fun getScrollHeight(): Int {
        return dialogCache?.scrollHeight ?: 0
    }

    fun getHeightForBid(bid: String): Int {
        return dialogCache?.gestureDialogCacheMap?.get(bid) ?: 0
    }

    /**
     * Keeps the holder object but zeroes its height and empties the bid map; it does nothing if no
     * holder exists yet.
     */
    fun clearScrollState() {
        dialogCache?.scrollHeight = 0
        dialogCache?.gestureDialogCacheMap?.clear()
    }

    /**
     * 获取缓存，`不存在则创建`
     */
    private fun ensureDialogCache(): GestureDialogCache {
        // The local val shadows the property, so the returned value is non-null whether it was
        // already there or was just created and stored.
        val dialogCache = dialogCache ?: run {
            val newCache = GestureDialogCache()
            dialogCache = newCache
            newCache
        }
        return dialogCache
    }

    fun setDialogCache(cache: GestureDialogCache?) {
        dialogCache = cache
    }

    fun setScrollHeight(height: Int) {
        ensureDialogCache().scrollHeight = height
    }

    fun putBidHeight(bid: String, width: Int) {
        ensureDialogCache().gestureDialogCacheMap[bid] = width
    }

    fun setUid(uid: Long?) {
        // Passing the same uid again, including null after null, keeps the cache; switching from
        // uid 1 to uid 2 drops it, so getScrollHeight then returns 0.
        if (currentUid != uid) {
            currentUid = uid
            // Clear data
            dialogCache = null
        }
    }

    /**
     * 接口 | 蒙版特效列表 的缓存类
     */
    class GestureDialogCache(
        var scrollHeight: Int = 0,
        val gestureDialogCacheMap: HashMap<String, Int> = hashMapOf(),
    )

    companion object {
        private const val logTag = "GesturePanelDialogCache"
    }
}
