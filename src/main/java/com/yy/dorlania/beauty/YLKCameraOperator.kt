/*
 * Host-side hook that YKLCameraImpl.switchCamera calls to switch the camera.
 */
package com.yy.dorlania.beauty

interface YLKCameraOperator {
    /**
     * 切换摄像头
     */
    fun switchCamera()
}
