/*
 * Sets rotateType and rotateResultType on an OrangeFilter image info from the display rotation,
 * the camera facing and the capture orientation.
 */
package tv.athena.live.videoeffect.api.util

import android.view.Surface
import com.cydaria.OrangeFilter

object CameraFrameHelper {
    /**
     * 设置画面方向
     */
    fun applyRotation(
        imageInfo: OrangeFilter.OFP_ImageInfo,
        inputDir: Int,
        frontCamera: Boolean,
        captureOrientation: Int
    ) {
        // 后置摄像头时交换0和2方向
        var screenRotation = inputDir
        if (!frontCamera && inputDir == 0) {
            screenRotation = 2
        } else if (!frontCamera && inputDir == 2) {
            screenRotation = 0
        }

        // isMirror is 1 only when captureOrientation is 0 or 2, and 0 for any other value,
        // including 90 and 270.
        var isMirror = if (captureOrientation != 0 && captureOrientation != 2) {
            0
        } else {
            1
        }
        // Turns the rotation by 180 degrees (xor 2) when the orientation is 270 and the rotation
        // is odd, or when it is 90 and the rotation is even; for example, back camera, inputDir 1,
        // orientation 270 gives 1 xor 2 = 3, so rotateType is 3.
        if (captureOrientation == 270 && screenRotation and 0x1 == 1 || captureOrientation == 90 && screenRotation and 0x1 == 0) {
            screenRotation = screenRotation xor 0x2
        }


        // 步骤一：摄像头方向修正
        if (frontCamera) {
            // Any screenRotation outside 0 to 3 leaves rotateType unchanged.
            when (screenRotation) {
                0 -> imageInfo.rotateType = 0
                1 -> imageInfo.rotateType = 3
                2 -> imageInfo.rotateType = 2
                3 -> imageInfo.rotateType = 1
            }
        } else {
            when (screenRotation) {
                0 -> imageInfo.rotateType = 2
                1 -> imageInfo.rotateType = 1
                2 -> imageInfo.rotateType = 0
                3 -> imageInfo.rotateType = 3
            }
        }
        // 步骤二：屏幕方向修正
        if (isMirror != 0) {
            // Surface.ROTATION_0 through ROTATION_270 are 0 to 3; any other inputDir leaves
            // rotateResultType unchanged.
            when (inputDir) {
                Surface.ROTATION_0 -> imageInfo.rotateResultType = 1
                Surface.ROTATION_90 -> imageInfo.rotateResultType = 0
                Surface.ROTATION_180 -> imageInfo.rotateResultType = 3
                Surface.ROTATION_270 -> imageInfo.rotateResultType = 2
            }
        } else {
            when (inputDir) {
                Surface.ROTATION_0 -> imageInfo.rotateResultType = 0
                Surface.ROTATION_90 -> imageInfo.rotateResultType = 3
                Surface.ROTATION_180 -> imageInfo.rotateResultType = 2
                Surface.ROTATION_270 -> imageInfo.rotateResultType = 1
            }
        }
    }
}
