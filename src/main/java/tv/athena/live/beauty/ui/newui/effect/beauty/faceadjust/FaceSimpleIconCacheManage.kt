/*
 * Keeps an in-memory cache of quick face-beauty thumbnail drawables, keyed by effect id plus
 * "_selectedThumb" or "_normalThumb". cacheSimpleDrawables loads every non-empty thumbnail URL
 * concurrently on Dispatchers.IO, then awaits each load and stores the non-null results.
 * getDrawable rebuilds the same key for lookup, so a thumbnail is only returned once its load has
 * finished and before clearCache runs. The map is one process-wide object shared by all callers.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import android.graphics.drawable.Drawable
import androidx.fragment.app.Fragment
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.live.beauty.core.api.IImageLoadProvider
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.newui.utils.dpToPx
import tv.athena.live.beauty.utils.LogWrapper

object FaceSimpleIconCacheManage {

    private const val TAG = "FaceSimpleIconCacheManage"

    /**
     * Only storeDrawable adds entries, and only clearCache removes them.
     */
    private val simpleDrawableCache: MutableMap<String, Drawable> = mutableMapOf()

    /**
     * Overwrites any earlier drawable for the same key, so loading the same effect list again
     * replaces its entries.
     */
    private fun storeDrawable(key: String, drawable: Drawable) {
        simpleDrawableCache[key] = drawable
    }

    /**
     * 缓存快捷美颜的图标
     * @param scope 协程
     * @param fragment 用于获取context，context为空时不加载
     * @param simpleFaceEffectList 快捷的美颜数据
     * @param imageService 图片加载服务
     */
    fun cacheSimpleDrawables(
        scope: CoroutineScope,
        fragment: Fragment,
        imageService: IImageLoadProvider,
        simpleFaceEffectList: List<ServerEffect>?
    ) {
        scope.launch {
            LogWrapper.info(TAG, "[cacheFaceSimpleDrawable] start==")

            // A duplicate effect id replaces the earlier Deferred under the same key, so only the
            // last load for that key is awaited and stored.
            val deferredList = mutableMapOf<String, Deferred<Drawable?>>()
            // If the fragment has no context, the coroutine returns before any load starts and the
            // cache stays unchanged.
            val ctx = fragment.context ?: return@launch

            simpleFaceEffectList?.forEach {
                if (!it.selectedThumb.isNullOrEmpty()) {
                    // For an effect with id 7, the key is "7_selectedThumb". Each async starts at
                    // once, so all thumbnails download in parallel.
                    deferredList["${it.id}_selectedThumb"] = async {
                        withContext(Dispatchers.IO) {
                            try {
                                imageService.submitGetDrawable(
                                    context = ctx,
                                    url = it.selectedThumb,
                                    width = 50.dpToPx(),
                                    height = 50.dpToPx(),
                                )
                            } catch (e: Exception) {
                                // Catching here turns a failed load into null, so one bad URL does
                                // not fail the whole launch or its other loads.
                                LogWrapper.error(
                                    TAG,
                                    "[cacheFaceSimpleDrawable] name:${it.name}, " +
                                            "selectedThumb:${it.selectedThumb}, " +
                                            "submitGetDrawable error:",
                                    e
                                )
                                null
                            }
                        }
                    }
                }
                if (!it.normalThumb.isNullOrEmpty()) {
                    deferredList["${it.id}_normalThumb"] = async {
                        withContext(Dispatchers.IO) {
                            try {
                                imageService.submitGetDrawable(
                                    context = ctx,
                                    url = it.normalThumb,
                                    width = 50.dpToPx(),
                                    height = 50.dpToPx(),
                                )
                            } catch (e: Exception) {
                                LogWrapper.error(
                                    TAG,
                                    "[cacheFaceSimpleDrawable] name:${it.name}, " +
                                            "normalThumb:${it.normalThumb}, " +
                                            "submitGetDrawable error:",
                                    e
                                )
                                null
                            }
                        }
                    }
                }
            }
            // Loads are awaited in key insertion order, and each result is stored as soon as it
            // arrives. A null result adds no key.
            deferredList.forEach {
                val drawable = it.value.await()
                if (drawable != null) {
                    storeDrawable(it.key, drawable)
                }
            }
            LogWrapper.info(TAG, "[cacheFaceSimpleDrawable] finish, " +
                    "simpleDrawableCache:$simpleDrawableCache")
        }
    }

    /**
     * Does not cancel loads already running, so they can still fill the cache after it is cleared.
     */
    fun clearCache() {
        LogWrapper.info(TAG, "[clear]")
        simpleDrawableCache.clear()
    }

    /**
     * getDrawable(7, false) reads "7_normalThumb". It returns null if the load has not finished,
     * failed, or was cleared.
     */
    fun getDrawable(ovoId: Int, isSelected: Boolean): Drawable? {
        return simpleDrawableCache["${ovoId}_${if (isSelected) "selectedThumb" else "normalThumb"}"]
    }
}
