/*
 * Holds one negative feedback detection result: a fuzzy type, a detection score and a face
 * position. All three are fixed at construction and private, so callers read them only through the
 * getters.
 */
package tv.athena.live.beauty.ui.negativefeedback

data class NegativeFeedbackResult(
    private val fuzzyType: Int,
    private val detectionScore: Float,
    private val facePosition: Int,
) {
    /**
     * Detection score.
     */
    fun getScore(): Float {
        return detectionScore
    }

    /**
     * Face position on screen.
     */
    fun getPosition(): Int {
        return facePosition
    }

    /**
     * Fuzzy type.
     */
    fun getFuzzy(): Int {
        return fuzzyType
    }

    override fun toString(): String {
        return "NegativeFeedbackResult(fuzzyType=$fuzzyType, detectionScore=$detectionScore, facePosition=$facePosition)"
    }
}
