/*
 * Camera contract: preview and front-facing state as StateFlows holding a current value, reopen
 * and switch events as SharedFlows, plus preview duration and destroy.
 */
package tv.athena.live.beauty.core.framewrok

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.innovation.adapter.api.IYLKCameraApi

interface ICameraService {
    val cameraApi: IYLKCameraApi?
    val previewState: StateFlow<Boolean>
    /**
     * A SharedFlow, unlike a StateFlow, does not merge equal values, so repeated true reopen
     * signals each reach collectors.
     */
    val cameraReOpenState: SharedFlow<Boolean>
    val previewDuration: Long
    fun notifyCameraReOpened()

    /**
     * 当前是否为前置摄像头
     */
    val cameraOpenState: StateFlow<Boolean>

    /**
     * 摄像头切换状态
     *
     * [true] 当前摄像头朝向从后置切换到了前置
     * [false] 当前摄像头朝向从前置切换到了后置
     */
    val cameraSwitchState: SharedFlow<Boolean>

    fun destroy()
}
