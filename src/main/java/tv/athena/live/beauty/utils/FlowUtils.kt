/*
 * Extension helpers that derive new flows from upstream flows, each collecting in a coroutine
 * launched in a given scope or in defaultScope. Most helpers return a result flow at once and fill
 * it from a background collector. When the upstream emits, the collector cancels the job it
 * started for the previous emission, so only the latest upstream value drives the output. A null
 * value or a failed lookup yields null.
 */
package tv.athena.live.beauty.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

//flow扩展帮助类

val defaultScope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

/**
 * For each list the upstream emits, collects all of that list's StateFlows at once and passes
 * every value to block; a new list stops the collectors of the old one.
 */
fun <T> Flow<List<StateFlow<T>>>.collectListFlow(scope: CoroutineScope, block: (t: T) -> Unit) {
    scope.launch {
        var job: Job? = null
        this@collectListFlow.collect { list ->
            // stop collecting the flows of the previous list
            job?.cancel()
            // The per-flow collectors are children of this job, so the single cancel above stops
            // all of them.
            job = launch {
                list.forEach {
                    launch {
                        it.collect {
                            block.invoke(it)
                        }
                    }
                }
            }
        }
    }
}

fun <T> StateFlow<List<T>?>.findFlowNullable(scope: CoroutineScope, findFlow: (List<T>) -> T?): StateFlow<T?> {
    // Seeded synchronously from the current list, so readers see a result before the background
    // collector runs.
    val resultFlow = MutableStateFlow(value?.let { findFlow(it) })
    findFlowNullableImpl(resultFlow, scope, findFlow)
    return resultFlow
}

private fun <T> Flow<List<T>?>.findFlowNullableImpl(
    resultFlow: MutableSharedFlow<T?>,
    scope: CoroutineScope,
    findFlow: (List<T>) -> T?
): Flow<T?> {
    scope.launch(Dispatchers.Default) {
        var job: Job? = null
        this@findFlowNullableImpl.collect { list ->
            job?.cancel()
            // a null list or no match emits null
            list?.let { findFlow(it) }?.let { found ->
                job = launch {
                    resultFlow.emit(found)
                }
            } ?: resultFlow.emit(null)
        }
    }
    return resultFlow
}

/**
 * Folds each upstream item into the current result: with initValue 0 and transform r + t, items 1
 * and 2 give 1, then 3. The collector runs in defaultScope and is not cancelled here.
 */
fun <T, R> Flow<T>.mapToStateFlow(initValue: R, transform: suspend (T, R) -> R): MutableStateFlow<R> {
    val result = MutableStateFlow(initValue)
    defaultScope.launch {
        this@mapToStateFlow.collect {
            val temp = transform(it, result.value)
            if (temp != result.value) {
                result.value = temp
            }
        }
    }
    return result
}

fun <T, R> StateFlow<T?>.mapStateFlow(transform: (T?) -> R?): StateFlow<R?> {
    // Starts collecting at once in defaultScope; the result holds null until the first mapped
    // value arrives.
    return map { transform(it) }
        .stateIn(defaultScope, SharingStarted.Eagerly, null)
}

fun <T, R> Flow<T?>.memberSharedFlow(scope: CoroutineScope, memberFlow: (T) -> Flow<R>?): Flow<R?> {
    // Has no replay or buffer, so values emitted while nobody collects are lost.
    val resultFlow = MutableSharedFlow<R?>()
    memberFlowNullableImpl(resultFlow, scope, memberFlow)
    return resultFlow
}

fun <T, R> Flow<T?>.memberFlowWithInit(scope: CoroutineScope, initValue: R?, memberFlow: (T) -> Flow<R>?): StateFlow<R?> {
    val resultFlow = MutableStateFlow(initValue)
    memberFlowNullableImpl(resultFlow, scope, memberFlow)
    return resultFlow
}

fun <T, R> Flow<T?>.memberFlow(scope: CoroutineScope, memberFlow: (T) -> Flow<R>?): StateFlow<R?> {
    val resultFlow = MutableStateFlow<R?>(null)
    memberFlowNullableImpl(resultFlow, scope, memberFlow)
    return resultFlow
}

private fun <T, R> Flow<T?>.memberFlowNullableImpl(
    resultFlow: MutableSharedFlow<R?>,
    scope: CoroutineScope,
    memberFlow: (T) -> Flow<R>?
): Flow<R?> {
    scope.launch(Dispatchers.Default) {
        var job: Job? = null
        this@memberFlowNullableImpl.collect { value ->
            // only the member flow of the latest value is forwarded
            job?.cancel()
            value?.let { memberFlow(it) }?.let { flow ->
                job = launch {
                    // Forwards every value of the member flow until the next upstream value
                    // cancels this job.
                    resultFlow.emitAll(flow)
                }
            } ?: resultFlow.emit(null)
        }
    }
    return resultFlow
}

private fun <T> MutableSharedFlow<T>.tryEmitOrLog(value: T) {
    // tryEmit never suspends; it returns false when the value cannot be delivered without waiting,
    // and that value is then dropped.
    if (!tryEmit(value)) {
        LogWrapper.error("FlowUtil", "tryEmit error: value=$value")
    }
}
