/*
 * Integer constants naming a codec kind: unrecognised, software or hardware.
 */
package com.yy.mobile.animationplayer.commom.mp4

object VideoCodec {
    const val CODEC_NONE = -1 //不识别

    const val CODEC_SOFTWARE = 0 //软编

    const val CODEC_HARDWARE = 1 //硬编

}
