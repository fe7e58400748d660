package com.yy.mobile.animationplayer.commom

/**
 * value is 0 unless given, so read it together with exist.
 */
data class VideoFpsBean(
    val exist: Boolean,
    val value: Int = 0
)
