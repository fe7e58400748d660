/*
 * Connects the camera state in BeautyBridge to beauty components that register with this
 * IAthThunderEngineApi service, and fans video frames out to them. Construction starts two
 * coroutines that collect the preview and front-camera flows. A preview change is passed to every
 * preview listener, and a preview start also tells the camera service it is ready. A front-camera
 * change goes to the camera service. Producers receive frames, onInit and onDestroy only when the
 * owner calls dispatchCaptureFrame, dispatchDraw, initRenderProducers or destroyRenderProducers.
 */
package com.yy.dorlania.beauty

import com.yy.mobile.util.log.MLog
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.api.AbsAthThunderPreviewListener
import tv.athena.live.beauty.innovation.adapter.api.IAthThunderEngineApi
import tv.athena.live.beauty.innovation.adapter.api.IYLKCameraApi
import tv.athena.live.videoeffect.api.IVideoCaptureProducer
import tv.athena.live.videoeffect.api.IVideoRenderProducer
import tv.athena.live.videoeffect.api.bean.CaptureFrameData
import tv.athena.live.videoeffect.api.bean.EffectTexture

@ServiceRegister(serviceInterface = IAthThunderEngineApi::class)
class AthThunderEngineImpl : IAthThunderEngineApi {

    private val tag = "AthThunderEngineImpl"

    /**
     * Copy-on-write lists let the dispatch loops iterate a snapshot while other threads register,
     * so a producer added mid-loop first gets the next frame.
     */
    private val renderProducers = CopyOnWriteArrayList<IVideoRenderProducer>()
    private val captureProducers = CopyOnWriteArrayList<IVideoCaptureProducer>()
    private val previewListeners = CopyOnWriteArrayList<AbsAthThunderPreviewListener>()

    /**
     * A SupervisorJob keeps one failing collector from cancelling the other.
     */
    private val job = SupervisorJob()
    // failures of the flow observers are swallowed
    private val scope = CoroutineScope(Dispatchers.Default + job + CoroutineExceptionHandler { _, _ ->
    })

    /**
     * launch returns at once, so both collectors start on Dispatchers.Default after construction.
     * A StateFlow replays its current value, and startPreviewFlow starts out true, so listeners
     * present at that moment get onPreviewStart and the camera is told it is ready.
     */
    init {
        //绑定主播预览开启关闭
        observeCameraStartOrStop()
        observeCameraOpenOrClose()
    }

    private fun observeCameraOpenOrClose() {
        scope.launch {
            BeautyBridge.frontCameraFlow.collect {
                KLog.info(tag, "isFrontCamera $it")
                // lookupCameraImpl gives null unless the registered camera service is a
                // YKLCameraImpl; in that case the change is dropped.
                lookupCameraImpl()?.notifyFrontCameraChanged(it)
            }
        }
    }

    private fun observeCameraStartOrStop() {
        scope.launch {
            BeautyBridge.startPreviewFlow.collect {
                KLog.info(tag, "isStartPreview $it")
                if (it) {
                    for (previewListener in previewListeners) {
                        previewListener.onPreviewStart()
                    }
                    // Called only after every listener has had onPreviewStart.
                    lookupCameraImpl()?.notifyCameraReady()
                } else {
                    for (previewListener in previewListeners) {
                        previewListener.onPreviewStop()
                    }
                }
            }
        }
    }

    override fun addPreviewListener(listener: AbsAthThunderPreviewListener?) {
        KLog.info(tag, "addpreview listener $listener")
        listener?.apply {
            previewListeners.add(listener)
            // A listener added while preview is already running gets onPreviewStart at once, since
            // the collector reacts only to later changes.
            if (BeautyBridge.startPreviewFlow.value) {
                listener.onPreviewStart()
            }
        }
    }

    fun destroyRenderProducers() {
        for (renderProducer in renderProducers) {
            renderProducer.onDestroy()
        }
    }

    /**
     * Gives the latest orientation value, which is 0 until something writes the flow.
     */
    override fun getVideoCaptureOrientation(): Int {
        return BeautyBridge.orientationFlow.value
    }

    fun initRenderProducers() {
        MLog.logInfo(tag, "onInit")
        for (renderProducer in renderProducers) {
            renderProducer.onInit()
        }
    }

    /**
     * Runs on the caller's thread and calls each producer in registration order before returning.
     */
    fun dispatchCaptureFrame(captureFrameData: CaptureFrameData) {
        for (captureProducer in captureProducers) {
            captureProducer.onCaptureVideoFrame(captureFrameData)
        }
    }

    override fun isFrontCamera(): Boolean {
        return BeautyBridge.frontCameraFlow.value
    }


    fun dispatchDraw(input: EffectTexture, output: EffectTexture) {
        for (renderProducer in renderProducers) {
            renderProducer.onDraw(input, output)
        }
    }


    override fun registerVideoCaptureFrameObserver(videoCaptureObserver: IVideoCaptureProducer?) {
        videoCaptureObserver?.apply {
            synchronized(this@AthThunderEngineImpl) {
                // Checking and adding under one lock keeps a producer from being registered twice.
                // addPreviewListener has no such check, so a listener added twice gets each
                // callback twice.
                if (!captureProducers.contains(videoCaptureObserver)) {
                    KLog.info(tag, "regvideoCaptureObserver $videoCaptureObserver")
                    captureProducers.add(videoCaptureObserver)
                }
            }

        }
    }

    override fun registerVideoCaptureTextureObserver(renderProcess: IVideoRenderProducer?) {
        renderProcess?.apply {
            synchronized(this@AthThunderEngineImpl) {
                if (!renderProducers.contains(renderProcess)) {
                    KLog.info(tag, "reigpuProcess $renderProcess")
                    renderProducers.add(renderProcess)
                }
            }
        }
    }

    /**
     * CopyOnWriteArrayList.remove drops only the first occurrence of a listener added more than
     * once.
     */
    override fun removePreviewListener(listener: AbsAthThunderPreviewListener?) {
        KLog.info(tag, "repreview listener $listener")
        listener?.apply {
            synchronized(this@AthThunderEngineImpl) {
                previewListeners.remove(listener)
            }
        }
    }

    private fun lookupCameraImpl(): YKLCameraImpl? {
        val cameraApi = Axis.getService(IYLKCameraApi::class.java)
        return if (cameraApi is YKLCameraImpl) cameraApi else null
    }
}
