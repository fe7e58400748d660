/*
 * Suspends the caller and hands block a holder for its continuation; the call returns whatever
 * value later resumes that continuation.
 */
@file:JvmName("ContinuationHolderKt")

package com.yy.mobile.framework.coroutine

import kotlinx.coroutines.suspendCancellableCoroutine

suspend inline fun <T> runWithHolder(crossinline block: (ContinuationHolder<T>) -> Unit): T {
    return suspendCancellableCoroutine { continuation ->
        block(ContinuationHolder(continuation))
    }
}
