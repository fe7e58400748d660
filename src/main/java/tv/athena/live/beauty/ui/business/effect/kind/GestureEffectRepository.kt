/*
 * Keeps one uid's selected gesture stickers and shares them as StateFlows for the list, the
 * panel's open state and the last added entry. prepareEffect restores the saved list on mScope. It
 * reads SharedPreferences, falls back to the old YY id list, parses the JSON and then rebuilds
 * each entry against the current sticker groups, downloading files as needed.
 * updateGestureEffectList is the main write path: it reports and timestamps new entries, emits the
 * list, and persists it to preferences and to a cache-dir file that recoverFromLocalFile reads
 * back. Restoring depends on effectDataApi already holding sticker groups, otherwise every entry
 * is dropped.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import android.text.TextUtils
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONArray
import app.log.LogHelper
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.gesture.statistics.GestureStatisticsReport
import tv.athena.live.beauty.core.api.IFileDownloadProvider
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.core.effect.getEffectFilePath
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.business.effect.data.GestureEffect
import tv.athena.live.beauty.ui.business.utils.LoadEffectUtils
import tv.athena.live.beauty.ui.cache.LiveBeautyCacheHelper
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.beauty.component.common.videoEffectService
import tv.athena.live.beauty.component.common.isOfflineMode

class GestureEffectRepository(
    private val mScope: CoroutineScope,
    private val uid: Long,
    private val statisticsReport: GestureStatisticsReport?,
    private val componentContext: BeautyComponentContext
) {
    // 最近一次保存的手势配置
    private var lastSavedGesture: String = ""
    /**
     * A null value means no gesture is selected; clearAllGestureEffect and
     * updateGestureEffectList(null) set it back to null.
     */
    internal val gestureEffects = MutableStateFlow<List<GestureEffect>?>(null)
    private val panelOpen = MutableStateFlow(false)
    private val addedEffect = MutableStateFlow<GestureEffect?>(null)

    private val effectDataApi: ICoreEffectDataApi?
        get() = componentContext.coreEffectDataApi
    private val downloadProvider: IFileDownloadProvider
        get() = componentContext.liveBeautyConfig.fileDownloadProvider
    private val videoEffectService: IVideoEffectService
        get() = componentContext.commonService.videoEffectService
    private val isOfflineMode: Boolean
        get() = componentContext.commonService.isOfflineMode

    suspend fun clearAllGestureEffect() {
        LogWrapper.info(LOG_TAG, "clearAllGestureEffect")
        // Each active effect is reported as cancelled before the list is cleared, because the list
        // is gone once updateGestureEffectList(null) runs.
        getGestureEffects().value?.forEach { gapi ->
            statisticsReport?.reportEffectCancel(gapi.effectIdValue, gapi.nameValue, false)
        }
        updateGestureEffectList(null)
        notifyAddGesture(null)
    }

    fun getGestureEffects(): StateFlow<List<GestureEffect>?> {
        return gestureEffects
    }

    fun getPanelOpenState(): StateFlow<Boolean> {
        return panelOpen
    }

    val addedEffectFlow: MutableStateFlow<GestureEffect?>
        get() = addedEffect

    suspend fun notifyAddGesture(effect: GestureEffect?) {
        LogWrapper.info(LOG_TAG, "[notifyAddGesture] effect:$effect")
        addedEffect.emit(effect)
    }

    /**
     * 加载手势贴图缓存，同时过滤已经过期了的手势贴图
     */
    private suspend fun filterDeprecateGesture(datas: List<GestureEffect>): List<GestureEffect> {
        val newDatas = mutableListOf<GestureEffect>()
        datas.forEach { gesture ->
            val emoticonsId = gesture.effectIdValue
            // This pass only logs the available sticker names, and it repeats once for every saved
            // gesture.
            effectDataApi?.observeStickerGroups()?.value?.forEach { group ->
                group.emoticonsList.forEach { emo ->
                    LogWrapper.info(LOG_TAG, "[GestureEffectRepository] [filterDeprecateGesture] name = ${emo.name}")
                }
            }
            // If sticker groups are not loaded yet, this gesture is skipped, so restoring too
            // early yields an empty list.
            val groups = effectDataApi?.observeStickerGroups()?.value ?: return@forEach
            // Every group is searched, so an id present in two groups adds two entries; a group
            // without the id, or whose file cannot be loaded, is skipped.
            groups.forEach { grp ->
                val emoticon = grp.emoticonsList.find {
                    it.id == emoticonsId
                } ?: return@forEach
                // Entries are rebuilt from the current emoticon data, so a stale saved path or
                // name is replaced; only the saved gestureIdValue is carried over.
                val filepath = LoadEffectUtils.loadEffectFile(
                    EffectCacheType.Gesture,
                    emoticon.id.toString(),
                    emoticon.name,
                    emoticon.url,
                    emoticon.md5,
                    videoEffectService,
                    downloadProvider
                )?.filePath ?: return@forEach
                // The landscape variant is looked up under the sticker name with a "_landscape"
                // suffix, next to the portrait file.
                val filePathLand = getEffectFilePath(
                    EffectCacheType.Gesture,
                    emoticon.id.toString(),
                    "${emoticon.name}_landscape",
                    emoticon.md5
                )
                val icon = getEffectFilePath(
                    EffectCacheType.Gesture,
                    emoticon.id.toString(),
                    emoticon.name,
                    emoticon.md5
                )
                newDatas.add(
                    GestureEffect(
                        emoticon.id,
                        emoticon.name,
                        gesture.gestureIdValue,
                        filepath,
                        icon,
                        emoticon.clickTip,
                        filePathLand
                    )
                )
            }
        }
        LogWrapper.info(LOG_TAG, "[GestureEffectRepository] [filterDeprecateGesture] newDatas = $newDatas")
        return newDatas
    }

    private suspend fun getGestureHistory(): String {
        // Local preferences are checked first. The old YY key is consulted only when no gesture
        // list was ever saved locally, so a list the user cleared stays cleared.
        val saved = getDefaultSharedPreferences().run {
            // True if either the online or the offline key has ever been written, even with an
            // empty value.
            contains(gestureCacheKey(uid)) || contains(offlineGestureCacheKey(uid))
        }
        var history: String? = getLocalGestureHistory()
        if (history.isNullOrEmpty() && !saved) {
            // Migration runs only when local history is empty and no local key exists, so a list
            // the user cleared to "" is not refilled from the old key.
            history = getOldVersionHistoryMigrate()
            LogHelper.logConcatError("getOldVersionHistoryMigrate: ", history, LOG_TAG)
        }
        LogHelper.logConcatError("getGestureHistory history = ", history, LOG_TAG)
        return history ?: ""
    }

    private fun getLocalGestureHistory(): String {
        // Offline mode keeps its own copy. On the first offline read, the online value, or "" if
        // there is none, is copied into the offline key, and later offline reads use that copy.
        return if (isOfflineMode) {
            var lastGesture = getDefaultSharedPreferences().getString(offlineGestureCacheKey(uid), null)
            LogHelper.logConcatError("offline get last gesture ", lastGesture, LOG_TAG)
            if (lastGesture == null) {
                lastGesture = getDefaultSharedPreferences().getString(gestureCacheKey(uid), "").toString()
                LogWrapper.info(LOG_TAG, "no offline data, get last gesture $lastGesture")
                getDefaultSharedPreferences().edit().putString(offlineGestureCacheKey(uid), lastGesture).apply()
            }
            lastGesture
        } else {
            LogWrapper.info(LOG_TAG, "get last gesture uid = $uid  - ${gestureCacheKey(uid)}")
            val lastGesture = getDefaultSharedPreferences().getString(gestureCacheKey(uid), "").toString()
            LogWrapper.info(LOG_TAG, "get last gesture $lastGesture")
            lastGesture
        }
    }

    private suspend fun getOldVersionHistoryMigrate(): String? {
        // Only YY mode stored the old comma-separated id list, so other modes have nothing to
        // migrate.
        if (componentContext.liveBeautyConfig.beautyMode != BeautyMode.YY) return null
        val yyGestureHistory = getDefaultSharedPreferences().getString(MOBILE_LIVE_SAVE_GESTURE_STICKER_IDS, "")
        LogHelper.logConcatError("getOldVersionHistoryMigrate: yyGestureHistory=", yyGestureHistory, LOG_TAG)
        if (yyGestureHistory.isNullOrEmpty()) return null
        val effectDataApi = effectDataApi ?: return null

        // all Gesture stickers
        val allStickers: List<EffectGroup>? = effectDataApi.observeStickerGroups()?.value
        allStickers ?: return null

        val newDatas = mutableListOf<GestureEffect>()

        // 手势历史配置
        val historyIds = TextUtils.split(yyGestureHistory, ",")
        historyIds?.forEach { emoticonsId ->
            val emoticons = emoticonsId.toIntOrNull() ?: return@forEach
            // The index of the group that holds the sticker becomes the gesture id: id 34 found in
            // the third group gets gesture id 2.
            allStickers.forEachIndexed { gesturePostion, grp ->
                val emoticon = grp.emoticonsList.find { it.id == emoticons } ?: return@forEachIndexed
                val filepath = LoadEffectUtils.loadEffectFile(
                    EffectCacheType.Gesture,
                    emoticon.id.toString(),
                    emoticon.name,
                    emoticon.url,
                    emoticon.md5,
                    videoEffectService,
                    downloadProvider
                )?.filePath ?: return@forEach
                val filePathLand = getEffectFilePath(
                    EffectCacheType.Gesture,
                    emoticon.id.toString(),
                    "${emoticon.name}_landscape",
                    emoticon.md5
                )
                val icon = getEffectFilePath(
                    EffectCacheType.Gesture,
                    emoticon.id.toString(),
                    emoticon.name,
                    emoticon.md5
                )
                newDatas.add(
                    GestureEffect(
                        emoticon.id,
                        emoticon.name,
                        gesturePostion,
                        filepath,
                        icon,
                        emoticon.clickTip,
                        filePathLand
                    )
                )
            }
        }
        // Returns JSON in the same form that toGestureList parses, or null when no id matched,
        // which getGestureHistory turns into "".
        return if (newDatas.size > 0) {
            newDatas.toConfig()
        } else {
            null
        }
    }

    /**
     * 初始化手势贴图,默认使用历史的
     */
    fun prepareEffect(isMagicGestureInBlackList: Boolean) {
        LogWrapper.info(LOG_TAG, "prepareEffect")
        // In online mode the offline key is removed (putString with null removes it), so the next
        // offline session copies the online value again.
        if (!isOfflineMode) {
            LogWrapper.info(LOG_TAG, "[prepareEffect] is not offline mode, clear data")
            getDefaultSharedPreferences().edit().putString(offlineGestureCacheKey(uid), null).apply()
        }
        // The blacklist check runs inside the coroutine, after the offline key has already been
        // handled.
        mScope.launch {
            if (isMagicGestureInBlackList) {
                LogWrapper.info(LOG_TAG, "[prepareEffect] isMagicGestureInBlackList ignore")
                return@launch
            }

            val history = getGestureHistory()
            if (history.isNullOrEmpty()) {
                return@launch
            }
            // Entries missing required fields were already dropped by toGestureList; an empty
            // result keeps the current list unchanged.
            val newDatas = toGestureList(history).takeIf { it.isNotEmpty() } ?: return@launch

            val gestureDatas = filterDeprecateGesture(newDatas).toMutableList()
            // Persisting the filtered list overwrites the stored history, so stickers that no
            // longer exist are removed from storage as well.
            updateGestureEffectList(gestureDatas)
        }
    }

    /**
     * Uses the file paths stored in the file without reloading stickers, and sets the flow
     * directly, so no statistics are reported and addedEffect is not updated.
     */
    fun recoverFromLocalFile() {
        val gestures = readGestureFromFile()

        gestureEffects.value = gestures
        val current = gestureEffects.value
        if (!current.isNullOrEmpty()) {
            // Copies the recovered list back into the preference key for the current mode; an
            // empty or missing file leaves preferences unchanged.
            saveLastGesture(current.toConfig())
        }
        LogHelper.logListValue("recoverFromLocalFile ", gestures, LOG_TAG)
    }

    /**
     * 更新当前手势列表，通知最新添加的手势并保存
     */
    suspend fun updateGestureEffectList(effectList: List<GestureEffect>?) {
        LogWrapper.info(LOG_TAG, "[updateGestureEffect] , effectList=$effectList")

        (effectList ?: arrayListOf()).minus((gestureEffects.value ?: arrayListOf()).toSet()).forEach {
            statisticsReport?.reportEffectApply(it.effectIdValue, it.nameValue)
            LogWrapper.info(LOG_TAG, "[updateGestureEffect] cacheEffectUseTime, apply:$it")
            LiveBeautyCacheHelper.cacheEffectUseTime(it.effectIdValue)
        }

        // On clear, every current effect has its use time recorded once more, which the log marks
        // as its end.
        if (effectList == null) {
            gestureEffects.value?.forEach {
                LogWrapper.info(LOG_TAG, "[updateGestureEffect] cacheEffectUseTime, end:$it")
                LiveBeautyCacheHelper.cacheEffectUseTime(it.effectIdValue)
            }
        }
        gestureEffects.emit(effectList)
        // The last element is announced as the added one, or null when the new list is null or
        // empty.
        notifyAddGesture(effectList?.lastOrNull())

        saveGestureEffect()
    }

    private fun saveGestureEffect() {
        LogWrapper.info(LOG_TAG, "saveGestureEffect: ${gestureEffects.value}")
        val effects = gestureEffects.value
        // A null list stores "" and deletes the file. An empty list is serialized as "[]", which
        // is stored and written, and readGestureFromFile later turns it into null.
        if (effects != null) {
            val gestureIds = effects.toConfig()
            saveLastGesture(gestureIds)
            saveGestureToFile(gestureIds)
        } else {
            saveLastGesture("")
            saveGestureToFile(null)
        }
    }

    /**
     * 将手势贴图配置保存到本地文件
     */
    private fun saveGestureToFile(gestureConfig: String?) {
        try {
            // If no Context is configured, nothing is written and no error is logged.
            componentContext.liveBeautyConfig.context?.let { context ->
                val cacheDir = context.cacheDir
                // The file name reuses the online preference key, so online and offline mode share
                // one file per uid.
                val gestureFile = File(cacheDir, gestureCacheKey(uid))

                if (gestureConfig.isNullOrEmpty()) {
                    // 如果配置为空，删除文件
                    if (gestureFile.exists()) {
                        gestureFile.delete()
                        LogWrapper.info(LOG_TAG, "[saveGestureToFile] 成功删除手势配置文件: ${gestureFile.absolutePath}")
                    }
                } else {
                    // 保存配置内容
                    gestureFile.writeText(gestureConfig)
                    LogWrapper.info(LOG_TAG, "[saveGestureToFile] 成功保存手势配置到文件: ${gestureFile.absolutePath}")
                }
            }
        } catch (e: Exception) {
            LogWrapper.error(LOG_TAG, "[saveGestureToFile] 保存手势配置到文件失败: ${e.message}", e)
        }
    }

    /**
     * 从本地文件读取手势贴图配置
     */
    private fun readGestureFromFile(): List<GestureEffect>? {
        // Returns null when the context or file is missing, the file is empty, no entry survives
        // parsing, or reading throws.
        return try {
            val context = componentContext.liveBeautyConfig.context ?: return null
            val cacheDir = context.cacheDir
            val gestureFile = File(cacheDir, gestureCacheKey(uid))

            if (!gestureFile.exists()) {
                LogWrapper.info(LOG_TAG, "[readGestureFromFile] 手势配置文件不存在: ${gestureFile.absolutePath}")
                return null
            }

            val configText = gestureFile.readText()
            if (configText.isEmpty()) {
                LogWrapper.info(LOG_TAG, "[readGestureFromFile] 手势配置文件内容为空")
                return null
            }

            LogWrapper.info(LOG_TAG, "[readGestureFromFile] 成功从文件读取手势配置: ${gestureFile.absolutePath}")
            val gestureList = toGestureList(configText)

            if (gestureList.isEmpty()) {
                LogWrapper.info(LOG_TAG, "[readGestureFromFile] 解析的手势列表为空")
                return null
            }

            LogWrapper.info(LOG_TAG, "[readGestureFromFile] 成功解析手势列表: $gestureList")
            gestureList
        } catch (e: Exception) {
            LogWrapper.error(LOG_TAG, "[readGestureFromFile] 从文件读取或解析手势配置失败: ${e.message}", e)
            null
        }
    }

    /**
     * commit() writes synchronously so the value is stored before returning; other preference
     * writes here use apply().
     */
    private fun saveLastGesture(value: String) {
        if (isOfflineMode) {
            LogWrapper.info(LOG_TAG, "offline save last gesture $value")
            getDefaultSharedPreferences().edit().putString(offlineGestureCacheKey(uid), value).commit()
        } else {
            LogWrapper.info(LOG_TAG, "save last gesture key = ${gestureCacheKey(uid)} ; $value")
            getDefaultSharedPreferences().edit().putString(gestureCacheKey(uid), value).commit()
        }
        // Set for every save, including the "" written on clear.
        lastSavedGesture = value
    }

    fun updateGesturePanelOpenState(open: Boolean) {
        LogHelper.logBooleanValue("[updateGesturePanelOpenState] open:", LOG_TAG, open)
        panelOpen.value = open
    }

    companion object {
        private const val LOG_TAG = "GestureEffectRepository"
        private const val MOBILE_LIVE_SAVE_GESTURE_STICKER_IDS = "mobile_live_save_gesture_sticker_ids"

        /**
         * Also used as the cache-dir file name in saveGestureToFile and readGestureFromFile.
         */
        fun gestureCacheKey(uid: Long): String {
            return "bty_key_effect_gesture_$uid"
        }
        fun offlineGestureCacheKey(uid: Long): String {
            return "bty_key_offline_effect_gesture_$uid"
        }
    }
}

private const val TAG ="GestureEffectRepository"

/**
 * A serialization failure yields "", which saveGestureEffect then stores as an empty preference
 * and turns into a file deletion.
 */
private fun List<GestureEffect>.toConfig(): String{
   return try {
        Gson().toJson(this)
    }catch (e:Exception){
        LogWrapper.error(TAG,"[toConfig] parse gestureList to config error")
        e.printStackTrace()
        ""
    }
}

/**
 * Parses a JSON array written by toConfig, and returns an empty list for empty or malformed input.
 */
fun toGestureList(config: String):List<GestureEffect>{
    val gestureArray =  mutableListOf<GestureEffect>()
    // One try wraps the whole loop, so a bad element stops parsing and keeps only the entries read
    // before it.
    try {
        val array = JSONArray(config)
        LogWrapper.info(TAG,"length="+array.length())
        for(i in 0 until array.length()){
            // optString gives each element's JSON text, which Gson turns into a GestureEffect.
            val last =  Gson().fromJson<GestureEffect>(array.optString(i),GestureEffect::class.java)
            LogWrapper.info(TAG,"last gesture="+last)
            // Only entries with all required fields are kept
            if(last.nameValue!=null && last.effectConfigFileValue!=null && last.localDirValue!=null && last.gestureTipValue!=null){
                // The timestamp is replaced with the current time on every parse, so the stored
                // value is never carried over.
                last.timestamp = System.currentTimeMillis().toString()
                gestureArray.add(last)
            }
        }
    }catch (e:Exception){
        LogWrapper.error(TAG,"[toGestureList] parse gestureList error")
        e.printStackTrace()
    }
    return gestureArray
}
