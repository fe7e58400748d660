/*
 * Declares the engine hooks that subclasses supply: capture and render observers, a status code,
 * and rendering and preview queries. Preview start and stop instead go to the shared
 * ThunderEventDispatcher.
 */
package tv.athena.live.videoeffect.api.adapter

import tv.athena.live.videoeffect.api.IVideoCaptureProducer
import tv.athena.live.videoeffect.api.IVideoRenderProducer

abstract class ThunderEngineAdapter {
    abstract fun setCaptureObserver(captureObserver: IVideoCaptureProducer?)
    abstract fun setRenderObserver(renderObserver: IVideoRenderProducer?)
    abstract fun getStatus(): Int
    abstract fun isRendering(): Boolean
    abstract fun isPreviewing(): Boolean

    /**
     * These only update the process-wide dispatcher, so every registered callback hears them.
     */
    fun startPreview() = ThunderEventDispatcher.dispatchPreviewState(true)
    fun stopPreview() = ThunderEventDispatcher.dispatchPreviewState(false)
}
