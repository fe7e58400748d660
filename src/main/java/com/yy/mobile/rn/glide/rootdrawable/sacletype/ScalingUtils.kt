/*
 * Wraps Fresco's scale types for Glide-drawn images and adds NO_TRANSFORM. Each ScaleType pairs a
 * Fresco transform with the ImageView scale type used for Glide's request options. The fixed set
 * exists only as companion constants, because the constructor is private.
 */
package com.yy.mobile.rn.glide.rootdrawable.sacletype

import android.graphics.Matrix
import android.graphics.Rect
import android.widget.ImageView
import com.facebook.drawee.drawable.ScalingUtils as FrescoScalingUtils

/**
 * The scale types of RN images drawn by Glide: Fresco's transforms, plus NO_TRANSFORM (drawn as
 * is), each with the ImageView scale type that Glide's request options follow.
 */
object ScalingUtils {

    /**
     * With the constructor private, these constants are the only instances, so identity comparison
     * is enough.
     */
    class ScaleType private constructor(
        private val name: String,
        private val transform: FrescoScalingUtils.ScaleType?,
        private val imageViewScaleType: ImageView.ScaleType?
    ) {
        /**
         * Delegates to Fresco's transform; without one, the matrix is reset to identity, drawing
         * the child at its own size from the top-left.
         */
        fun getTransform(
            outTransform: Matrix, parentRect: Rect, childWidth: Int, childHeight: Int,
            focusX: Float, focusY: Float
        ): Matrix = transform?.getTransform(outTransform, parentRect, childWidth, childHeight, focusX, focusY)
            ?: outTransform.apply { reset() }

        /**
         * The counterpart handed to Glide, e.g. CENTER_CROP for center_crop.
         */
        fun toImageViewScaleType(): ImageView.ScaleType? = imageViewScaleType

        /**
         * The lower-case name, e.g. "fit_xy".
         */
        override fun toString(): String = name

        companion object {
            @JvmField val FIT_XY = ScaleType("fit_xy", FrescoScalingUtils.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY)
            @JvmField val FIT_START = ScaleType("fit_start", FrescoScalingUtils.ScaleType.FIT_START, ImageView.ScaleType.FIT_START)
            @JvmField val FIT_CENTER = ScaleType("fit_center", FrescoScalingUtils.ScaleType.FIT_CENTER, ImageView.ScaleType.FIT_CENTER)
            @JvmField val FIT_END = ScaleType("fit_end", FrescoScalingUtils.ScaleType.FIT_END, ImageView.ScaleType.FIT_END)
            @JvmField val CENTER = ScaleType("center", FrescoScalingUtils.ScaleType.CENTER, ImageView.ScaleType.CENTER)
            @JvmField val CENTER_INSIDE = ScaleType("center_inside", FrescoScalingUtils.ScaleType.CENTER_INSIDE, ImageView.ScaleType.CENTER_INSIDE)
            @JvmField val CENTER_CROP = ScaleType("center_crop", FrescoScalingUtils.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_CROP)
            /**
             * MATRIX matches the identity matrix that getTransform returns for this type.
             */
            @JvmField val NO_TRANSFORM = ScaleType("no_transform", null, ImageView.ScaleType.MATRIX)
        }
    }
}
