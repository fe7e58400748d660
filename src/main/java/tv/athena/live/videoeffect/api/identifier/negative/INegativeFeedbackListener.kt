/*
 * Callback contract for per-frame negative-feedback results; each field holds -1 until a frame
 * sets it.
 */
package tv.athena.live.videoeffect.api.identifier.negative

interface INegativeFeedbackListener {

    fun onIdentifyNegativeFeedback(data: NegativeFeedbackData)

    data class NegativeFeedbackData(
        var fuzzyType: Int,// -1表示未识别
        var detectionScore: Float, // -1：表示未识别
        var facePosition: Int// -1表示未识别
    )
}
