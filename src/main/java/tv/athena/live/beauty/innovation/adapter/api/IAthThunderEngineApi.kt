/*
 * Engine contract for adding and removing preview listeners, querying capture orientation and
 * camera facing, and registering frame and texture observers.
 */
package tv.athena.live.beauty.innovation.adapter.api

import tv.athena.live.videoeffect.api.IVideoCaptureProducer
import tv.athena.live.videoeffect.api.IVideoRenderProducer

interface IAthThunderEngineApi {
    /**
     * Listener and observer parameters here are nullable, so implementations must accept null.
     */
    fun addPreviewListener(listener: AbsAthThunderPreviewListener?)
    fun removePreviewListener(listener: AbsAthThunderPreviewListener?)
    fun getVideoCaptureOrientation(): Int
    fun isFrontCamera(): Boolean
    fun registerVideoCaptureFrameObserver(videoCaptureObserver: IVideoCaptureProducer?)
    fun registerVideoCaptureTextureObserver(igpuProcess: IVideoRenderProducer?)
}
