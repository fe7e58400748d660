/*
 * Factories that pair a fresh SupervisorJob with one YYDispatchers dispatcher, so a failing child
 * coroutine does not cancel its siblings or the scope itself.
 */
@file:JvmName("GCScopeKt")

package com.yy.mobile.framework.coroutine

import com.yy.mobile.framework.rx.YYDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

fun createUnconfinedScope(): CoroutineScope {
    return NewContextScope(SupervisorJob() + YYDispatchers.unconfined)
}

fun createIoScope(): CoroutineScope {
    return NewContextScope(SupervisorJob() + YYDispatchers.io)
}

fun createCommonScope(): CoroutineScope {
    return NewContextScope(SupervisorJob() + YYDispatchers.common)
}
