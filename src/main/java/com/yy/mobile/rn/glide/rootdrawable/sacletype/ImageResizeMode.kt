package com.yy.mobile.rn.glide.rootdrawable.sacletype

import android.graphics.Shader

/**
 * The JS `resizeMode` prop of an image: cover, contain, stretch, center or repeat.
 */
object ImageResizeMode {
    private const val RESIZE_MODE_CONTAIN = "contain"
    private const val RESIZE_MODE_COVER = "cover"
    private const val RESIZE_MODE_STRETCH = "stretch"
    private const val RESIZE_MODE_CENTER = "center"
    private const val RESIZE_MODE_REPEAT = "repeat"

    @JvmStatic
    fun toScaleType(resizeModeValue: String?): ScalingUtils.ScaleType = when (resizeModeValue) {
        RESIZE_MODE_CONTAIN -> ScalingUtils.ScaleType.FIT_CENTER
        RESIZE_MODE_STRETCH -> ScalingUtils.ScaleType.FIT_XY
        RESIZE_MODE_CENTER -> ScalingUtils.ScaleType.CENTER_INSIDE
        // Repeat keeps the image at its size; the tile transformation fills the view.
        RESIZE_MODE_REPEAT -> ScalingUtils.ScaleType.FIT_XY
        else -> defaultValue()
    }

    @JvmStatic
    fun toTileMode(resizeModeValue: String?): Shader.TileMode =
        if (resizeModeValue == RESIZE_MODE_REPEAT) Shader.TileMode.REPEAT else defaultTileMode()

    @JvmStatic
    fun defaultValue(): ScalingUtils.ScaleType = ScalingUtils.ScaleType.CENTER_CROP

    @JvmStatic
    fun defaultTileMode(): Shader.TileMode = Shader.TileMode.CLAMP
}
