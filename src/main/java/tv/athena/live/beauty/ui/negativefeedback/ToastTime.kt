package tv.athena.live.beauty.ui.negativefeedback

/**
 * save toast times
 */
data class ToastTime(
    var dirtyTime: Long,
    var portraitDeviateTime: Long,
    var shakeTime: Long,
    var faceNotDetectedTime: Long,
    var resetTime: Long,
)
