/*
 * Helpers over one frame's detection data: first gesture type and face presence.
 */
package tv.athena.live.videoeffect.api

import com.cydaria.OrangeFilter

class FrameDataWrapper(val frameData: OrangeFilter.OFP_FrameData) {

    /**
     * 返回第一个手势的类型，没有手势时返回-1
     * @return Int
     */
    fun getGestureType(): Int {
        // Both the count and the array are checked, so a nonzero count over an empty array still
        // gives -1.
        return if (frameData.gestureFrameDataArr.gestureCount > 0 && frameData.gestureFrameDataArr.gestureItemArr.isNotEmpty()) {
            frameData.gestureFrameDataArr.gestureItemArr[0].type
        } else {
            -1
        }
    }

    fun hasFaces(): Boolean = frameData.faceFrameDataArr.faceCount > 0
}
