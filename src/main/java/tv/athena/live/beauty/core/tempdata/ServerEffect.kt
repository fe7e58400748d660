/*
 * Models one effect item sent by the server. Its fixed fields come from the constructor, and it
 * derives many flags and values from the optional expandJson string. Almost every derived property
 * works the same way: a private nullable cache, a getter that returns the cache when set, and
 * otherwise a private parse method. That method builds a JSONObject from expandJson, reads one key
 * with an opt* default, logs and falls back on a parse error, and stores the result.
 * checkHasDownLoad works on its own: it probes resource directories on disk and sets hasDownload.
 * Caches are filled on first read and never cleared.
 */
package tv.athena.live.beauty.core.tempdata

import android.text.TextUtils

import androidx.annotation.Keep

import org.json.JSONObject

import tv.athena.live.beauty.core.LevelEffectType
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.core.effect.getEffectFilePath
import tv.athena.live.beauty.core.effect.getLegacyEffectFilePath
import tv.athena.live.beauty.utils.EffectUtils
import tv.athena.live.beauty.utils.LogWrapper

/**
 * Only constructor parameters take part in equals, hashCode and copy. So hasDownload, isMakeUp,
 * groupBid and every parse cache are ignored by equality, and copy() starts them again at their
 * initial values.
 */
@Keep
data class ServerEffect constructor(
    // 特效id
    val id: Int,
    // 排序号
    val orderNo: Int,
    /**
     * 白色icon
     */
    val thumb: String?,
    /**
     * 选中色icon
     */
    val selectedThumb: String?,
    // 特效url
    val url: String,
    // 特效url2
    var url2: String?,
    // 审核流水号
    var auditSerialNo: String?,
    // 名字
    var name: String,
    val md5: String,
    // resFile2需要展示支持横向时候使用
    val md52: String?,
    // 特效类型
    val filterType: String?,
    // 特效支持展示环境:0-竖 1-竖/横皆可 2-横
    val displaySupport: String?,
    // 特效操作类型
    val operationType: Int,
    // 灰色icon
    val normalThumb: String?,
    // 话题名称
    val topicName: String?,
    // 是否在美颜列表展示
    var isBeauty: Boolean = false,
    // 本地图片资源
    val localRes: Int = 0,
    val localSelectRes: Int = 0,
    // 特效的扩展字段
    val expandJson: String?,
    val baiduNormalThumb: String? = "",
    val baiduSelectedThumb: String? = "",
    // 调节特效强度范围: 默认0-1
    val minValue: Float = 0f,
    val maxValue: Float = 1f,
    val channelDisplaySupport: String? = null
) {

    /**
     * displaySupport holds these values as strings, so compare it with these string constants, not
     * with numbers.
     */
    companion object {
        /**
         * 竖屏展示
         */
        const val DISPLAY_SUPPORT_PORT = "0"

        /**
         * 横竖屏皆可展示
         */
        const val DISPLAY_SUPPORT_ALL = "1"

        /**
         * 横向展示
         */
        const val DISPLAY_SUPPORT_LAND = "2"
    }

    /**
     * 是否已经下载
     */
    var hasDownload = false

    /**
     * 是否支持景深
     */
    private var supportBgSegmentCache: Boolean? = null

    /**
     * Filled by getStickerContentString. Parsing yields "" rather than null when there is no
     * content, so a missing value is also cached after the first call.
     */
    private var stickerContent: String? = null

    /**
     * 美妆效果
     */
    var isMakeUp: Boolean? = null

    /**
     * 部位光相关逻辑
     */
    private var isPartLightCache: Boolean? = null

    /**
     * 多色贴纸
     */
    private var defaultMultiTextCache: List<String>? = null

    /**
     * ovo是否支持点击
     */
    var ovoSupportClick: Boolean? = null

    /**
     * ovo点击提示
     */
    private var clickTips: String? = null

    /**
     * 本套特效所属的素材bid
     */
    var groupBid: String? = null

    /**
     * 删除人脸保留脖子值
     */
    private var faceDelValueCache: Float? = null

    /**
     * ovo表情value
     */
    var ovoEmotionValue: Int? = null

    /**
     * 是否需要等级解锁展示（需要等级判断）
     */
    private var isLevelLimitRequire: Boolean? = null

    /**
     * 是否需要等级解锁展示（只限时间）
     */
    private var isLevelLimitTimeRequire: Boolean? = null

    /**
     * 等级限制解锁展示过期倍率
     */
    private var showMultiplicandCache: Double? = null

    /**
     * 等级限制提示文案（扩展字段配置）
     */
    private var levelLimitMessage: String? = null

    /**
     * 等级限制特效类型
     */
    private var levelLimitTypeCache: Int? = null

    /**
     * 最低所需等级
     */
    private var minRequireLevelCache: String? = null

    /**
     * 是否属于等级认证特效
     */
    private var isLevelLocked : Boolean? = null

    /**
     * 是否属于等级限时特效
     */
    private var isLevelTimeLimited : Boolean? = null

    /**
     * 默认绿幕背景
     */
    private var defaultGreenMattingBgCache: Int? = null

    /**
     * 专区类型
     */
    private var topicTypeCache: String? = null

    /**
     * Sets hasDownload to true only when the main resource directory is valid and the landscape
     * check passes. Callers must run this before hasDownload means anything, because the field
     * starts as false.
     */
    fun checkHasDownLoad(effectCacheType: EffectCacheType, ignoreCheckUrl2: Boolean = false) {
        // The main resource counts as present if a valid directory exists under either the current
        // layout or the legacy layout, both keyed by id, name and md5.
        val hasEffect = EffectUtils.isResDirValid(
            getEffectFilePath(
                effectCacheType,
                id.toString(),
                name,
                md5
            )
        ) || EffectUtils.isResDirValid(getLegacyEffectFilePath(id.toString(), name, md5))

        // 横屏资源仅在未以md5命中时再以md52校验
        val hasLandEffect =
            if (!ignoreCheckUrl2 && EffectUtils.isServerEffectSupportLandscape(this) && !TextUtils.isEmpty(url2)
                && !EffectUtils.isResDirValid(
                    getEffectFilePath(
                        effectCacheType,
                        id.toString(),
                        "${name}_landscape",
                        md5
                    )
                )
                && !EffectUtils.isResDirValid(
                    getLegacyEffectFilePath(
                        id.toString(),
                        "${name}_landscape",
                        md5
                    )
                )
            ) {
                // Reached only when landscape is wanted, url2 is set and no "${name}_landscape"
                // directory exists under md5 in either layout. The landscape resource must then
                // exist under md52, and a null md52 is looked up as "". For example, a
                // landscape-capable effect whose portrait directory exists but which has neither
                // landscape directory ends up with hasDownload false.
                EffectUtils.isResDirValid(
                    getEffectFilePath(
                        effectCacheType,
                        id.toString(),
                        "${name}_landscape",
                        md52 ?: ""
                    )
                )
                        || EffectUtils.isResDirValid(
                    getLegacyEffectFilePath(
                        id.toString(),
                        "${name}_landscape",
                        md52 ?: ""
                    )
                )
            } else {
                // The landscape check is skipped, and counts as passed, when the caller ignores
                // url2, the effect does not support landscape, url2 is empty, or a landscape
                // directory already exists under md5.
                true
            }

        // Both conditions must hold. An effect with a valid portrait resource but a missing
        // landscape resource is reported as not downloaded.
        hasDownload = hasEffect && hasLandEffect
    }

    /**
     * 支持景深（背景分割）
     */
    val supportBgSegment: Boolean
        get() {
            // False is also cached, so expandJson is parsed at most once for this flag.
            return supportBgSegmentCache ?: parseSupportBgSegment().also {
                supportBgSegmentCache = it
            }
        }

    private fun parseSupportBgSegment(): Boolean {
        try {
            // A null or empty expandJson returns before JSONObject is built. This avoids a parse
            // exception and its error log for effects with no extension data.
            val json = expandJson?.takeIf { it.isNotEmpty() } ?: return false
            // Only a "bgsegment" value of 1 gives true. A missing key reads as 0, so it gives
            // false.
            return JSONObject(json).optInt("bgsegment") == 1
        } catch (e: Exception) {
            LogWrapper.logError("EffectParse", "parse support bgsegment json error")
            return false
        }
    }

    /**
     * 部位光
     */
    val isPartLight: Boolean
        get() {
            // The result is cached the same way as supportBgSegment, keyed on "isHighlightItem".
            return isPartLightCache ?: parsePartLight().also {
                isPartLightCache = it
            }
        }


    private fun parsePartLight(): Boolean {
        try {
            val json = expandJson?.takeIf { it.isNotEmpty() } ?: return false
            // Any value other than 1, including a missing key, gives false.
            return JSONObject(json).optInt("isHighlightItem") == 1
        } catch (e: Exception) {
            LogWrapper.logError("EffectParse", "parse part light json error")
        }
        return false
    }

    /**
     * 多色贴纸内容
     */
    val defaultMultiText: List<String>?
        get() {
            // The cache stays null when parsing returns null, for example when there is no
            // "contents" array. In that case every read parses expandJson again.
            return defaultMultiTextCache ?: parseMultiStickerDefaultText().also {
                defaultMultiTextCache = it
            }
        }

    private fun parseMultiStickerDefaultText(): List<String>? {
        try {
            val json = expandJson?.takeIf { it.isNotEmpty() } ?: return null
            val contents = JSONObject(json).optJSONArray("contents")
            // Without a "contents" array the result is null. An empty array gives an empty list,
            // which is non-null and therefore cached.
            if (contents != null) {
                val texts = arrayListOf<String>()
                (0 until contents.length()).forEach {
                    // Elements are read in array order through optString.
                    val content = contents.optString(it)
                    texts.add(content)
                }
                return texts
            }
        } catch (e: Exception) {
            LogWrapper.logError("EffectParse", "parse multi sticker default text json error")
        }
        return null
    }

    /**
     * 获取表情类型
     */
    val emotionType: Int
        get() {
            // A value assigned from outside to ovoEmotionValue wins. Otherwise the value is parsed
            // on every read and never stored, because this getter does not write ovoEmotionValue
            // back.
            return ovoEmotionValue ?: parseEmotionValue(this)
        }

    /**
     * 是否支持点击
     */
    val supportClick: Boolean
        get() {
            // Stores into the public ovoSupportClick. A value set on that field before the first
            // read overrides the JSON.
            return ovoSupportClick ?: parseSupportClick(this).also {
                ovoSupportClick = it
            }
        }


    /**
     * 点击提示
     */
    val clickTip: String
        get() {
             // Parsing never returns null, so the first result is always cached, even when it is
             // "".
             val tips = clickTips ?: parseClickTip()
            clickTips = tips
            return tips
        }

    private fun parseClickTip(): String {
        try {
            val json = expandJson?.takeIf { it.isNotEmpty() } ?: return ""
            // optString returns "" when "ovo_click_tips" is absent.
            return JSONObject(json).optString("ovo_click_tips")
        } catch (e: Exception) {
            LogWrapper.logError("EffectParse", "parse click tip json error")
        }
        return ""
    }

    private fun parseSupportClick(effect: ServerEffect): Boolean {
        try {
            val json = effect.expandJson?.takeIf { it.isNotEmpty() } ?: return false
            // Only 1 counts as support. A missing key reads as 0.
            val value = JSONObject(json).optInt("ovo_support_click")
            if (value == 1) {
                return true
            }
        } catch (e: Exception) {
            LogWrapper.logError("EffectParse", "parse ovo_click_tips json error")
        }
        return false
    }

    /**
     * 删除人脸保留脖子值
     */
    val faceDelValue: Float?
        get() {
            // Parsing returns null when expandJson is null or empty. In that case nothing useful
            // is cached and each read parses again.
            val value = faceDelValueCache ?: parseFaceDelValue()
            faceDelValueCache = value
            return value
        }

    private fun parseFaceDelValue(): Float? {
        try {
            val json = expandJson?.takeIf { it.isNotEmpty() } ?: return null
            // optDouble without a fallback returns NaN for a missing or non-numeric key. Callers
            // can therefore receive NaN rather than null when expandJson exists but lacks
            // "lpfm2OvoDefaultValue".
            return JSONObject(json).optDouble("lpfm2OvoDefaultValue").toFloat()
        } catch (e: Exception) {
            LogWrapper.logError("EffectParse", "parse face delvalue json error")
        }
        return null
    }

    /**
     * 默认绿幕背景
     */
    val defaultGreenMattingBg: Int
        get() {
            // Parsing always returns an Int, so the first result is cached, 0 included.
            val value = defaultGreenMattingBgCache ?: parseDefaultGreenMattingBg()
            defaultGreenMattingBgCache = value
            return value
        }

    private fun parseDefaultGreenMattingBg(): Int {
        // Unlike the other parsers, there is no empty-string check. An empty expandJson makes
        // JSONObject throw, which is logged with the throwable and gives 0. A null expandJson
        // gives 0 through the elvis operator.
        return expandJson?.let {
            try {
                JSONObject(it).optInt("defaultGreenMattingBg")
            } catch (e: Exception) {
                LogWrapper.logErrorWithThrowable(
                    "EffectParse",
                    "[parseDefaultGreenMattingBg] $name parse expandJson:$expandJson error",
                    e
                )
                0
            }
        }?:0
    }

    /**
     * 专区类型
     */
    val topicType: String?
        get() {
            // The cache stays null only when expandJson is null, empty or invalid. A present JSON
            // object without "topicType" yields "", which is cached.
            val value = topicTypeCache ?: parseTopicType()
            topicTypeCache = value
            return value
        }

    private fun parseTopicType(): String? {
        try {
            val json = expandJson?.takeIf { it.isNotEmpty() } ?: return null
            return JSONObject(json).optString("topicType")
        } catch (e: Exception) {
            LogWrapper.logError("EffectParse", "parse parseTopicType json error")
        }
        return null
    }

    /**
     * 解析等级特效是否需要解锁及类型
     */
    private fun parseLevelEffectType(effect: ServerEffect): Boolean {
        try {
            val json = effect.expandJson?.takeIf { it.isNotEmpty() } ?: return false
            // optBoolean gives true for a JSON boolean true or for the string "true" in any case.
            // Everything else, including a missing key, gives false.
            return JSONObject(json).optBoolean("levelLimitRequire")
        } catch (e: Exception) {
            LogWrapper.logError("EffectParse", "parse parseLevelEffectType json error")
        }
        return false
    }

    /**
     * 解析限时等级解锁逻辑
     */
    private fun parseLevelLimitTimeRequire(effect: ServerEffect): Boolean {
        try {
            val json = effect.expandJson?.takeIf { it.isNotEmpty() } ?: return false
            return JSONObject(json).optBoolean("levelLimitTimeRequire")
        } catch (e: Exception) {
            LogWrapper.logError("EffectParse", "parse parseLevelLimitTimeRequire json error")
        }
        return false
    }

    /**
     * 等级特效过期后显示倍率
     */
    val showMultiplicand: Double
        get() {
            // Defaults to 1.0 when expandJson is empty, the key is missing or the value is not
            // numeric, so the multiplier keeps its value unchanged by default.
            return showMultiplicandCache ?: parseShowMultiplicand().also {
                showMultiplicandCache = it
            }
        }

    /**
     * 解析等级特效过期后显示倍率
     */
    private fun parseShowMultiplicand(): Double {
        try {
            val json = expandJson?.takeIf { it.isNotEmpty() } ?: return 1.0
            return JSONObject(json).optDouble("showMultiplicand",1.0)
        } catch (e: Exception) {
            LogWrapper.logError("EffectParse", "parse parseShowMultiplicand json error")
        }
        return 1.0
    }

    /**
     * 解析等级限制类型
     */
    private fun parseLevelLimitType(effect: ServerEffect): Int {
        try {
            val json = effect.expandJson?.takeIf { it.isNotEmpty() } ?: return 0
            // A missing "levelLimitType" reads as 0. Only the value 2 is treated specially, by
            // parseLevelTimeLimitedType.
            return JSONObject(json).optInt("levelLimitType")
        } catch (e: Exception) {
            LogWrapper.logError("EffectParse", "parse parseLevelLimitType json error")
        }
        return 0
    }

    /**
     * 解析最低需求等级
     */
    private fun parseMinRequireLevel(effect: ServerEffect): String {
        try {
            val json = effect.expandJson?.takeIf { it.isNotEmpty() } ?: return ""
            return JSONObject(json).optString("minRequireLevel")
        } catch (e: Exception) {
            LogWrapper.logError("EffectParse", "parse parseMinRequireLevel json error")
        }
        return ""
    }

    /**
     * 解析等级限制文案
     */
    private fun parseLevelLimitMessage(effect: ServerEffect): String {
        try {
            val json = effect.expandJson?.takeIf { it.isNotEmpty() } ?: return ""
            return JSONObject(json).optString("levelLimitMessage")
        } catch (e: Exception) {
            LogWrapper.logError("EffectParse", "parse parseLevelLimitMessage json error")
        }
        return ""
    }

    /**
     * 解析配置是否需要等级，时间双重过滤
     */
    private fun parseLevelLockedType(effect: ServerEffect) : Boolean{
        // Reads through the levelLimitType getter, so this also fills levelLimitTypeCache on first
        // use.
        return LevelEffectType.isLevelLimitEnabled(effect.levelLimitType)
    }

    /**
     * 解析配置只根据时间过滤
     */
    private fun parseLevelTimeLimitedType(effect: ServerEffect) : Boolean{
        // Time-only limiting means the exact value 2. Any other type, including 0 for a missing
        // key, gives false.
        return effect.levelLimitType == 2
    }

    /**
     * 解析ovo表情类型
     */
    private fun parseEmotionValue(effect: ServerEffect): Int {
        try {
            val json = effect.expandJson?.takeIf { it.isNotEmpty() } ?: return 0
            return JSONObject(json).optInt("lpfm2OvoEmotionType")
        } catch (e: Exception) {
            LogWrapper.logError("EffectParse", "parse parseEmotionValue json error")
        }
        return 0
    }

    /**
     * 获取贴纸内容
     */
    fun getStickerContentString(isDebuggable: Boolean): String {
        // parseStickerContent never returns null, so the null/empty branch below is in practice
        // the empty case.
        val content = stickerContent ?: parseStickerContent()
        stickerContent = content
        return if (content.isNullOrEmpty()) {
            // With empty content, debug builds get a fixed placeholder text. Other builds get the
            // empty string back unchanged.
            if (isDebuggable) {
                "点点关注点点心"
            } else {
                content
            }
        } else {
            content
        }
    }

    private fun parseStickerContent(): String {
        try {
            val json = expandJson?.takeIf { it.isNotEmpty() } ?: return ""
            // optString returns "" when "content" is absent. An effect without content therefore
            // reaches the debug placeholder branch.
            var defaultContent = JSONObject(json).optString("content")
            // Each "&nbsp" in the configured text becomes a CRLF line break.
            defaultContent = defaultContent?.replace("&nbsp","\r\n")
            LogWrapper.logDebug("EffectParse","name=$name, defaultContent=$defaultContent")
            return defaultContent
        } catch (e: Exception) {
            LogWrapper.logError("EffectParse", "parse sticker contentvalue json error")
        }
        return ""
    }

    /**
     * 是否等级限制
     */
    val isLevelLimitRequireType : Boolean get() {
        // false is cached too, so later reads never touch expandJson.
        return isLevelLimitRequire ?: parseLevelEffectType(this).also {
            isLevelLimitRequire = it
        }
    }

    /**
     * 是否需要限时等级解锁
     */
    val isLevelLimitTimeRequireType : Boolean get() {
        return isLevelLimitTimeRequire ?: parseLevelLimitTimeRequire(this).also {
            isLevelLimitTimeRequire = it
        }
    }

    /**
     * 最低需求等级
     */
    val minRequireLevel: String
        get() {
            // Parsing always yields a String, "" when the key or the JSON is missing, so the first
            // result is always cached.
            val minRequireLevel = minRequireLevelCache ?: parseMinRequireLevel(this)
            minRequireLevelCache = minRequireLevel
            return minRequireLevel
        }

    /**
     * 等级限制类型
     */
    val levelLimitType: Int
        get() {
            // Returns early from the getter, so a cached 0 is honoured and the JSON is not parsed
            // again.
            levelLimitTypeCache?.let { return it }
            val levelLimitType = parseLevelLimitType(this)
            levelLimitTypeCache = levelLimitType
            return levelLimitType
        }

    /**
     * 解锁提示
     */
    val levelEffectLimitMessage: String
        get() {
            // The local name shadows the field, so the assignment needs this. to write the cache.
            val levelLimitMessage = levelLimitMessage ?: parseLevelLimitMessage(this)
            this.levelLimitMessage = levelLimitMessage
            return levelLimitMessage
        }

    /**
     * 是否需要根据等级和时间进行过滤
     */
    val isLevelLockedType : Boolean get() {
        // Caches the result derived from levelLimitType. This depends on levelLimitType, which
        // itself caches after its first parse.
        return isLevelLocked ?: parseLevelLockedType(this).also {
            isLevelLocked = it
        }
    }

    /**
     * 是否仅根据时间进行过滤
     */
    val isLevelTimeLimitedType : Boolean get() {
        return isLevelTimeLimited ?: parseLevelTimeLimitedType(this).also{
            isLevelTimeLimited = it
        }
    }

    /**
     * 是否美妆特效
     */
    val isMakeUpType: Boolean
        get() {
            // isMakeUp is public. A value assigned to it before the first read takes precedence
            // over the JSON.
            return isMakeUp ?: parseIsMakeUpValue().also {
                isMakeUp = it
            }
        }

    /**
     * Gives a short log form holding only id, name and topicName, instead of the long data-class
     * toString.
     */
    fun toSimpleString() = "SE(id=$id, name=$name, topicName=$topicName)"

    private fun parseIsMakeUpValue(): Boolean {
        try {
            val json = expandJson?.takeIf { it.isNotEmpty() } ?: return false
            // "isMakeupEffect" and the JSON "filterType" are read as integers from the same text.
            // This filterType comes from expandJson, not from the filterType constructor field.
            val isMakeUpValue = JSONObject(json).optInt("isMakeupEffect")
            val filterType = JSONObject(json).optInt("filterType")
            // Either key equal to 1 marks the effect as makeup. For example, {"filterType":1}
            // alone gives true.
            if (isMakeUpValue == 1 || filterType == 1) {
                return true
            }
        } catch (e: Exception) {
            LogWrapper.logError("EffectParse", "parse isMake up value json error")
        }
        return false
    }
}
