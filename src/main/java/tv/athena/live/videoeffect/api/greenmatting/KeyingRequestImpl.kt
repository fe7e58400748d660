/*
 * Immutable holder pairing a result listener with optional point parameters; its string form shows
 * only the identity hash code.
 */
package tv.athena.live.videoeffect.api.greenmatting

/**
 * 绿幕抠图请求
 */
class KeyingRequestImpl(
    val listener: IKeyingResultListener,
    val reqParams: IntArray?
) : IKeyingRequest {
    override fun getResultListener(): IKeyingResultListener {
        return listener
    }

    override fun getRequestParams(): IntArray? {
        return reqParams
    }

    override fun toString(): String {
        return "request:${hashCode()}"
    }
}
