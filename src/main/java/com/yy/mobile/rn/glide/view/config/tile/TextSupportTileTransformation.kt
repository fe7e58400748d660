/*
 * Configures the tile transformation with a fixed size, scale type and tile mode given at
 * construction. Its cache key is built from all four values, so each distinct setup is cached
 * separately.
 */
package com.yy.mobile.rn.glide.view.config.tile

import android.graphics.Shader

import com.yy.mobile.rn.glide.rootdrawable.sacletype.ScalingUtils

class TextSupportTileTransformation constructor(private val width: Int, private val height: Int,
                                                override val scaleType: ScalingUtils.ScaleType,
                                                override val tileMode: Shader.TileMode) : BaseTileTransformation() {

    override val cacheKeyBytes: ByteArray = "com.yy.mobile.rn.TextSupportTileTransformation($width,$height,$scaleType,${tileMode.name})".toByteArray()

    override val fixedWidth: Int
        get() = width

    override val fixedHeight: Int
        get() = height

}
