/*
 * Turns green-screen keying calls into requests handed to the engine. Each request wraps the
 * caller's callback in an internal listener. Automatic keying sends no point parameters, while
 * manual keying sends the caller's points. The wrapper logs both events and forwards only results
 * to the caller. Any exception the caller throws from its result handler is caught and logged, so
 * it does not propagate back into the engine's call.
 */
package tv.athena.live.videoeffect.api.greenmatting

import android.util.Log
import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.engine.base.BaseVideoEffectEngine

/**
 * 绿幕抠图API接口
 */
class GreenMattingKeyingApiImpl constructor(val engine: BaseVideoEffectEngine) : IGreenMattingKeyingApi {

    companion object {
        private const val TAG = "GreenMattingKeyingApiImpl"
    }

    /**
     * 自动绿幕抠图 request
     */
    override fun startAutoKeyingRequest(callback: IKeyingResultListener?) {
        // The request carries null parameters, which is what separates it from the manual path.
        engine.startKeying(
            KeyingRequestImpl(
                object : IKeyingResultListener {
                    // Only logged, so the caller's onStartRequest is never called on this path.
                    override fun onStartRequest() {
                        LogWrapper.logInfo(TAG, "startAutoKeyingRequest onStartRequest onStartRequest callback $callback")
                    }

                    override fun onResult(
                        r: Int,
                        g: Int,
                        b: Int,
                        a: Int,
                        score: Float,
                        posParams: IntArray?
                    ) {
                        LogWrapper.logInfo(
                            TAG,
                            "startAutoKeyingRequest callback $callback onResult $r $g $b $a $score posParams:${posParams?.contentToString()}"
                        )
                        // A failure in the caller's handler is caught and logged with its stack
                        // trace; with a null callback the result is only logged.
                        try {
                            callback?.onResult(r, g, b, a, score, posParams)
                        } catch (t: Throwable) {
                            LogWrapper.logError(TAG, "startAutoKeyingRequest onResult error: ${Log.getStackTraceString(t)}")
                        }
                    }

                }, null
            )
        )
    }

    /**
     * 手动设点绿幕抠图 request
     * @param posParams 手动设置的点
     */
    override fun startManualKeyingRequest(posParams: IntArray, callback: IKeyingResultListener?) {
        LogWrapper.logInfo(TAG, "startManualKeyingRequest callback $callback posParams:$${posParams.contentToString()}")
        // Same wrapping as the automatic path, except that the request carries the given points.
        engine.startKeying(
            KeyingRequestImpl(
                object : IKeyingResultListener {
                    override fun onStartRequest() {
                        LogWrapper.logInfo(TAG, "startManualKeyingRequest onStartRequest callback $callback posParams:$${posParams.contentToString()}")
                    }

                    override fun onResult(
                        r: Int,
                        g: Int,
                        b: Int,
                        a: Int,
                        score: Float,
                        posParams: IntArray?
                    ) {
                        // posParams here is this onResult's own parameter, which shadows the
                        // method argument, so the caller receives the points reported with the
                        // result, not the ones it sent.
                        LogWrapper.logInfo(TAG, "startManualKeyingRequest callback $callback onResult $r $g $b $a $score posParams:${posParams?.contentToString()}")
                        try {
                            callback?.onResult(r, g, b, a, score, posParams)
                        } catch (t: Throwable) {
                            LogWrapper.logError(TAG, "startManualKeyingRequest onResult error: ${Log.getStackTraceString(t)}")
                        }
                    }

                },
                posParams
            )
        )
    }
}
