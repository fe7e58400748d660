/*
 * Manages the on-disk beauty effect cache. It records effect use times and the users who used live
 * beauty in shared preferences, works out which cached effect directories may be removed, sums
 * their size, and hands clearing to a strategy object. getCanDeleteFiles starts from the cache
 * root and takes the entries of each registered effect-type subdirectory, minus the names that
 * getIgnoreClearDirectory collects from each recorded user's last filter, makeup, emoji, gesture
 * and sticker ids. It then adds root-level directories that a stored mapping assigns to a
 * registered type. clearBeautyCache sets the shared repository state to Cleaning and back to Idle
 * on both of its return paths.
 */
package tv.athena.live.beauty.ui.cache

import android.content.Context
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.api.cache.CacheClearStrategy
import tv.athena.live.beauty.core.bean.UserConfig
import tv.athena.live.beauty.core.cache.ClearBeautyCacheRepository
import tv.athena.live.beauty.core.cache.ClearBeautyCacheState
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.core.framewrok.BeautySDKLifecycle
import tv.athena.live.beauty.innovation.adapter.JsonUtils
import tv.athena.live.beauty.ui.cache.sticker.LivingHistoryStickerList
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences
import tv.athena.live.beauty.utils.getFileSizeInBytes
import tv.athena.live.beauty.utils.getSharedPreferences

object LiveBeautyCacheHelper {

    private const val TAG = "LiveBeautyCacheHelper"

    /**
     * Serialises the read-modify-write of the use-time JSON across coroutines launched by
     * cacheEffectUseTime, so concurrent calls don't overwrite each other's entries.
     */
    private val lock = Any()

    /**
     * SupervisorJob keeps one failed write from cancelling the scope and later launches; Default
     * keeps JSON and preference work off the caller's thread.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * 缓存特效 ovoId 的使用时间
     */
    fun cacheEffectUseTime(ovoId: Int) {
        LogWrapper.info(TAG, "[cacheEffectUseTime] ovoId:$ovoId")
        // Returns at once and the write happens asynchronously, so a read made straight after the
        // call may not yet see the new time.
        scope.launch {
            synchronized(lock) {
                // The stored value is a JSON object keyed by ovoId as a string. For example, ovoId
                // 12 becomes key "12" with System.currentTimeMillis() as its value.
                val effectUseTimeCache = getDefaultSharedPreferences().getString("sp_key_effect_use_time", null)
                var cacheJsonObject: JSONObject? = null
                var cacheJson: String? = null
                try {
                    if (effectUseTimeCache != null) {
                        try {
                            // Corrupt JSON is only logged; the null check below then starts a
                            // fresh object, which drops every earlier entry.
                            cacheJsonObject = JSONObject(effectUseTimeCache)
                        } catch (e: Exception) {
                            LogWrapper.error(TAG, "[cacheEffectUseTime] parse effectUseTimeCache:$effectUseTimeCache error:", e)
                        }
                    }
                    if (cacheJsonObject == null) {
                        cacheJsonObject = JSONObject()
                    }
                    // put overwrites the key, so each ovoId keeps only its most recent use time.
                    cacheJsonObject.put("$ovoId", System.currentTimeMillis())
                    cacheJson = cacheJsonObject.toString()
                    LogWrapper.debug(TAG, "[cacheEffectUseTime] cacheJson:$cacheJson")
                    getDefaultSharedPreferences()
                        .edit()
                        .putString("sp_key_effect_use_time", cacheJson)
                        .apply()
                } catch (e: Exception) {
                    LogWrapper.error(TAG, "[cacheEffectUseTime] ovoId:$ovoId error:", e)
                }
            }
        }
    }

    /**
     * Adds uid to the stored user-id set that getIgnoreClearDirectory later walks to protect each
     * user's last-used effects from clearing.
     */
    fun cacheUseLiveBeautyUser(uid: Long) {
        LogWrapper.info(TAG, "[cacheUseLiveBeautyUser] uid:$uid")
        val lastUserIds =
            getDefaultSharedPreferences().getStringSet("sp_key_use_live_beauty_users", null)
        LogWrapper.debug(TAG, "lastUserIds:$lastUserIds")
        val userIds: Set<String>
        if (lastUserIds.isNullOrEmpty()) {
            userIds = mutableSetOf(uid.toString())
        } else if (lastUserIds.contains(uid.toString())) {
            LogWrapper.warn(TAG, "[cacheUseLiveBeautyUser] uid:$uid already cache, ignore!")
            return
        } else {
            // The ids are copied into a new LinkedHashSet rather than added to the set returned by
            // getStringSet, which SharedPreferences does not allow callers to modify.
            userIds = LinkedHashSet<String>().also {
                it.addAll(lastUserIds)
                it.add(uid.toString())
            }
        }
        LogWrapper.info(TAG, "[cacheUseLiveBeautyUser] userIds:$userIds")
        getDefaultSharedPreferences().edit()
            .putStringSet("sp_key_use_live_beauty_users", userIds)
            .apply()
    }

    /**
     * True only for an existing directory with at least one entry. A null from listFiles, as on an
     * I/O error, counts as empty, and a plain file is rejected.
     */
    private fun checkDirectoryValid(file: File): Boolean {
        LogWrapper.info(TAG, "[checkDirectoryValid] start check file:${file.absolutePath}")
        if (!file.exists()) {
            LogWrapper.warn(
                TAG,
                "[checkDirectoryValid] not exists file:${file.name}, ignore!"
            )
            return false
        }
        if (file.isDirectory) {
            val effectFiles = file.listFiles()
            if (effectFiles.isNullOrEmpty()) {
                LogWrapper.warn(
                    TAG,
                    "[checkDirectoryValid] effectFiles isNullOrEmpty, ignore!"
                )
                return false
            }
            LogWrapper.info(TAG, "[checkDirectoryValid] file:${file.name} is valid")
            return true
        } else {
            LogWrapper.warn(
                TAG,
                "[checkDirectoryValid] not is a directory file:${file.name}, ignore!"
            )
            return false
        }
    }

    /**
     * 清除缓存
     */
    suspend fun clearBeautyCache(
        context: Context,
        beautyMode: BeautyMode,
        cacheClearStrategy: CacheClearStrategy,
    ): Int {
        LogWrapper.info("LiveBeautyCacheHelper", "[clearBeautyCache] start, cacheClearStrategy:$cacheClearStrategy")
        val startClearTime = System.currentTimeMillis()
        ClearBeautyCacheRepository.updateState(ClearBeautyCacheState.Cleaning)
        // While a living service exists, only AllClear is refused. The other strategies still run.
        val beautySdkLifecycle = BeautySDKLifecycle.hasLivingService()
        LogWrapper.info("LiveBeautyCacheHelper", "[clearBeautyCache] beauty sdk lifecycle:$beautySdkLifecycle")
        if (beautySdkLifecycle && cacheClearStrategy is CacheClearStrategy.AllClear) {
            LogWrapper.warn(
                TAG,
                "[clearBeautyCache] is not allow clear, beauty sdk lifecycle:$beautySdkLifecycle" +
                        ", and cacheClearStrategy is AllClear, please destroy sdk ones again, ignore!"
            )
            logClearResult(cacheClearStrategy, startClearTime, 1)
            // Result code 1 is what callers get for the refused AllClear; no strategy is invoked.
            return 1
        }
        // Each CacheClearStrategy subtype gets its own implementation. The same strategy object is
        // passed on, and its integer result is logged and returned unchanged.
        val clearBeautyCacheClearResult = when(cacheClearStrategy) {
            is CacheClearStrategy.AllClear -> {
                AllClearStrategyImpl()
            }
            is CacheClearStrategy.AllCanDeleteClear -> {
                AllCanDeleteClearStrategyImpl()
            }
            is CacheClearStrategy.LruClear -> {
                LruClearStrategyImpl()
            }
            is CacheClearStrategy.TimeoutClear -> {
                TimeoutClearStrategyImpl()
            }
        }.clearBeautyCache(context, beautyMode, cacheClearStrategy)
        logClearResult(cacheClearStrategy, startClearTime, clearBeautyCacheClearResult)
        return clearBeautyCacheClearResult
    }

    /**
     * Resets the repository to Idle; both exits of clearBeautyCache call this so the Cleaning
     * state set at the start does not remain.
     */
    private fun logClearResult(cacheClearStrategy: CacheClearStrategy, startClearTime: Long, result: Int) {
        ClearBeautyCacheRepository.updateState(ClearBeautyCacheState.Idle)
        LogWrapper.info("LiveBeautyCacheHelper", "[clearBeautyCache] end, " +
                "use time:${System.currentTimeMillis() - startClearTime}, " +
                "cacheClearStrategy:$cacheClearStrategy " +
                "clear result:${result}")
    }

    /**
     * 判断源文件夹是否可以删除
     */
    private fun findDirCanDeleteFiles(
        effectCacheType: EffectCacheType,
        cacheRootPath: String,
        usersIgnoreClearDirectoryNames: Set<String>,
    ): List<File>? {
        // Builds <cacheRootPath>/<cacheDirName> for the given effect type.
        val subDirectoryPath = StringBuilder(cacheRootPath)
            .append(File.separator).append(effectCacheType.cacheDirName)
        val subDirectory = File(subDirectoryPath.toString())
        // A missing or empty type directory yields null, which the caller treats as no candidates.
        if (!checkDirectoryValid(subDirectory)) {
            LogWrapper.warn(TAG, "[findDirCanDeleteFiles] check directory:${subDirectory.absolutePath} is invalid, ignore")
            return null
        }
        val effectFiles = subDirectory.listFiles()
        LogWrapper.info(TAG, "[findDirCanDeleteFiles] " +
                "effectCacheType:${effectCacheType}, subDirectory:${subDirectory.absolutePath}, " +
                "effectFiles.size:${effectFiles?.size}")
        // Filters by entry name only, so an ignored id protects an entry of that name in every
        // type directory.
        val canDeleteFiles = effectFiles?.filter {
            !usersIgnoreClearDirectoryNames.contains(it.name)
        }
        LogWrapper.info(TAG, "[findDirCanDeleteFiles] canDelete size:${canDeleteFiles?.size}, files:${canDeleteFiles?.map { it.name }}")
        return canDeleteFiles
    }

    /**
     * A missing or empty stored path falls back to <filesDir>/Effect.
     */
    fun getCacheRootPath(context: Context, beautyMode: BeautyMode): String {
        val outPath = getSharedPreferences(context, beautyMode).getString(
                "sp_key_beauty_effect_file_cache_root_path", ""
            ).takeIf {
                !it.isNullOrEmpty()
            }
        val cacheRootPath = outPath ?: "${context.filesDir.path}${File.separator}Effect"
        LogWrapper.info(TAG, "outPath:$outPath, cacheRootPath:$cacheRootPath")
        return cacheRootPath
    }

    /**
     * 计算可清理的缓存大小
     *
     * @return 可清理的缓存大小-单位byte
     */
    suspend fun getCanDeleteCacheSizeInBytes(context: Context, beautyMode: BeautyMode) = withContext(Dispatchers.Default) {
        // An exception while listing gives 0 instead of propagating; a null list also sums to 0.
        val files = try {
            getCanDeleteFiles(context, beautyMode)
        } catch (ex: Exception) {
            LogWrapper.error(TAG, "[getCanDeleteCacheSizeInBytes] calculate cache size error", ex)
            return@withContext 0L
        }
        try {
            var sumSize = 0L
            files?.forEach {
                // Each candidate is usually a directory, so getFileSizeInBytes supplies its total
                // size.
                val fileSize = getFileSizeInBytes(it)
                LogWrapper.info(TAG, "[getCanDeleteCacheSizeInBytes] file:${it.absolutePath}, size:${fileSize}")
                sumSize += fileSize
            }
            LogWrapper.info(TAG, "[getCanDeleteCacheSizeInBytes] sumSize:$sumSize")
            sumSize
        } catch (ex: Exception) {
            LogWrapper.error(TAG, "[getCanDeleteCacheSizeInBytes] calculate cache size error", ex)
            0L
        }
    }

    /**
     * 返回可以删除的文件
     */
    suspend fun getCanDeleteFiles(context: Context, beautyMode: BeautyMode): ArrayList<File>? {
        try {
            val cacheRootPath = getCacheRootPath(context, beautyMode)
            LogWrapper.info(TAG, "[getCanDeleteFiles] cacheRootPath:$cacheRootPath")
            val rootPath = File(cacheRootPath)
            if (!checkDirectoryValid(rootPath)) {
                LogWrapper.warn(TAG, "[getCanDeleteFiles] check directory:${rootPath.absolutePath} is invalid, ignore")
                return null
            }
            val usersIgnoreClearDirectoryNames = getIgnoreClearDirectory(context, beautyMode)
            // Skin and EffectConfigCache are not in this list, so their directories are never
            // scanned for deletable entries.
            val registerEffectCacheTypes = listOf(
                EffectCacheType.Filter, EffectCacheType.StyleUp,
                EffectCacheType.Gesture, EffectCacheType.SpecialEffect, EffectCacheType.ImageSticker,
                EffectCacheType.TextSticker
            )
            // Per-type lists are concatenated in the order of registerEffectCacheTypes; a null
            // from an invalid type directory contributes nothing.
            var canDeleteFiles = registerEffectCacheTypes.map {
                findDirCanDeleteFiles(it, cacheRootPath, usersIgnoreClearDirectoryNames)
            }.flatMap { it ?: emptyList() }
            // These names are skipped in the root-level scan below: the registered type
            // directories, already handled above, plus Skin and EffectConfigCache.
            val ignoreFileNames = LinkedHashSet<String>()
            ignoreFileNames.addAll(registerEffectCacheTypes.map { it.cacheDirName })
            ignoreFileNames.add(EffectCacheType.Skin.cacheDirName)
            ignoreFileNames.add(EffectCacheType.EffectConfigCache.cacheDirName)
            // The mapping is JSON keyed by root-level directory name, with a cache dir name as
            // each value. If parsing fails it stays null.
            val ovoEffectCacheMappingJson = getSharedPreferences(context, beautyMode).getString(
                "sp_key_beauty_file_cache_categorize_mapping", null)
            var ovoEffectCacheMapping: JSONObject? = null
            if (ovoEffectCacheMappingJson != null) {
                LogWrapper.info(TAG, "[getCanDeleteFiles] ovoEffectCacheMapping:$ovoEffectCacheMappingJson")
                try {
                    ovoEffectCacheMapping = JSONObject(ovoEffectCacheMappingJson)
                } catch (ex: Exception) {
                    LogWrapper.error(TAG, "[getCanDeleteFiles] parse ovoEffectCacheMapping error", ex)
                }
            }
            // A root-level directory qualifies only if it is non-empty, not an ignored name, and
            // the mapping gives a registered cacheDirName for it. With a null mapping no directory
            // matches. Unlike the per-type entries, these are not checked against the user ignore
            // set.
            val otherFiles = rootPath.listFiles()
                ?.filter {
                    checkDirectoryValid(it) && !ignoreFileNames.contains(it.name) &&
                            registerEffectCacheTypes.any { effectType -> effectType.cacheDirName == ovoEffectCacheMapping?.optString(it.name) }
                }
            if (otherFiles != null) {
                canDeleteFiles = canDeleteFiles + otherFiles
            }
            // Any exception above falls through to the null return, the same result as an invalid
            // root.
            return ArrayList(canDeleteFiles)
        } catch (ex: Exception) {
            LogWrapper.error(TAG, "[getCanDeleteFiles] beautyMode:$beautyMode error", ex)
        }
        return null
    }

    /**
     * 获取的特效使用时间Map
     */
    fun getEffectUseTimeMapJSONObject(context: Context, beautyMode: BeautyMode): JSONObject? {
        // Reads the per-mode preferences. A missing or empty value returns null, and unparsable
        // JSON also returns null after logging.
        val effectUseTimeCache = getSharedPreferences(context, beautyMode).getString(
                "sp_key_effect_use_time", null
            ).takeIf {
                !it.isNullOrEmpty()
            }
        if (effectUseTimeCache == null) {
            LogWrapper.warn(
                TAG,
                "[getEffectUseTimeMapJSONObject] no effectUseTimeCache, ignore!"
            )
            return null
        }
        LogWrapper.info("LiveBeautyCacheHelper",
            "[getEffectUseTimeMapJSONObject] effectUseTimeCache:$effectUseTimeCache")
        return try {
            JSONObject(effectUseTimeCache)
        } catch (ex: Exception) {
            LogWrapper.error(TAG, "[getEffectUseTimeMapJSONObject]" +
                    " parse effectUseTimeCache error", ex)
            null
        }
    }

    /**
     * Returns the names of cache entries to keep. The LinkedHashSet merges ids shared by several
     * users and keeps insertion order.
     */
    fun getIgnoreClearDirectory(context: Context, beautyMode: BeautyMode): Set<String> {
        val usersIgnoreClearDirectoryNames = LinkedHashSet<String>()
        val userIds = getSharedPreferences(context, beautyMode).getStringSet(
                "sp_key_use_live_beauty_users",
                null
            ).also {
                LogWrapper.info(TAG, "[getIgnoreClearDirectory] userIds:$it, beautyMode:$beautyMode")
            }
        userIds?.forEach { id ->
            if (id != null) {
                // Each user's config is stored under a key suffixed with that user id.
                val userConfigJson = getSharedPreferences(context, beautyMode).getString(
                    "key_effect_user_config_data_" + id, "")
                LogWrapper.info(TAG, "[getIgnoreClearDirectory] userConfigJson:$userConfigJson")
                val userConfig = JsonUtils.fromJsonString(userConfigJson, UserConfig::class.java)
                LogWrapper.info(TAG, "[getIgnoreClearDirectory] userConfig:$userConfig")
                if (userConfig != null) {
                    try {
                        // BDGASSIST mode reads yyDataFlat; every other mode reads yyData.
                        val yyData = if (beautyMode == BeautyMode.BDGASSIST) {
                            userConfig.yyDataFlat
                        } else {
                            userConfig.yyData
                        }.takeIf { !it.isNullOrEmpty() }
                        if (yyData != null) {
                            // If kSkinBeautyConfigKey is absent, optJSONObject gives null, both
                            // getters below return null, and nothing is added. A missing id key
                            // gives optString's empty string, which takeIf drops.
                            val skinBeautyConfig = JSONObject(yyData)
                                .optJSONObject("kSkinBeautyConfigKey")
                            // 滤镜id
                            getLastFilterId(skinBeautyConfig).takeIf { !it.isNullOrEmpty() }?.let {
                                LogWrapper.info(TAG, "[getIgnoreClearDirectory] yyData getFilterLastId:$it")
                                usersIgnoreClearDirectoryNames.add(it)
                            }
                            // 美妆id
                            getLastMakeUpId(skinBeautyConfig).takeIf { !it.isNullOrEmpty() }?.let {
                                LogWrapper.info(TAG, "[getIgnoreClearDirectory] yyData getMakeUpLastId:$it")
                                usersIgnoreClearDirectoryNames.add(it)
                            }
                        }
                    } catch (ex: Exception) {
                        // A parse failure here skips only the filter and makeup ids; the emoji,
                        // gesture and sticker lookups below still run for this user.
                        LogWrapper.error(TAG, "[getIgnoreClearDirectory] parse yyData error:", ex)
                    }
                }
                // 表情贴纸
                getLastEmojiId(context, beautyMode, id).takeIf { !it.isNullOrEmpty() }?.let {
                    LogWrapper.info(TAG, "[getIgnoreClearDirectory] getEmojiLastId:$it")
                    usersIgnoreClearDirectoryNames.add(it)
                }
                // 手势
                getGestureLastIds(context, beautyMode, id).takeIf { !it.isNullOrEmpty() }?.let {
                    LogWrapper.info("LiveBeautyCacheHelper",
                        "[getIgnoreClearDirectory] getGestureLastIds:$it")
                    usersIgnoreClearDirectoryNames.addAll(it)
                }
                // 贴纸
                getStickerLastIds(context, beautyMode, id).takeIf { !it.isNullOrEmpty() }?.let {
                    LogWrapper.info("LiveBeautyCacheHelper",
                        "[getIgnoreClearDirectory] getStickLastIds:$it")
                    usersIgnoreClearDirectoryNames.addAll(it)
                }
            }
        }
        return usersIgnoreClearDirectoryNames
    }

    /**
     * Null when no emoji id was stored for this user.
     */
    private fun getLastEmojiId(context: Context, beautyMode: BeautyMode, id: String) =
        getSharedPreferences(context, beautyMode)
            .getString("sp_key_last_emoji_id_$id", null)

    private fun getLastFilterId(skinBeautyConfig: JSONObject?): String? =
        skinBeautyConfig?.optString("kUserDefaultFilterID")

    /**
     * The stored value is a JSON array of JSON-object strings; each element's "_2f_aa" integer
     * becomes an id string.
     */
    private fun getGestureLastIds(context: Context, beautyMode: BeautyMode, id: String): List<String>? {
        val key = "bty_key_effect_gesture_" + id
        val btyCache = getSharedPreferences(context, beautyMode).getString(key, null).takeIf {
            !it.isNullOrEmpty()
        }
        LogWrapper.info(TAG, "[getGestureLastIds] btyCache:$btyCache")
        val toGestureList = btyCache?.let {
            try {
                val toArray = JSONArray(btyCache)
                toArray.let {
                    val tempLastId = arrayListOf<String>()
                    for (i in 0 until it.length()) {
                        val jsonStr = it.optString(i)
                        if (jsonStr != null) {
                            val jsonObject = JSONObject(jsonStr)
                            // optInt gives 0 when the field is missing, so "0" can be added as an
                            // id.
                            tempLastId.add(jsonObject.optInt("_2f_aa").toString())
                        }
                    }
                    return@let tempLastId
                }
            } catch (ex: Exception) {
                // An error in any element discards the whole list and returns null, not the ids
                // gathered so far.
                LogWrapper.error(TAG, "[getGestureLastIds] error:", ex)
                null
            }
        }
        LogWrapper.info(TAG, "[getGestureLastIds] toGestureList:${toGestureList}")
        return toGestureList
    }

    private fun getLastMakeUpId(skinBeautyConfig: JSONObject?): String? =
        skinBeautyConfig?.optString("kUserDefaultSimplifiedMakeUpID")

    /**
     * Parses the user's living sticker history with Gson. It returns the effect ids of image, text
     * and multi-text stickers, in that order, and returns null for a missing or empty value or a
     * parse failure.
     */
    private fun getStickerLastIds(context: Context, beautyMode: BeautyMode, id: String): List<String>? {
        val key = "key_sticker_history_living_" + id
        val stickConfJson = getSharedPreferences(context, beautyMode).getString(key, "")
        return try {
            if (stickConfJson.isNullOrEmpty()) return null
            Gson().fromJson(stickConfJson, LivingHistoryStickerList::class.java)
                ?.let {
                    val id = arrayListOf<String>()
                    it.lastImageListStickers?.let { staticKey ->
                        id.addAll(staticKey.map { image -> image.effectId.toString() })
                    }
                    it.lastTextSListStickers?.let { txtKey ->
                        id.addAll(txtKey.map { iText -> iText.effectId.toString() })
                    }
                    it.lastMultiTextListStickers?.let { txt ->
                        id.addAll(txt.map { mText -> mText.effectId.toString() })
                    }
                    return@let id
                }
        } catch (ex: Exception) {
            LogWrapper.error(TAG, "get sticker history living error", ex)
            null
        }
    }
}
