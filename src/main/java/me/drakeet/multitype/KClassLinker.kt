package me.drakeet.multitype

import kotlin.reflect.KClass

/**
 * Same as [ClassLinker] but resolves to a [KClass].
 */
interface KClassLinker<T> {

    /**
     * Picks the binder class for item t at the given position.
     */
    fun a(position: Int, t: T): KClass<out ItemViewBinder<T, *>>
}
