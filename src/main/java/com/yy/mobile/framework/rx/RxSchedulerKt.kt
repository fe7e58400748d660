@file:JvmName("RxSchedulerKt")

package com.yy.mobile.framework.rx

import io.reactivex.Scheduler

/**
 * Wraps this Rx [Scheduler] as a coroutine dispatcher.
 */
fun Scheduler.asCoroutineDispatcher(): SchedulerCoroutineDispatcher {
    // Each call makes a new wrapper; wrappers of one scheduler still compare equal.
    return SchedulerCoroutineDispatcher(this)
}
