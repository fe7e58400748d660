package tv.athena.live.beauty.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Follows a state flow that belongs to the current value of this flow (a repository's or an effect's own
 * flow): the result holds the member flow's value of the latest holder, or null while there is no holder.
 */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T : Any, R> StateFlow<T?>.memberFlowAsStateFlow(scope: CoroutineScope, member: T.() -> StateFlow<R>): StateFlow<R?> =
    flatMapLatest { holder -> holder?.member() ?: flowOf(null) }
        .stateIn(scope, SharingStarted.Eagerly, value?.member()?.value)

@JvmName("memberFlowAsStateFlowOf")
fun <T : Any, R> memberFlowAsStateFlow(flow: StateFlow<T?>, scope: CoroutineScope, member: T.() -> StateFlow<R>): StateFlow<R?> =
    flow.memberFlowAsStateFlow(scope, member)

/**
 * The same for a holder that is always there; the member is given both as receiver and as argument.
 */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T, R> StateFlow<T>.memberStateFlow(scope: CoroutineScope, member: T.(T) -> StateFlow<R>): StateFlow<R> =
    flatMapLatest { holder -> holder.member(holder) }
        .stateIn(scope, SharingStarted.Eagerly, value.member(value).value)

/**
 * The item that find picks from this flow's current value (a list, say), kept up to date; null while there is no
 * value or nothing is found.
 */
fun <T : Any, R> StateFlow<T?>.findFlowAsStateFlow(scope: CoroutineScope, find: T.() -> R?): StateFlow<R?> =
    map { it?.find() }.stateIn(scope, SharingStarted.Eagerly, value?.find())
