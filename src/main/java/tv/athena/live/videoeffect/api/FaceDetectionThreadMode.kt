package tv.athena.live.videoeffect.api

/**
 * Whether face detection runs on the render thread or beside it.
 */
enum class FaceDetectionThreadMode {
    SYNC,
    ASYNC
}
