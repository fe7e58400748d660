/*
 * Builds the video-effect service on the first getVideoEffectService call, handing it an engine
 * adapter and a log delegate, and registers a preview listener on the host engine at that moment.
 * The adapter passes the service's capture and render producers to the engine's frame and texture
 * observers, and answers the service's status questions from the previewing flag. The preview
 * listener sets that flag before telling the adapter to start or stop. destroy removes the
 * listener and destroys the service only if it was ever created.
 */
package tv.athena.live.beauty.core.videoeffect

import tv.athena.core.axis.Axis
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.innovation.adapter.api.AbsAthThunderPreviewListener
import tv.athena.live.beauty.innovation.adapter.api.IAthThunderEngineApi
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.videoeffect.api.EffectInitParam
import tv.athena.live.videoeffect.api.IEffectLog
import tv.athena.live.videoeffect.api.IVideoCaptureProducer
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.IVideoRenderProducer
import tv.athena.live.videoeffect.api.adapter.ThunderEngineAdapter

/**
 * Joins the video-effect service to the host's camera engine ([IAthThunderEngineApi]): the engine's capture
 * frames and textures go to the effect service's producers, and its preview start and stop to the service.
 * The service is made and initialised on first use, and destroyed with the bridge.
 */
internal class VideoEffectBridge(private val config: ILiveBeautyConfig) {

    companion object {
        private const val TAG = "VideoEffectBridge"
    }

    /**
     * Null when the host registers no engine service; then observers and the preview listener are
     * simply not set.
     */
    private val thunderEngineApi: IAthThunderEngineApi? by lazy { Axis.getService(IAthThunderEngineApi::class.java) }

    /**
     * Written from the engine's preview callbacks and read by the adapter on the effect service's
     * side, hence volatile.
     */
    @Volatile
    private var previewing = false

    private val adapter = object : ThunderEngineAdapter() {
        override fun setCaptureObserver(captureObserver: IVideoCaptureProducer?) {
            thunderEngineApi?.registerVideoCaptureFrameObserver(captureObserver)
        }

        override fun setRenderObserver(renderObserver: IVideoRenderProducer?) {
            thunderEngineApi?.registerVideoCaptureTextureObserver(renderObserver)
        }

        // Status is 1 while previewing and 0 otherwise.
        override fun getStatus(): Int = if (previewing) 1 else 0

        override fun isRendering(): Boolean = previewing

        override fun isPreviewing(): Boolean = previewing
    }

    private val previewListener = object : AbsAthThunderPreviewListener() {
        override fun onPreviewStart() {
            // The flag is set before startPreview so isPreviewing and isRendering already answer
            // true during that call.
            previewing = true
            adapter.startPreview()
        }

        override fun onPreviewStop() {
            previewing = false
            adapter.stopPreview()
        }
    }

    private val effectLog = object : IEffectLog {
        override fun i(tag: String, msg: String) = LogWrapper.info(tag, msg)
        override fun w(tag: String, msg: String) = LogWrapper.warn(tag, msg)
        override fun e(tag: String, msg: String) = LogWrapper.error(tag, msg)
        override fun e(tag: String, msg: String, tr: Throwable?) = LogWrapper.error(tag, msg, tr)
    }

    /**
     * Kept as a Lazy so destroy can ask isInitialized and not create the service just to destroy
     * it. The preview listener is added only after init, so preview events never reach an
     * uninitialised service; when Axis has no effect service, nothing is initialised or
     * registered.
     */
    private val serviceLazy: Lazy<IVideoEffectService?> = lazy {
        Axis.getService(IVideoEffectService::class.java)?.also {
            LogWrapper.info(TAG, "init video effect service")
            it.init(EffectInitParam(config.context, adapter, logDelegate = effectLog, vn2ABValue = config.vn2ABValue))
            thunderEngineApi?.addPreviewListener(previewListener)
        }
    }

    private val service: IVideoEffectService? by serviceLazy

    fun getVideoEffectService(): IVideoEffectService? = service

    fun destroy() {
        LogWrapper.info(TAG, "destroy")
        thunderEngineApi?.removePreviewListener(previewListener)
        if (serviceLazy.isInitialized()) service?.destroy()
    }
}
