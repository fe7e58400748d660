/*
 * Serves as a retryWhen handler: each upstream error is mapped either to a timer that triggers a
 * resubscription or to an error that ends the stream. The attempt counter lives on the instance
 * and is never reset, so one instance limits retries across all its uses.
 */
package com.yy.mobile.http.retry

import com.yy.mobile.util.log.MLog
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.io.IOException
import java.util.concurrent.TimeUnit
import retrofit2.HttpException

class HttpRetryStrategy(private val maxRetryCount: Int) :
    Function<Observable<Throwable>, ObservableSource<*>> {

    companion object {
        const val TAG = "HttpRetryHandler"

        private fun retryOrFail(handler: HttpRetryStrategy, throwable: Throwable): ObservableSource<*> {
            // Retries only IOException, or HttpException with a code other than 200, while
            // attempts remain. With maxRetryCount 3 the delays are 2, 4 and 8 seconds, and the
            // fourth error is passed on.
            if (handler.attemptCount < handler.maxRetryCount && (
                        throwable is IOException || throwable is HttpException && throwable.code() != 200)) {
                ++handler.attemptCount
                MLog.logInfo(
                    TAG, "retry ${handler.attemptCount}/${handler.maxRetryCount}, " +
                        "$throwable")
                // Exponential backoff: wait 2^attempt seconds before retrying.
                val delayMill = TimeUnit.SECONDS
                return Observable.timer(Math.pow(2.toDouble(), handler.attemptCount.toDouble()).toLong(),
                    delayMill)
            } else {
                return Observable.error<Any>(throwable)
            }
        }
    }

    private var attemptCount = 0

    override fun apply(throwableObservable: Observable<Throwable>): ObservableSource<*> {
        return throwableObservable.flatMap { throwable ->
            retryOrFail(
                this,
                throwable
            )
        }
    }
}
