/*
 * Kotlin extension functions that wrap the RxViewExt helpers, letting callers use receiver syntax
 * with a trailing lambda.
 */
package com.yy.mobile.ui.widget.extend

import android.text.Spannable
import android.text.TextPaint
import android.view.View
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * View safe click with a block
 */
fun View.safeClickBlock(
    duration: Long = 500L,
    life: Any? = null,
    errorTag: String = RxViewExt.defaultTag,
    block: (View) -> Unit
): Disposable {
    // Throttle duration comes first here, unlike in the wrapped method, so callers can pass just a
    // duration and a block.
    return RxViewExt.safeClickConsumerLifeDurationTag(
        this,
        Consumer { block.invoke(this) },
        life, duration, errorTag
    )
}

fun View.safeClickLambdaDuration(
    duration: Long = 500L,
    listener: (View) -> Unit
) {
    // Delegates to the timeslot-based listener, which has no Disposable to return.
    return RxViewExt.safeClickLambdaDuration(this, listener, duration)
}

/**
 * Spannable RxClickableSpannable
 */
fun Spannable.clickableSpannable(
    start: Int, end: Int, flags: Int,
    updateDrawStateInvoke: ((TextPaint) -> Unit)? = null
): RxViewExt.ClickableSpannableObservable {

    // Subscribing to the returned observable is what adds the span to this text.
    return RxViewExt.ClickableSpannableObservable(this, start, end, flags, updateDrawStateInvoke)
}
