/*
 * Exposes coroutine dispatchers to Java and Kotlin callers. The computation and io dispatchers
 * wrap RxJava's shared schedulers, so coroutines and Rx streams run on the same thread pools.
 */
package com.yy.mobile.util.rx

import com.yy.mobile.framework.rx.asCoroutineDispatcher
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object YYDispatchers {
    @JvmStatic
    val computation: CoroutineDispatcher = Schedulers.computation().asCoroutineDispatcher()
    @JvmStatic
    val mainImmediate: CoroutineDispatcher = Dispatchers.Main.immediate
    @JvmStatic
    val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default

    @JvmStatic
    val io: CoroutineDispatcher = Schedulers.io().asCoroutineDispatcher()

}
