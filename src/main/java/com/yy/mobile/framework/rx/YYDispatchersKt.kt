/*
 * Shortcut extensions for the YYDispatchers dispatchers: each with* function suspends, runs the
 * block on that dispatcher through withContext and returns its result, while each *Scope function
 * builds a new scope from this scope's context with the dispatcher swapped in.
 */
@file:JvmName("YYDispatchersKt")

package com.yy.mobile.framework.rx

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext

/**
 * @description : [CoroutineScope] extension functions using the [YYDispatchers] dispatchers
 */

//Computation
suspend fun <T> CoroutineScope.withComputation(block: suspend CoroutineScope.() -> T) =
    withContext(YYDispatchers.computation, block)

/**
 * The new scope keeps this scope's Job, so cancelling one cancels work started in the other.
 */
fun CoroutineScope.computationScope() =
    this + YYDispatchers.computation

//IO
suspend fun <T> CoroutineScope.withIo(block: suspend CoroutineScope.() -> T) =
    withContext(YYDispatchers.io, block)

fun CoroutineScope.ioScope() =
    this + YYDispatchers.io

//Main
suspend fun <T> CoroutineScope.withMainImmediate(block: suspend CoroutineScope.() -> T) =
    withContext(YYDispatchers.mainImmediate, block)

fun CoroutineScope.mainImmediateScope() =
    this + YYDispatchers.mainImmediate

//Default
suspend fun <T> CoroutineScope.withDefault(block: suspend CoroutineScope.() -> T) =
    withContext(YYDispatchers.default, block)

fun CoroutineScope.defaultScope() =
    this + YYDispatchers.default
