/*
 * Reads face and gesture detection results from an OrangeFilter frame.
 */
package tv.athena.live.videoeffect.api.util

import com.cydaria.OrangeFilter

object FrameDataUtil {
    /**
     * 当前帧是否有人脸
     */
    fun hasFace(frameData: OrangeFilter.OFP_FrameData) :Boolean {
        return frameData.faceFrameDataArr.faceCount > 0
    }

    /**
     * 当前帧的手势类型
     * @return -1: 没有手势
     */
    fun getGestureType(frameData: OrangeFilter.OFP_FrameData) :Int {
        // Both the count and the array are checked, so an empty array never gets indexed; only the
        // first gesture's type is returned.
        if (frameData.gestureFrameDataArr.gestureCount > 0 && frameData.gestureFrameDataArr.gestureItemArr.isNotEmpty()) {
            return frameData.gestureFrameDataArr.gestureItemArr[0].type
        }

        return -1
    }
}
