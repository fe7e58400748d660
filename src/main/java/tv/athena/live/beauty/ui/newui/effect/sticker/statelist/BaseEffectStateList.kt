/*
 * Observable list in which findMatch defines identity, so items added through addItem never
 * duplicate a match. Every change copies the current snapshot, edits the copy and assigns it to
 * the state flow, so collectors of publicState get whole new lists.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.statelist

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

abstract class BaseEffectStateList<T> {
    val state = MutableStateFlow<List<T>>(mutableListOf<T>())

    val publicState: StateFlow<List<T>> = state

    private val addedEvents = MutableSharedFlow<T>()

    private val removedEvents = MutableSharedFlow<T>()

    private val replacedEvents = MutableSharedFlow<T>()

    abstract fun findMatch(t: T): T?

    fun addItem(t: T) {
        val currentState = state.value

        val findItem = findMatch(t)
        // A match already present makes the call a no-op, with no event and no state change.
        if (findItem == null) {
            addedEvents.tryEmit(t)
            state.value = currentState.toMutableList().also {
                it.add(t)
            }
        }
    }

    private fun replaceItem(t: T) {
        val currentState = state.value
        val findItem = findMatch(t)
        if (findItem != null) {
            replacedEvents.tryEmit(t)
            state.value = currentState.toMutableList().also {
                it.remove(findItem)
                it.add(t)
            }
        }
    }

    fun removeItem(t: T): Boolean {
        val currentState = state.value
        val findItem = findMatch(t)

        return if (findItem != null) {
            removedEvents.tryEmit(findItem)
            state.value = currentState.toMutableList().also {
                // Removes the stored match, which can be a different object from t.
                it.remove(findItem)
            }
            true
        } else {
            false
        }
    }

    fun removeFirst(number: Int) {
        val currentState = state.value
        // Out-of-range counts do nothing; e.g. with 5 items, 2 leaves the last 3, while 0 or 6
        // changes nothing.
        if (number > 0 && number <= currentState.size) {
            currentState.take(number).forEach {
                removedEvents.tryEmit(it)
            }
            state.value = currentState.drop(number).toMutableList()
        }
    }

    fun takeFirst(number: Int): List<T> {
        // take clamps to the list size and throws for a negative number.
        return state.value.take(number)
    }

    val size: Int
        get() = state.value.size

    fun clear() {
        state.value.iterator().forEach {
            removedEvents.tryEmit(it)
        }
        state.value = mutableListOf()
    }
}
