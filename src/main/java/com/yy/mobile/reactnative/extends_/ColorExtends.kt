/*
 * Color helpers for themed views: hex parsing with a fallback, plus setters that pick a light or
 * dark variant by theme color. Each themed setter goes through the private isLightColor brightness
 * check. The Res variants resolve color resources first and then delegate.
 */
package com.yy.mobile.reactnative.extends_

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

/**
 * 根据主题颜色判断是否设置浅色或深色
 */
private fun isLightColor(color: Int): Boolean {
    val red = Color.red(color)
    val green = Color.green(color)
    val blue = Color.blue(color)
    // Weighted brightness with coefficients 0.299, 0.587 and 0.114, running from 0 for black to
    // 255 for white.
    val brightness = (0.299 * red) + (0.587 * green) + (0.114 * blue)
    // Light when brightness exceeds 127.5: white gives 1 - 1 = 0, which is light; pure red gives
    // 76.245, so 1 - 0.299 = 0.701, which is dark.
    return (1 - (brightness / 255.0)) < 0.5
}

/**
 * 解析 #FF0000 或 #FF000080 为 #80FF0000
 */
@SuppressLint("HandleExceptionCheck")
fun parseHexColor(colorString: String?, defaultColor: Int = Color.BLACK): Int {
    return runCatching {
        colorString?.trim()?.run {
            // Only trimmed strings of length 7 or 9 that start with '#' are parsed; null, blank or
            // other shapes return defaultColor. Invalid hex makes parseColor throw, and
            // runCatching turns that into defaultColor.
            if (!isEmpty() && this[0] == '#') {
                if (this.length == 7) {
                    return Color.parseColor(this)
                } else if (this.length == 9) {
                    // Moves the trailing alpha pair to the front: "#FF000080" becomes "80" +
                    // "FF0000", parsed as #80FF0000.
                    val argb = this.substring(7, 9) + this.substring(1, 7)
                    return Color.parseColor("#$argb")
                }
            }
        }
        defaultColor
    }.getOrElse { defaultColor }
}
/**
 * 解析颜色字符串，失败时返回默认颜色
 * @param colorString 待解析的颜色字符串
 * @param defaultColor 解析失败时返回的默认颜色
 * @return 解析后的颜色值
 */
@SuppressLint("HandleExceptionCheck")
fun parseColorOrDefault(colorString: String, defaultColor: Int = Color.BLACK): Int {
    return runCatching {
        Color.parseColor(colorString)
    }.getOrDefault(defaultColor)
}
/**
 * 根据主题颜色判断是否设置浅色或深色
 */
fun View.setBackgroundByTheme(themeColor: Int, lightColor: Int, darkColor: Int) {
    if (isLightColor(themeColor)) {
        setBackgroundColor(lightColor)
    } else {
        setBackgroundColor(darkColor)
    }
}

/**
 * Resolves both color resources on every call, even the unused one, then delegates to
 * setBackgroundByTheme.
 */
fun View.setBackgroundResByTheme(themeColor: Int, @ColorRes lightColorRes: Int, @ColorRes darkColorRes: Int) {
    setBackgroundByTheme(themeColor, resources.getColor(lightColorRes), resources.getColor(darkColorRes))
}

/**
 * 根据主题颜色判断是否设置浅色或深色
 */
fun ProgressBar.setIndeterminateDrawableByTheme(themeColor: Int, @DrawableRes lightDrawable: Int, @DrawableRes darkDrawable: Int) {
    if (isLightColor(themeColor)) {
        indeterminateDrawable = resources.getDrawable(lightDrawable)
    } else {
        indeterminateDrawable = resources.getDrawable(darkDrawable)
    }
}

/**
 * 根据主题颜色判断是否设置浅色或深色
 */
fun ImageView.setImageByTheme(themeColor: Int, @DrawableRes lightImageRes: Int, @DrawableRes darkImageRes: Int) {
    if (isLightColor(themeColor)) {
        setImageResource(lightImageRes)
    } else {
        setImageResource(darkImageRes)
    }
}

/**
 * 根据主题颜色判断是否设置浅色或深色
 */
fun TextView.setTextColorByTheme(themeColor: Int, lightTextColor: Int, darkTextColor: Int) {
    if (isLightColor(themeColor)) {
        setTextColor(lightTextColor)
    } else {
        setTextColor(darkTextColor)
    }
}

fun TextView.setTextColorResByTheme(themeColor: Int, @ColorRes lightTextColorRes: Int, @ColorRes darkTextColorRes: Int) {
    // Same resolve-then-delegate pattern as setBackgroundResByTheme, applied to text color.
    setTextColorByTheme(themeColor, resources.getColor(lightTextColorRes), resources.getColor(darkTextColorRes))
}
