/*
 * Provides an event bus on a BehaviorRelay of Any. post pushes an event straight into the relay,
 * and postDelayed pushes it after a timer fires. observeEvents gives a typed stream by filtering
 * and casting. Because the relay is a BehaviorRelay, a new subscriber first gets the latest event,
 * if it passes the type filter. When bufferSize is above zero, the stream goes through a Flowable
 * with a bounded buffer and is then turned back into an Observable.
 */
package com.yy.mobile.rxbus

import android.util.Log
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.annotations.BackpressureKind
import io.reactivex.annotations.BackpressureSupport
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.annotations.SchedulerSupport
import io.reactivex.internal.operators.flowable.FlowableOnBackpressureError
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.TimeUnit

class RxBehaviorRelay {

    /**
     * Set here and then replaced by the one-argument constructor, which makes its own relay after
     * storing bufferSize.
     */
    private var relay: BehaviorRelay<Any> = createRelay()
    private var bufferSize: Int = 0

    constructor(bufferSize: Int) {
        this.bufferSize = bufferSize
        this.relay = createRelay()
    }

    constructor()

    companion object {
        val TAG: String = "RxBehaviorRelay"
        // Kotlin's lazy is synchronized by default, so the shared instance is built once, with
        // bufferSize 0 and the unbuffered path.
        private val lazyInstance: Lazy<RxBehaviorRelay> = lazy { RxBehaviorRelay(0) }
        fun getInstance(): RxBehaviorRelay = lazyInstance.value


        /**
         * Log delayed event post failure.
         */
        private fun logPostError(throwable: Throwable) {
            Log.e(TAG, "post delay failed: ${throwable.message}")
        }


        /**
         * Emits a delayed event on the given relay.
         */
        private fun emitEvent(
            relay: RxBehaviorRelay,
            event: Any,
            delayMillis: Long?
        ) {
            // The timer has already waited, so the event is emitted at once; delayMillis receives
            // the timer's tick value and is not read.
            relay.relay.accept(event)
        }


    }

    @CheckReturnValue
    @BackpressureSupport(BackpressureKind.SPECIAL)
    @SchedulerSupport(SchedulerSupport.NONE)
    private fun <T : Any> applyBackpressure(
        relay: BehaviorRelay<T>,
        strategy: BackpressureStrategy
    ): Flowable<T> {
        val flowable = EventFlowableFromObservable(relay)
        // BUFFER has no branch of its own and falls into else, like any other strategy.
        return when (strategy) {
            BackpressureStrategy.DROP -> flowable.onBackpressureDrop()
            BackpressureStrategy.LATEST -> flowable.onBackpressureLatest()
            BackpressureStrategy.MISSING -> flowable
            BackpressureStrategy.ERROR -> RxJavaPlugins.onAssembly(FlowableOnBackpressureError(flowable))
            else -> flowable.onBackpressureBuffer()
        }
    }

    /**
     * Creates a new instance of Relay implementation
     *
     * @param <T> the event type for the RxBus
     * @return `BehaviorRelay`
     */
    fun <T : Any?> createRelay(): BehaviorRelay<T> {
        // No initial value, so a subscriber gets nothing until the first post.
        return BehaviorRelay.create<T>()
    }

    /**
     * Creates a new instance of Relay implementation
     *
     * @param <T> the event type for the RxBus
     * @return `BehaviorRelay`
     */
    fun <T : Any?> createRelayWithDefault(t: T): BehaviorRelay<T?> {
        // Subscribers get t at once, until a later accept replaces it.
        return BehaviorRelay.createDefault(t)
    }


    fun post(event: Any) {
        relay.accept(event)
    }

    /**
     * Send a delayed event to emit for this relay.
     */
    @Suppress("UNUSED_ANONYMOUS_PARAMETER")
    fun postDelayed(event: Any, delayMillis: Long) {
        // The subscription is not kept, so a pending delayed post cannot be cancelled;
        // Observable.timer runs on RxJava's computation scheduler by default.
        Observable.timer(delayMillis, TimeUnit.MILLISECONDS).subscribe(
            { emitEvent(this, event, it) },
            { logPostError(it) })
    }

    fun <T : Any> observeEvents(eventType: Class<T>): Observable<T> =
        if (bufferSize > 0) {
            // For example, with bufferSize 16, at most 16 matching events wait for a slow
            // consumer; onBackpressureBuffer(int) signals an error when that limit is exceeded.
            applyBackpressure(relay, BackpressureStrategy.BUFFER)
                .filter(EventPredictable(eventType))
                .onBackpressureBuffer(bufferSize)
                .cast(eventType)
                .toObservable()
        } else {
            // Events that EventPredictable rejects for eventType are dropped before the cast, so
            // the cast only sees events that passed the filter.
            relay.filter(EventPredictable(eventType))
                .cast(eventType)
        }

}
