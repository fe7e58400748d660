/*
 * Describes one captured YUV frame: its size, optional pixel bytes, a frame index and flags for
 * rendering and source.
 */
package tv.athena.live.videoeffect.api.bean

data class CaptureFrameData(val yuvWidth: Int,
                            val yuvHeight: Int,
                            val yuvData: ByteArray? = null,
                            val willRender: Boolean = false, //是否会真的渲染
                            var frameIndex: Long? = null,
                            var isCameraFrame: Boolean = false) //直播采集的数据帧
