/*
 * Animates a ProgressBar from a start value to an end value by setting a linearly interpolated
 * progress on each animation frame.
 */
package com.yy.mobile.reactnative.ui.progress

import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ProgressBar

/**
 *
 * @param endProgress 结束进度
 */
class ProgressBarAnimation(private val view: ProgressBar, private val startProgress: Int, private val endProgress: Int) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        super.applyTransformation(interpolatedTime, t)
        // The result is truncated toward zero: start 20, end 80 and interpolatedTime 0.5 give 20 +
        // 60 × 0.5 = 50.
        val progressAnim: Int = (startProgress + (endProgress - startProgress) * interpolatedTime).toInt()
        // Passing false turns off the bar's own animation, so only the frames of this Animation
        // move it.
        view.setProgress(progressAnim, false)
    }
}
