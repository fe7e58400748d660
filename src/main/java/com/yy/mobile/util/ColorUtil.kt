/*
 * Turns color strings into Android color ints. parseHexColor accepts only #RRGGBB or #RRGGBBAA and
 * moves the trailing alpha to the front, giving Android's #AARRGGBB order. The OrDefault variants
 * catch any exception, log it and return the fallback, and the OrBlack variants pass Color.BLACK
 * as that fallback.
 */
package com.yy.mobile.util

import android.annotation.SuppressLint
import android.graphics.Color
import com.yy.mobile.util.log.MLog

/**
 * 颜色转换工具类
 */
object ColorUtil {

    private const val LOG_TAG = "ColorUtil"

    /**
     * 解析颜色字符串到int类型，支持#RRGGBB与#RRGGBBAA格式，后者会转换为Android采用的#AARRGGBB
     */
    @JvmStatic
    @SuppressLint("HandleExceptionCheck")
    @Throws(IllegalArgumentException::class)
    fun parseHexColor(colorString: String?): Int {
        // A null, empty or all-whitespace input skips this block and reaches the throw at the end.
        if (colorString?.trim().orEmpty().isNotEmpty()) {
            val mColorString = colorString!!.trim()

            // Indexing [0] is in range here because the trimmed string was checked to be non-empty
            // above.
            if (mColorString[0] != '#') {
                // Must begin with a '#'
                throw IllegalArgumentException("Unknown color")
            }
            if (mColorString.length == 7) {
                // RRGGBB
                return Color.parseColor(mColorString)
            }
            // For example "#11223380" gives alpha "80" and the RRGGBB part "112233", which are
            // parsed as "#80112233".
            if (mColorString.length == 9) {
                // RRGGBBAA
                val alpha = mColorString.substring(7, 9)
                val red = mColorString.substring(1, 7)
                return Color.parseColor("#$alpha$red")
            }
        }
        // Reached for blank input and for any length other than 7 or 9, such as "#RGB" or an
        // 8-character string.
        throw IllegalArgumentException("Unknown color")
    }

    @JvmStatic
    fun parseColorOrBlack(colorString: String?): Int {
        return parseColorOrDefault(colorString, Color.BLACK)
    }

    @JvmStatic
    fun parseColorOrDefault(colorString: String?, defaultColor: Int): Int {
        return try {
            // Uses Android's own format rules, so here a 9-character string is read as #AARRGGBB,
            // unlike in parseHexColor.
            Color.parseColor(colorString)
        } catch (e: Exception) {
            MLog.logExceptionError(LOG_TAG, e)
            defaultColor
        }
    }

    @JvmStatic
    fun parseHexColorOrBlack(colorString: String?): Int {
        return parseHexColorOrDefault(colorString, Color.BLACK)
    }

    @JvmStatic
    fun parseHexColorOrDefault(colorString: String?, defaultColor: Int): Int {
        return try {
            parseHexColor(colorString)
        } catch (e: Exception) {
            MLog.logExceptionError(LOG_TAG, e)
            defaultColor
        }
    }

}
