/*
 * Process-wide singleton that hands out four coroutine scopes, each built on first request and
 * reused afterwards.
 */
package com.yy.mobile.framework.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

object GCScope {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still share one scope.
     * MainScope pairs a SupervisorJob with the main dispatcher, and the other three scopes come
     * from the factory functions in GCScopeKt.
     */
    private val mainScope = lazy {
        MainScope()
    }

    private val ioScope = lazy {
        createIoScope()
    }

    private val unconfinedScope = lazy {
        createUnconfinedScope()
    }

    private val commonScope = lazy {
        createCommonScope()
    }

    fun getCommonScope(): CoroutineScope {
        return commonScope.value
    }

    fun getIoScope(): CoroutineScope {
        return ioScope.value
    }

    fun getMainScope(): CoroutineScope {
        return mainScope.value
    }

    fun getUnconfinedScope(): CoroutineScope {
        return unconfinedScope.value
    }
}
