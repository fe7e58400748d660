package com.yy.mobile.animationplayer.commom.mp4

/** How an animation fits its view; players receive the ordinal as text. */
enum class ScaleMode {
    ASPECT_FIT, ASPECT_FIT_XY, CLIP_TO_BOUNDS
}
