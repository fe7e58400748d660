/*
 * Pairs a video's width and height with the sticker positions on it. With no equals override, two
 * instances compare by identity, not by their contents.
 */
package tv.athena.live.beauty.bean

import java.util.ArrayList

/**
 * 视频尺寸与贴纸特效位置
 */
class VideoSizeAndStickerPositions(
        val videoWidth: Int,
        val videoHeight: Int,
        val stickerPositions: ArrayList<StickerPosition>
) {
        override fun toString(): String {
                return "VideoSizeAndStickerPositions(videoWidth=$videoWidth, videoHeight=$videoHeight, stickerPositions=$stickerPositions)"
        }
}
