/*
 * Reads sticker effect settings from JSON (aspect, width, text colour pairs, text limit) and loads
 * uiinfo.conf from a directory path into a caller-supplied parser. Missing numbers fall back to
 * zero, and read or parse failures are logged instead of thrown.
 */
@file:JvmName("EffectResParseUtilsKt")

package tv.athena.live.beauty.ui.newui.effect.sticker

import java.io.File

import org.json.JSONObject

import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor.StickerTextColor
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.readFile

private const val LOG_TAG = "Effect_Parse"

internal fun JSONObject.parseAspect(): Float {
    // optDouble returns NaN for a missing or non-numeric key, so a missing aspect becomes 0f.
    return optDouble("aspect").toFloat().takeIf { !it.isNaN() } ?: 0f
}

internal fun JSONObject.parseEffectWidth(): Float {
    return optDouble("width").toFloat().takeIf { !it.isNaN() } ?: 0f
}

internal fun JSONObject.parseTextColors(): List<StickerTextColor>? {
    return optJSONArray("textColors")?.run {
        val list = mutableListOf<StickerTextColor>()
        for (i in 0 until length()) {
            val item = optJSONObject(i)
            // An entry is kept only when both outline and text colours are non-blank after
            // trimming; otherwise it is skipped silently.
            val outlineColor = item.optString("outline").trim()
            val color = item.optString("text").trim()
            val isDefault = item.optBoolean("default", false)
            if (outlineColor.isNotEmpty() && color.isNotEmpty()) {
                list.add(StickerTextColor(outlineColor, color).apply {
                    this.isDefault = isDefault
                })
            }
        }
        list
    }
}

/**
 * optInt yields 0 when the key is absent.
 */
internal fun JSONObject.parseTextLimit(): Int = optInt("textLimitCount")

/**
 * The receiver is a directory path. customParse runs only for non-empty file content, and because
 * it is inlined inside the try, its exceptions are caught and logged too.
 */
internal inline fun String.parseUnionConfig(customParse: (json: JSONObject) -> Unit) {
    try {
        val unionConfigFile = "$this${File.separator}uiinfo.conf"
        LogWrapper.info(LOG_TAG, "[parseUnionConfig] unionConfigFile=$unionConfigFile")
        readFile(unionConfigFile).takeIf { it.isNotEmpty() }?.let { content ->
            LogWrapper.info(LOG_TAG, "[parseUnionConfig] content=$content")
            customParse(JSONObject(content))
        }
    } catch (e: Exception) {
        LogWrapper.error(LOG_TAG, "[parseUnionConfig] fail，e:${e.message}")
    }
}
