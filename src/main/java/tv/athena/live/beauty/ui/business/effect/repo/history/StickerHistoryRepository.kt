/*
 * Keeps a per-user sticker history in the default SharedPreferences as Gson JSON. It holds two
 * records: a map from effect id to the last text entered, and the lists of image, text and
 * multi-text stickers last used while living. Each record has an online key and an offline key,
 * both ending in the uid, and the current offline mode decides which key is read or written. The
 * init block and reloadHistory load both records into memory, and when no list was ever saved, an
 * IHistoryMigration chosen by beauty mode supplies older history. The update and remove methods
 * change the in-memory record first and then write it out whole.
 */
package tv.athena.live.beauty.ui.business.effect.repo.history

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.framewrok.ICommonDataService
import tv.athena.live.beauty.ui.business.effect.data.MultiTextItem
import tv.athena.live.beauty.ui.business.effect.data.StickerEffect
import tv.athena.live.beauty.ui.business.effect.data.StickerLocation
import tv.athena.live.beauty.ui.business.effect.repo.history.impl.BzStickerHistoryMigration
import tv.athena.live.beauty.ui.business.effect.repo.history.impl.YYStickerHistoryMigration
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor.StickerTextColor
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences
import tv.athena.live.beauty.component.common.commonDataService

class StickerHistoryRepository constructor(
    private var uid: Long,
    private val beautyContext: BeautyComponentContext
) {

    companion object {
        private const val TAG = "StickerHistoryRepository"

        /**
         * Public so that code outside this class can build the same key; for example, uid 42 gives
         * "key_sticker_history_living_42".
         */
        fun buildLivingHistoryKey(uid: Long) = "key_sticker_history_living_$uid"

        fun buildOfflineLivingHistoryKey(uid: Long) =
            "key_offline_sticker_history_living_$uid"
    }

    private val dataService: ICommonDataService = beautyContext.commonService.commonDataService

    private val beautyConfig: ILiveBeautyConfig = beautyContext.liveBeautyConfig


    @Keep
    data class StickerHistoryText(private var historyMap: MutableMap<String, String>?) {

        /**
         * Gson leaves historyMap null when the stored JSON lacks it, so the map is created on
         * first access and stored back in the field; later puts then reach what is serialized.
         */
        fun getHistoryMap(): MutableMap<String, String> {
            return historyMap ?: mutableMapOf<String, String>().apply {
                historyMap = this
            }
        }

        fun delHistoryText(effectId: String) {
            getHistoryMap().remove(effectId)
        }

        /**
         * Overwrites any earlier text for the same effect id. Only memory changes here, and the
         * caller writes the result out.
         */
        fun setHistoryText(effectId: String, text: String) {
            getHistoryMap().put(effectId, text)
        }

    }

    @Keep
    data class LivingHistoryStickers(
        var lastImageSticker: HistoryTextSticker? = null,
        var lastTextSticker: HistoryTextSticker? = null,
        var lastMultiTextSticker: HistoryMultiTextSticker? = null
    )

    /**
     * This is the shape written under the living history key. A null list and an empty list mean
     * different things, because loadLivingHistoryData migrates only when all three lists are null.
     */
    @Keep
    data class LivingHistoryStickerList(
        var lastImageListStickers: MutableList<HistoryImageSticker>? = null,
        var lastTextSListStickers: MutableList<HistoryTextSticker>? = null,
        var lastMultiTextListStickers: MutableList<HistoryMultiTextSticker>? = null
    ) {

        /**
         * True when all three lists are null or empty.
         */
        fun isEmpty(): Boolean =
            lastImageListStickers.isNullOrEmpty() && lastTextSListStickers.isNullOrEmpty() &&
                    lastMultiTextListStickers.isNullOrEmpty()
    }

    /**
     * Shared by the three history sticker kinds. startTime is the sticker's start time string
     * parsed to a Long, or 0 when it is not a number.
     */
    @Keep
    interface IHistorySticker {
        val effectId: Int
        val startTime: Long
    }

    @Keep
    data class HistoryImageSticker(
        override val effectId: Int,
        val name: String,
        var localDir: String,
        private val location: StickerLocation?,
        override val startTime: Long
    ) : IHistorySticker {
        /**
         * A null location, as from JSON that lacks it, yields a new default StickerLocation on
         * each call, so callers never get null.
         */
        fun getHistoryLocation(): StickerLocation {
            return location ?: StickerLocation()
        }
    }

    /**
     * Filled from either a CommonTextSticker or a ColorTextSticker. Only the colour kind sets
     * chooseTextColor and textColors, and resPathName comes from fileName or textDir respectively.
     */
    @Keep
    data class HistoryTextSticker(
        override val effectId: Int,
        val name: String,
        var localDir: String,
        private val location: StickerLocation?,
        override val startTime: Long,
        val sdkWidth: Int = 0,
        val sdkHeight: Int = 0,
        var stickerText: String = "",
        // 文字贴纸的素材路径 textsticker
        var resPathName: String = "",
        var auditId: String = "",
        val aspect: Float = 0f,
        val effectWidth: Float = 0f,
        val textLimit: Int = 10,
        val chooseTextColor: StickerTextColor? = null,
        val textColors: List<StickerTextColor>? = null
    ) : IHistorySticker {

        fun getHistoryLocation(): StickerLocation {
            return location ?: StickerLocation()
        }
    }

    data class HistoryMultiTextSticker(
        @SerializedName("effectId")
        override val effectId: Int,
        @SerializedName("name")
        val name: String,
        @SerializedName("localDir")
        var localDir: String,
        @SerializedName("location")
        val location: StickerLocation?,
        @SerializedName("startTime")
        override val startTime: Long = 0,
        @SerializedName("textLimit")
        val textLimit: Int = 10,
        @SerializedName("chooseTextColor")
        val chooseTextColor: StickerTextColor? = null,
        @SerializedName("textColors")
        val textColors: List<StickerTextColor>? = null,
        @SerializedName("auditId")
        var auditId: String,
        @SerializedName("items")
        val items: List<Item>? = null
    ) : IHistorySticker {

        /**
         * One text line of a multi-text sticker. Its text, index and percentage position are
         * copied from a MultiTextItem unchanged.
         */
        data class Item(
            @SerializedName("stickerText")
            var stickerText: String,
            @SerializedName("index")
            var index: Int,
            @SerializedName("xPercent")
            var xPercent: Float,
            @SerializedName("yPercent")
            var yPercent: Float
        )
    }


    /**
     * Keys are built from the current uid on every call, so after reloadHistory changes uid, reads
     * and writes go to the new user's entries.
     */
    private fun textHistoryKey() = "key_sticker_history_text_$uid"
    private fun livingHistoryKey() = buildLivingHistoryKey(uid)

    private fun offlineTextHistoryKey() = "key_offline_sticker_history_text_$uid"
    private fun offlineLivingHistoryKey() = buildOfflineLivingHistoryKey(uid)

    /**
     * The mode is checked afresh on each use. If it changes between a load and a save, the save
     * goes to the other key.
     */
    private fun isBeautyDataOfflineMode(): Boolean {
        return beautyContext.commonService.isBeautyDataOfflineMode()
    }

    /**
     * Reads the text history map. In offline mode, a missing offline entry is seeded from the
     * online entry (or "" when that is also absent) and written to the offline key so later loads
     * find it.
     */
    private fun loadHistoryData(): StickerHistoryText {
        var kvData: String? = if (isBeautyDataOfflineMode()) {
            // 离线美颜数据放在离线专区
            val kvData =
                getDefaultSharedPreferences().getString(offlineTextHistoryKey(), null)
            // Only null counts as never stored; a stored empty string counts as present and is
            // used as it is.
            if (kvData == null) {
                val onlineData = getDefaultSharedPreferences().getString(textHistoryKey(), "")
                LogWrapper.warn(
                    TAG,
                    "[loadHistoryData] no offline data, use online last:$onlineData"
                )
                getDefaultSharedPreferences().edit().putString(offlineTextHistoryKey(), onlineData)
                    .apply()
                onlineData
            } else {
                kvData
            }
        } else {
            // 保持在线模式
            getDefaultSharedPreferences().getString(textHistoryKey(), "")
        }

        // An empty string becomes null here, so it skips parsing and ends up as an empty map
        // below.
        kvData = kvData?.takeIf { it.isNotEmpty()}

        // Bad JSON is logged and replaced by an empty map rather than thrown. The next update or
        // remove then overwrites the stored value.
        val result = try {
            kvData?.run {
                Gson().fromJson(kvData, StickerHistoryText::class.java).also {
                    LogWrapper.info(
                        TAG,
                        "get sticker history text , key=${
                            if (isBeautyDataOfflineMode())
                                offlineTextHistoryKey() else textHistoryKey()
                        } , value=$kvData" +
                                ",  result=$it"
                    )
                }
            }
        } catch (e: Exception) {
            LogWrapper.error(TAG, "get sticker history text error", e)
            StickerHistoryText(mutableMapOf())
        }
        // This fallback also covers Gson returning null.
        return result ?: StickerHistoryText(mutableMapOf<String, String>())
    }


    /**
     * BDGASSIST mode gets BzStickerHistoryMigration with only the uid. Every other mode gets
     * YYStickerHistoryMigration, which also receives this repository and the common data service.
     * Both are built from the current uid, so reloadHistory recreates the migration.
     */
    private fun createMigration(): IHistoryMigration =
        if (beautyConfig.beautyMode == BeautyMode.BDGASSIST)
            BzStickerHistoryMigration(uid)
        else
            YYStickerHistoryMigration(
                uid,
                this@StickerHistoryRepository,
                dataService
            )

    /**
     * Kotlin initializes properties in declaration order, so this runs after beautyConfig and
     * dataService, which createMigration reads.
     */
    private var migration: IHistoryMigration = createMigration()

    /**
     * Loads the living lists with the same offline seeding as loadHistoryData, then fills the
     * lists from migration when nothing was ever saved.
     */
    private fun loadLivingHistoryData(): LivingHistoryStickerList {
        LogWrapper.info(
            TAG,
            "[loadLivingHistoryData] isBeautyDataOfflineMode:${isBeautyDataOfflineMode()}"
        )
        val kvData = if (isBeautyDataOfflineMode()) {
            // 离线美颜数据放在离线专区
            val kvData =
                getDefaultSharedPreferences().getString(offlineLivingHistoryKey(), null)
            if (kvData == null) {
                val onlineData = getDefaultSharedPreferences().getString(livingHistoryKey(), "")
                LogWrapper.warn(
                    TAG,
                    "[loadLivingHistoryData] no offline data, sync online last:$onlineData"
                )
                getDefaultSharedPreferences().edit().putString(offlineLivingHistoryKey(), onlineData)
                    .apply()
                onlineData
            } else {
                kvData
            }
        } else {
            // 保持在线模式
            getDefaultSharedPreferences().getString(livingHistoryKey(), "")
        }

        LogWrapper.info(TAG, "mLivingHistoryStickers init: $kvData")
        // A failed or null parse gives a fresh object with all three lists null, which then
        // triggers the migration below.
        val result: LivingHistoryStickerList =
            parseLivingHistoryStickers(kvData) ?: LivingHistoryStickerList()

        LogWrapper.info(
            TAG, "readHistory: key=${
                if (isBeautyDataOfflineMode())
                    offlineLivingHistoryKey() else livingHistoryKey()
            }, value=$kvData, result=$result"
        )
        // Migration runs only when all three lists are null, that is, no list was ever saved.
        // History saved with empty lists is kept as it is.
        val isNeedOldVersionHistoryMigrate = result.lastImageListStickers == null &&
                result.lastTextSListStickers == null && result.lastMultiTextListStickers == null
        LogWrapper.info(TAG, "isNeedOldVersionHistoryMigrate=$isNeedOldVersionHistoryMigrate")
        if (isNeedOldVersionHistoryMigrate) {
            // Each non-null migrated list is copied into a new mutable list, and null lists stay
            // null. The merged result is returned but not saved here; it is written only by the
            // next updateLivingHistoryStickers.
            migration.loadHistory()?.let { oldVersionSticker ->
                LogWrapper.info(TAG, "migrate history: $oldVersionSticker, api=$migration")
                if (null != oldVersionSticker.lastImageListStickers) {
                    result.lastImageListStickers =
                        oldVersionSticker.lastImageListStickers?.toMutableList()
                }
                if (null != oldVersionSticker.lastTextSListStickers) {
                    result.lastTextSListStickers =
                        oldVersionSticker.lastTextSListStickers?.toMutableList()
                }
                if (null != oldVersionSticker.lastMultiTextListStickers) {
                    result.lastMultiTextListStickers =
                        oldVersionSticker.lastMultiTextListStickers?.toMutableList()
                }
            }
        }
        return result
    }

    /**
     * A placeholder until init runs reloadHistory. It must be declared before init, because Kotlin
     * runs property initializers and init blocks in source order, and a later initializer would
     * overwrite what init loaded.
     */
    private var historyText: StickerHistoryText = StickerHistoryText(mutableMapOf())

    private fun parseLivingHistoryStickers(json: String?): LivingHistoryStickerList? {
        return try {
            Gson().fromJson(json, LivingHistoryStickerList::class.java)
        } catch (e: Exception) {
            LogWrapper.error(TAG, "get sticker history living error", e)
            null
        }
    }

    /**
     * Declared before init for the same ordering reason as historyText.
     */
    private var livingStickers: LivingHistoryStickerList = LivingHistoryStickerList()

    init {
        LogWrapper.info(TAG, "liveBeautyConfig=${beautyContext.liveBeautyConfig}")
        // Forced, because uid already equals the constructor value and reloadHistory would
        // otherwise return at once.
        reloadHistory(uid, true)
    }

    /**
     * Always stores exactly two items, taken from textItemFirst and textItemSecond.
     */
    private fun toHistoryMultiTextSticker(sticker: StickerEffect.TextSticker.MultiTextSticker): HistoryMultiTextSticker {
        return HistoryMultiTextSticker(
            effectId = sticker.effectId,
            name = sticker.name,
            localDir = sticker.localDir,
            location = sticker.location,
            startTime = sticker.startTime.parseLongOrDefault(0),
            textLimit = sticker.limit,
            chooseTextColor = sticker.textColor,
            textColors = sticker.colorList,
            auditId = sticker.auditId,
            items = listOf(
                toHistoryMultiTextItem(sticker.textItemFirst),
                toHistoryMultiTextItem(sticker.textItemSecond)
            )
        )
    }

    private fun toHistoryMultiTextItem(item: MultiTextItem): HistoryMultiTextSticker.Item {
        return HistoryMultiTextSticker.Item(
            item.stickerText, item.index, item.xPercent, item.yPercent
        )
    }

    private fun toHistoryImageSticker(sticker: StickerEffect.ImageSticker): HistoryImageSticker {
        return HistoryImageSticker(
            sticker.effectId,
            sticker.name,
            sticker.localDir,
            sticker.location,
            sticker.startTime.parseLongOrDefault(0)
        )
    }

    /**
     * Returns null for any TextSticker that is neither common nor colour. aspect and effectWidth
     * are read from the propertyFlow value current at call time.
     */
    private fun toHistoryTextSticker(textSticker: StickerEffect.TextSticker): HistoryTextSticker? {
        if (textSticker is StickerEffect.TextSticker.CommonTextSticker) {
            return HistoryTextSticker(
                textSticker.effectId,
                textSticker.name,
                textSticker.localDir,
                textSticker.location,
                textSticker.startTime.parseLongOrDefault(0),
                stickerText = textSticker.stickerText,
                resPathName = textSticker.fileName,
                auditId = textSticker.auditId,
                aspect = textSticker.propertyFlow.value.aspect,
                effectWidth = textSticker.propertyFlow.value.effectWidth,
                textLimit = textSticker.limit
            )
        } else if (textSticker is StickerEffect.TextSticker.ColorTextSticker) {
            return HistoryTextSticker(
                textSticker.effectId,
                textSticker.name,
                textSticker.localDir,
                textSticker.location,
                textSticker.startTime.parseLongOrDefault(0),
                stickerText = textSticker.stickerText,
                resPathName = textSticker.textDir,
                auditId = textSticker.auditId,
                aspect = textSticker.propertyFlow.value.aspect,
                effectWidth = textSticker.propertyFlow.value.effectWidth,
                textLimit = textSticker.limit,
                chooseTextColor = textSticker.textColor,
                textColors = textSticker.colorList
            )
        }
        return null
    }

    /**
     * For example, "1700" gives 1700, while "" or "abc" give the default. As a member extension it
     * can be called only in this class's scope.
     */
    fun String.parseLongOrDefault(default: Long): Long {
        return try {
            this.toLong()
        } catch (e: NumberFormatException) {
            default
        }
    }

    /**
     * putString with null removes each offline key, so the next offline load copies the online
     * data again. The in-memory history stays unchanged until reloadHistory.
     */
    fun clearOfflineData() {
        LogWrapper.info(TAG, "[clearOfflineData]")
        getDefaultSharedPreferences().edit().putString(offlineTextHistoryKey(), null).apply()
        getDefaultSharedPreferences().edit().putString(offlineLivingHistoryKey(), null).apply()
    }

    /**
     * Returns "" for an effect id with no saved text.
     */
    fun getHistoryText(effectId: String): String {
        val historyText = this.historyText.getHistoryMap()[effectId] ?: ""
        LogWrapper.info(TAG, "[getHistoryText] effectId=$effectId, text=$historyText")
        return historyText
    }

    /**
     * Returns the same instance that updateLivingHistoryStickers later overwrites and serializes,
     * not a copy.
     */
    fun getLivingHistoryStickers(): LivingHistoryStickerList {
        LogWrapper.info(TAG, "[getLivingHistoryStickers] history=$livingStickers")
        return livingStickers
    }

    /**
     * Does nothing for the same uid unless fore is true; otherwise it switches uid and reloads
     * both records.
     */
    fun reloadHistory(updateUid: Long, fore: Boolean = false) {
        LogWrapper.info(TAG, "reloadHistory: $updateUid, old=$uid")
        if (uid == updateUid && !fore) return
        uid = updateUid

        // The migration is rebuilt before loading because loadLivingHistoryData may use it, and it
        // must carry the new uid.
        migration = createMigration()
        historyText = loadHistoryData()
        livingStickers = loadLivingHistoryData()

    }

    /**
     * After the removal, the whole map is written again. If that fails, the error is logged and
     * the removal stays in memory while the stored value keeps the old text.
     */
    fun removeHistoryText(effectId: String) {
        try {
            historyText.delHistoryText(effectId)
            val jsonStr = Gson().toJson(this.historyText)
            val key = if (isBeautyDataOfflineMode()) offlineTextHistoryKey() else textHistoryKey()
            LogWrapper.info(
                TAG,
                "[removeHistoryText] effectId=$effectId, isBeautyDataOfflineMode=${isBeautyDataOfflineMode()}, key=$key , json=$jsonStr"
            )
            getDefaultSharedPreferences().edit().putString(key, jsonStr).apply()
        } catch (e: Exception) {
            LogWrapper.error(TAG, "[removeHistoryText] save error", e)
        }
    }

    /**
     * Sets the text in memory, then writes the whole map to the key for the current mode. A save
     * failure is only logged.
     */
    fun updateHistoryText(effectId: String, stickerText: String) {
        try {
            historyText.setHistoryText(effectId, stickerText)
            val jsonStr = Gson().toJson(this.historyText)
            val key = if (isBeautyDataOfflineMode()) offlineTextHistoryKey() else textHistoryKey()
            LogWrapper.info(
                TAG,
                "[updateHistoryText] effectId=$effectId, isBeautyDataOfflineMode=${isBeautyDataOfflineMode()}, key=$key, json=$jsonStr"
            )
            getDefaultSharedPreferences().edit().putString(key, jsonStr).apply()
        } catch (e: Exception) {
            LogWrapper.error(TAG, "[updateHistoryText] save error", e)
        }
    }

    /**
     * Replaces all three lists with the given stickers. Passing empty lists saves empty lists,
     * which stops migration on later loads. For example, two image stickers, one CommonTextSticker
     * and one MultiTextSticker give lists of sizes 2, 1 and 1. where serves only to name the
     * caller in logs.
     */
    fun updateLivingHistoryStickers(
        curImageStickers: List<StickerEffect.ImageSticker>,
        curTextStickers: List<StickerEffect.TextSticker>,
        where: String
    ) {
        try {
            livingStickers.lastImageListStickers = curImageStickers.map {
                toHistoryImageSticker(it)
            }.toMutableList()
            // The filter keeps just the two kinds that toHistoryTextSticker converts.
            // filterNotNull exists only because that method's return type is nullable.
            livingStickers.lastTextSListStickers = curTextStickers.filter {
                it is StickerEffect.TextSticker.CommonTextSticker ||
                        it is StickerEffect.TextSticker.ColorTextSticker
            }.map {
                toHistoryTextSticker(it)
            }.filterNotNull().toMutableList()
            livingStickers.lastMultiTextListStickers = curTextStickers.filter {
                it is StickerEffect.TextSticker.MultiTextSticker
            }.map {
                toHistoryMultiTextSticker(it as StickerEffect.TextSticker.MultiTextSticker)
            }.toMutableList()

            val jsonStr = Gson().toJson(livingStickers)
            val key =
                if (isBeautyDataOfflineMode()) offlineLivingHistoryKey() else livingHistoryKey()
            LogWrapper.info(
                TAG,
                "[updateLivingHistoryStickers] by $where , key=$key , json=$jsonStr"
            )
            // apply queues the write asynchronously. By this point the in-memory lists have
            // already been replaced.
            getDefaultSharedPreferences().edit().putString(key, jsonStr).apply()
        } catch (e: Exception) {
            LogWrapper.error(TAG, "[updateLivingHistoryStickers] by $where ,  save error", e)
        }
    }

}
