package tv.athena.live.videoeffect.api.greenmatting

/**
 * A pending keying request: where to take the colour (null for automatic) and whom to tell.
 */
interface IKeyingRequest {
    fun getResultListener(): IKeyingResultListener
    fun getRequestParams(): IntArray?
}
