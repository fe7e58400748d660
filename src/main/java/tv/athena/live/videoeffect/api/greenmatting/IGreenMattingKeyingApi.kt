package tv.athena.live.videoeffect.api.greenmatting

/**
 * Takes the green-screen key colour from the next frame, automatically or at the given points.
 */
interface IGreenMattingKeyingApi {
    fun startAutoKeyingRequest(callback: IKeyingResultListener?)
    fun startManualKeyingRequest(posParams: IntArray, callback: IKeyingResultListener?)
}
