/*
 * Converts raw values into matting parameters: integer codes become ColorOptType constants, and
 * strings are parsed as numbers that log and fall back to zero instead of throwing.
 */
@file:JvmName("GreenMattingParamUtilsKt")

package tv.athena.live.beauty.component.matting.utils

import tv.athena.live.beauty.component.matting.data.ColorOptType
import tv.athena.live.beauty.utils.LogWrapper

/**
 * Returns null for any code that matches none of the four listed types.
 */
fun Int.toColorOptType(): ColorOptType? {
    return when (this) {
        ColorOptType.SET_GREEN.type -> {
            return ColorOptType.SET_GREEN
        }
        ColorOptType.SET_BLUE.type -> {
            return ColorOptType.SET_BLUE
        }
        ColorOptType.AI_GET_COLOR.type -> {
            return ColorOptType.AI_GET_COLOR
        }
        ColorOptType.AUTO_GET_COLOR.type -> {
            return ColorOptType.AUTO_GET_COLOR
        }
        else -> null
    }
}

/**
 * Any parse failure is logged and mapped to 0F, so "abc" yields 0.
 */
fun String.toSafeFloat(): Float {
    try {
        return toFloat()
    } catch (e: Exception) {
        LogWrapper.error("GreenMattingParamUtils", "[toSafeFloat] string:${this}, e:$e")
        return 0F
    }
}

/**
 * Tries integer parsing first, then parses as a double and truncates, so "3.7" gives 3. If both
 * fail it returns 0.
 */
fun String.toSafeInt(): Int {
    try {
        return toInt()
    } catch (e: Exception) {
        LogWrapper.error("GreenMattingParamUtils", "[toSafeInt] error1 try again string:${this}, e:$e")
        return try {
            toDouble().toInt()
        } catch (e: Exception) {
            LogWrapper.error("GreenMattingParamUtils", "[toSafeInt] error2 string:${this}, e:$e")
            0
        }
    }
}
