/*
 * Holds whether a frame-rate value exists, and that value, defaulting to 0.
 */
package com.yy.mobile.animationplayer.commom

data class VideoFpsBean(
    val isExist: Boolean,
    val intValue: Int = 0
)
