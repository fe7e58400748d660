/*
 * Implements the beauty SDK's camera API as a registered service. Most getters return fixed
 * defaults and most setters only log. Only switchCamera, isFrontCamera and the handler methods
 * have an effect. switchCamera goes to a YLKCameraOperator, which the host must install through
 * setCameraOperator first. The host pushes camera changes through the notify methods, which pass
 * them on to every handler added through addCameraEventHandler. All access to the handler list is
 * synchronized on this instance.
 */
package com.yy.dorlania.beauty

import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.api.AbsCameraEventHandler
import tv.athena.live.beauty.innovation.adapter.api.IYLKCameraApi

/**
 * 妙颜的CameraAdapter,包括切换摄像头或者摄像头状态改变的一些回掉
 */
@ServiceRegister(serviceInterface = IYLKCameraApi::class)
class YKLCameraImpl : IYLKCameraApi {
    private val tag = "YLKCameraImpl "

    /**
     * Stays null until setCameraOperator is called, and while it is null switchCamera does
     * nothing.
     */
    private var cameraOperator: YLKCameraOperator? = null


    /**
     * Guarded by synchronized(this). Adding the same handler twice makes it notified twice, and
     * each remove drops only one entry.
     */
    private val eventHandlers = arrayListOf<AbsCameraEventHandler>()

    fun setCameraOperator(operator: YLKCameraOperator){
        cameraOperator = operator
    }

    override fun enableMirror(enable: Boolean) {
        KLog.info(tag, "enableMirror $enable")

    }

    override fun getCameraExposureCompensation(): Float {
        return 0F
    }

    override fun getMaxZoom(): Float {
        return 0F
    }

    override fun isCameraFocusAndExposureModeLocked(): Boolean {
        return false
    }

    /**
     * 摄像头是否支持对焦
     */
    override fun isCameraFocusSupported(): Boolean {
        return false
    }

    override fun isFrontCamera(): Boolean {
       // Reads the current value of BeautyBridge.frontCameraFlow rather than asking any camera, so
       // it reflects what the host last published there.
       return BeautyBridge.frontCameraFlow.value
    }

    override fun setCameraExposureCompensation(compensation: Float): Int {
        KLog.info(tag,"setCameraExposureCompensation $compensation")
        return 0
    }

    override fun setCameraFocusAndExposureModeLocked(enable: Boolean): Int {
        KLog.info(tag,"setCameraFocusAndExposureModeLocked $enable")
        return 0
    }

    override fun setCameraFocusPositionInPreview(posX: Float, posY: Float): Int {
        KLog.info(tag,"setCameraFocusPositionInPreview $posX $posY")
        return 0
    }

    override fun setCameraRecoveryStateEnable(enable: Boolean) {
        KLog.info(tag,"setCameraRecoveryStateEnable $enable")
    }

    override fun setZoom(zoom: Float): Float {
        KLog.info(tag, "setZoom $zoom")
        return 0F
    }


    /**
     * 切换摄像头
     */
    override fun switchCamera(): Int {
        KLog.info(tag, "switchCamera")
        // Returns 0 whether or not an operator is installed.
        cameraOperator?.switchCamera()
        return 0
    }

    /**
     * 添加Camera的回掉接口
     * @param handler
     */
    override fun addCameraEventHandler(handler: AbsCameraEventHandler) {
        synchronized(this){
            eventHandlers.add(handler)
        }
    }

    /**
     * 移除Camera的回掉接口
     * @param handler
     */
    override fun removeCameraEventHandler(handler: AbsCameraEventHandler) {
        synchronized(this){
            eventHandlers.remove(handler)
        }
    }

    // 处理业务逻辑回掉触发的事件，推过去，由美颜处理
    fun notifyFrontCameraChanged(isFront: Boolean) {
        // The lock is held while the callbacks run. A callback must not add or remove handlers,
        // because the list would then change while it is being iterated.
        synchronized(this){
            eventHandlers.forEach { it.onCameraFacingChanged(isFront) }
        }
    }

    fun notifyCameraReady() {
        synchronized(this){
            eventHandlers.forEach { it.onCameraClosed() }
        }
    }
}
