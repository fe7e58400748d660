/*
 * Turns view clicks and text span clicks into RxJava streams. View clicks go through
 * RxView.clicks, are bound to a life object when one is given, are throttled, and are delivered on
 * the main thread, with errors routed to a consumer built from an error tag.
 * safeClickLambdaDuration skips Rx and filters clicks with ObjectTimeslotTool instead.
 * ClickableSpannableObservable attaches a span to the text on each subscription, and that span
 * forwards clicks to its subscriber until disposed.
 */
package com.yy.mobile.ui.widget.extend

import android.annotation.SuppressLint
import android.text.Spannable
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.jakewharton.rxbinding2.internal.Preconditions
import com.jakewharton.rxbinding2.view.RxView
import com.yy.mobile.util.ObjectTimeslotTool
import com.yy.mobile.util.RxUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * desc   : RxJava Extension
 */
class RxViewExt {
    companion object {

        /**
         * Error tag that the click helpers pass to RxUtils.errorConsumer when the caller gives
         * none.
         */
        const val defaultTag = "SafelyClicks"
        const val spannableTag = "RxClickableSpannable"

        /**
         * View safe click listener
         * @param life object the click stream is bound to, The default value is null
         * @param duration interval in milliseconds, The default value is 500; 0 or less applies none
         */
        @JvmStatic
        @JvmOverloads
        fun safeClickLifeDurationTag(
            view: View,
            listener: View.OnClickListener,
            life: Any? = null,
            duration: Long = 500,
            errorTag: String = defaultTag
        ): Disposable {
            // The listener is called with the original view; the value emitted by the click stream
            // is ignored.
            return safeClickConsumerLifeDurationTag(
                view,
                Consumer { listener.onClick(view) },
                life, duration, errorTag
            )
        }

        @JvmStatic
        @JvmOverloads
        fun safeClickConsumerLifeDurationTag(
            view: View,
            onNext: Consumer<Any>,
            life: Any? = null,
            duration: Long = 500,
            errorTag: String = defaultTag
        ): Disposable {
            // Binding to the life object is applied before throttling, so it wraps the raw click
            // stream.
            var observable: Observable<Any> = RxView.clicks(view)
            if (life != null) {
                observable = observable.bindObservable(life)
            }
            // throttleFirst passes the first click and drops the rest within the window: with 500
            // ms, clicks at 0, 200 and 600 ms deliver those at 0 and 600.
            return (if (duration > 0) observable.throttleFirst(
                duration,
                TimeUnit.MILLISECONDS
            ) else observable)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, RxUtils.errorConsumer(errorTag))
        }

        @JvmStatic
        @JvmOverloads
        fun safeClickConsumerDurationTag(
            view: View,
            onNext: Consumer<Any>,
            duration: Long = 500,
            errorTag: String = defaultTag
        ): Disposable {
            return safeClickConsumerLifeDurationTag(view, onNext, null, duration, errorTag)
        }

        /**
         * View ExtClickListener onClick
         * @param [duration] Anti-Shake duration , The default value is 500
         */
        @JvmStatic
        @JvmOverloads
        fun safeClickLambdaDuration(view: View, listener: (View) -> Unit, duration: Long = 500) {
            // One ObjectTimeslotTool is created per call, so each view that is set up gets its own
            // time window.
            val observableTimeSlot = ObjectTimeslotTool(duration)
            view.setOnClickListener(
                View.OnClickListener {
                    // The listener runs only when acquire() returns false.
                    if (!observableTimeSlot.acquire()) {
                        listener.invoke(view)
                    }
                }
            )
        }

        /**
         * Spannable RxClickableSpannable
         * @param updateDrawStateInvoke lambda updateDrawState()
         */
        @JvmStatic
        @JvmOverloads
        fun clickableSpannableWithPaint(
            sb: Spannable,
            start: Int,
            end: Int,
            flags: Int,
            updateDrawStateInvoke: ((TextPaint) -> Unit)? = null
        ): ClickableSpannableObservable {
            return ClickableSpannableObservable(sb, start, end, flags, updateDrawStateInvoke)
        }
    }

    /**
     * ObservableClickableSpannable
     */
    class ObservableClickableSpannable internal constructor(val observer: Observer<Any>, val disposable: Disposable, private val updateDrawStateInvoke: ((TextPaint) -> Unit)? = null) :
        ClickableSpan() {

        /**
         * Clicks after dispose are ignored even if the span is still attached to the text.
         */
        override fun onClick(widget: View) {
            if (!disposable.isDisposed) {
                observer.onNext(widget)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // When a lambda is given it runs after the default styling, so it can override colour
            // or underline.
            updateDrawStateInvoke?.invoke(ds) ?: super.updateDrawState(ds)

        }
    }

    /**
     * ClickableSpannableObservable
     */
    class ClickableSpannableObservable internal constructor(
        private val sb: Spannable,
        private val start: Int,
        private val end: Int,
        private val flags: Int,
        private val updateDrawStateInvoke: ((TextPaint) -> Unit)? = null
    ) : Observable<Any>() {
        private var clickSpan: ObservableClickableSpannable? = null

        @SuppressLint("RestrictedApi")
        override fun subscribeActual(observer: Observer<in Any>) {
            // Off the main thread the subscription returns here, before any span is created or
            // added.
            if (!Preconditions.checkMainThread(observer)) {
                return
            }
            var span: ObservableClickableSpannable? = null
            // MainThreadDisposable runs onDispose on the main thread, and onDispose removes
            // whichever span the captured variable holds at that time.
            val disposable = object : MainThreadDisposable() {
                override fun onDispose() {
                    span?.apply { sb.removeSpan(this) }
                }
            }
            // onSubscribe runs before the span exists, so a subscriber that disposes inside it
            // triggers onDispose while span is still null.
            observer.onSubscribe(disposable)
            // Each subscription gets its own span bound to its own observer and disposable.
            val newSpan = ObservableClickableSpannable(observer as Observer<Any>, disposable, updateDrawStateInvoke)
            span = newSpan
            clickSpan = newSpan
            // This check keeps a span from being added after an early dispose, since that dispose
            // had no span to remove.
            if (!disposable.isDisposed) {
                sb.setSpan(newSpan, start, end, flags)
            }
        }

    }
}
