/*
 * Keeps filter and makeup values per ovoId in a concurrent in-memory map and mirrors that map to
 * the default SharedPreferences as one JSON array, stored under a key built from the current login
 * uid. Construction starts a background load that merges the stored entries into the map. Each
 * save updates the map at once, then waits for that load before it rewrites the whole array.
 */
package tv.athena.live.beauty.ui.newui.utils

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import tv.athena.live.beauty.component.common.ICommonService
import tv.athena.live.beauty.core.framewrok.ILoginService
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences

class BeautyProgressCache(
    userScope: CoroutineScope,
    commonService: ICommonService?
) {
    companion object {
        private const val TAG = "BeautyProgressCache"
    }

    private val loginService: ILoginService? = commonService?.getLoginService()
    private val filterCache = ConcurrentHashMap<String, FilterStyleParam>()

    /**
     * Adding a new SupervisorJob replaces userScope's Job in the context, so a failed load or save
     * does not cancel sibling coroutines.
     */
    private val scope = CoroutineScope(userScope.coroutineContext + Dispatchers.IO + SupervisorJob())

    private val loadJob: Job

    private fun buildCacheKey(): String {
        return "BeautyProgressCache_${loginService?.getUid()}"
    }

    /**
     * Returns null for an unknown ovoId, and also while the initial load has not yet filled the
     * map.
     */
    fun getFilterParam(ovoId: String): FilterStyleParam? {
        return filterCache[ovoId]
    }

    fun saveFilterParam(ovoId: String, value: FilterStyleParam) {
        filterCache[ovoId] = value
        scope.launch {
            // Waiting for the load ensures that stored entries are in the map first, so an early
            // save cannot overwrite the preferences with only the new entry.
            loadJob.join()
            val cacheArray = JSONArray()
            // The full map is serialized on every save, not just the changed entry.
            filterCache.forEach { (ovoId, filterStyleParam) ->
                cacheArray.put(JSONObject().apply {
                    put("ovoId", ovoId)
                    put("filterParam", filterStyleParam.filterParam)
                    put("makeUpParam", filterStyleParam.makeUpParam)
                })
            }
            val cacheJson = cacheArray.toString()

            LogWrapper.info(TAG, "[saveFilterLastValue] ovoId:${ovoId}, cacheJson:${cacheJson}")
            // apply() writes asynchronously; the key is rebuilt at this point, so it follows
            // whichever uid is current when the save runs.
            getDefaultSharedPreferences().edit().putString(buildCacheKey(), cacheJson).apply()
        }
    }

    init {
        loadJob = scope.launch {
            val cacheJson = getDefaultSharedPreferences()
                .getString(buildCacheKey(), "[]")
            cacheJson?.let {
                try {
                    val cacheArray = JSONArray(cacheJson)
                    LogWrapper.info(TAG, "[initUser] user:${loginService?.getUid()}, cacheJson:${cacheJson}")

                    for (i in 0 until cacheArray.length()) {
                        val item = cacheArray.getJSONObject(i)
                        val ovoId = item.optString("ovoId")
                        val filterParam = item.optString("filterParam")
                        val makeUpParam = item.optString("makeUpParam")
                        // Keeps an item only if it has an ovoId and at least one value. For
                        // example, {"ovoId":"a","filterParam":0.5} becomes FilterStyleParam(0.5f,
                        // null), while {"ovoId":"a"} is skipped.
                        if (ovoId.isNotEmpty() && (filterParam.isNotEmpty() || makeUpParam.isNotEmpty())) {
                            // putIfAbsent lets any value saved before the load finished win over
                            // the stored one.
                            filterCache.putIfAbsent(ovoId, FilterStyleParam(
                                filterParam.toFloatOrNull(), makeUpParam.toFloatOrNull()
                            ))
                        }
                    }
                } catch (e: Exception) {
                    // Malformed JSON stops parsing here; entries read before the error stay in the
                    // map.
                    LogWrapper.error(TAG, "[initUser] e:${e}")
                }
            }
        }
    }
}
