package tv.athena.live.videoeffect.api.greenmatting

/**
 * Result of a green-screen keying request: the key colour, its score and the points it was taken at.
 */
interface IKeyingResultListener {
    fun onStartRequest()
    fun onResult(r: Int, g: Int, b: Int, a: Int, score: Float, posParams: IntArray?)
}
