/*
 * Describes a text sticker unpacked in localDir and fills in its render settings from two files in
 * that directory. parseOfConfig takes the texture file name from effect0.ofeffect and falls back
 * to 1.png when none is given. parseUnionConfig reads aspect, width, text limit and text colours
 * from uiinfo.conf. Each parse returns whether it produced usable values. editResult and modified
 * are public state that this class never sets itself.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.textpreview

import java.io.File

import org.json.JSONObject

import tv.athena.live.beauty.ui.business.effect.repo.history.impl.TextStickerItem
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor.StickerTextColor
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.readFile

data class PreviewTextSticker(
    val effectId: Int,
    val localDir: String,
    val thumb: String,
    var stickerText: String) {

    var name: String = ""

    var auditId: String = ""
    var resPathName: String = ""

    var aspect: Float = 0f

    var effectWidth: Float = 0f
    var textColors: List<StickerTextColor> = mutableListOf()
    var chooseTextColor: StickerTextColor? = null
    var editResult: TextStickerItem? = null
    var modified = false

    /**
     * Keeps only entries whose trimmed outline and text are both non-empty. chooseTextColor gets a
     * fresh copy of each default entry, so with several defaults the last one wins. A missing
     * array leaves both textColors and chooseTextColor unchanged.
     */
    private fun parseTextColors(json: JSONObject) {
        json.optJSONArray("textColors")?.let { array ->
            val colors = mutableListOf<StickerTextColor>()
            for (i in 0 until array.length()) {
                array.optJSONObject(i)?.let {
                    val outline = it.optString("outline").trim()
                    val text = it.optString("text").trim()
                    val isDefault = it.optBoolean("default", false)
                    if (outline.isNotEmpty() && text.isNotEmpty()) {
                        val color = StickerTextColor(outline, text)
                        color.isDefault = isDefault
                        if (isDefault) {
                            chooseTextColor = StickerTextColor(outline, text)
                        }
                        colors += color
                    }
                }
            }
            // The list is replaced as a whole, so an array with no valid entries leaves an empty
            // list.
            textColors = colors

        }
    }

    /**
     * Starts at 10 and is overridden only by a non-zero textLimitCount in uiinfo.conf.
     */
    var textLimit = 10
    private val logTag = "StickerEffectRender"

    fun getTextColorList(): List<StickerTextColor> {
        return textColors
    }
    fun hasTextColors(): Boolean {
        return textColors.isNotEmpty()
    }

    /**
     * Takes resPathName from the first entry of filter_list[0].ext_data.pngPathArr. A missing
     * level, an empty file or a JSON error leaves resPathName unchanged and falls through to the
     * 1.png check. Returns true as soon as resPathName is non-empty.
     */
    fun parseOfConfig(): Boolean {
        try {
            val ofEffectFile = localDir + File.separator + "effect0.ofeffect"
            LogWrapper.info(logTag, "[parseOfConfig] 1111 ofEffectFile=$ofEffectFile")
            var content: String? = readFile(ofEffectFile)
            // Treats an empty file like an unreadable one, so JSON parsing is skipped.
            if (content?.isNotEmpty() != true) {
                content = null
            }
            content?.let {
                LogWrapper.info(logTag, "[parseOfConfig] content=$it")
                val json = JSONObject(it)
                val filterList = json.optJSONArray("filter_list")
                filterList?.let {
                    val filter = it.optJSONObject(0)
                    filter?.let {
                        val extData = it.optJSONObject("ext_data")
                        extData?.let {
                            val pngPathArr = it.optJSONArray("pngPathArr")
                            // An empty or missing pngPathArr gives an empty name, which triggers
                            // the 1.png fallback below.
                            resPathName = pngPathArr?.optString(0) ?: ""
                        }
                    }

                }
            }
        } catch (e: Exception) {
            LogWrapper.error(logTag, "[parseUnionConfig] fail, e:${e.message}")
        }

        // Fall back to the default texture when the config names none
        if (resPathName.isNullOrEmpty() ) {
            val file = File(localDir + File.separator + "1.png")
            if (file.exists()) {
                resPathName = "1.png"
            }

        }
        LogWrapper.info(logTag, "[parseOfConfig] resPathName=$resPathName")
        return resPathName.isNotEmpty()
    }

    /**
     * Returns true only when both aspect and width end up non-zero. A missing key makes optDouble
     * return NaN, which is mapped to 0 so the check fails.
     */
    fun parseUnionConfig(): Boolean {
        try {
            val unionConfigFile = localDir + File.separator + "uiinfo.conf"
            LogWrapper.info(logTag, "[parseUnionConfig] unionConfigFile=$unionConfigFile")
            var content: String? = readFile(unionConfigFile)
            if (content?.isNotEmpty() != true) {
                content = null
            }
            content?.let {
                LogWrapper.info(logTag, "[parseUnionConfig] content=$it")
                val json = JSONObject(it)
                aspect = json.optDouble("aspect").toFloat()
                if (aspect.isNaN()) {
                    aspect = 0f
                }
                effectWidth = json.optDouble("width").toFloat()
                if (effectWidth.isNaN()) {
                    effectWidth = 0f
                }

                // A missing or zero textLimitCount keeps the current limit. For example, 0 leaves
                // 10 in place and 20 sets 20.
                if (json.optInt("textLimitCount") != 0) {
                    textLimit = json.optInt("textLimitCount")
                }
                // Colours are parsed only when the file was read and every step before this one
                // succeeded.
                parseTextColors(json)
            }
        } catch (e: Exception) {
            LogWrapper.error(logTag, "[parseUnionConfig] fail, e:${e.message}")
        }
        // If the file is unreadable or malformed, aspect and effectWidth keep their earlier
        // values, so a repeat call can still return true.
        LogWrapper.info(logTag, "[parseUnionConfig] aspect=$aspect , effectWidth=$effectWidth")
        return (aspect != 0f && effectWidth != 0f)

    }

    override fun toString(): String {
        return "PreviewTextSticker(effectId=$effectId, name=$name, localDir='$localDir', thumb='$thumb', " +
            "stickerText='$stickerText', auditId='$auditId', resPathName='$resPathName', aspect=$aspect, " +
            "effectWidth=$effectWidth, textColors=$textColors, chooseTextColor=$chooseTextColor, " +
            "textLimit=$textLimit, editResult=$editResult, tag='$logTag')"
    }

}
