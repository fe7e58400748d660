package tv.athena.live.beauty.utils

import kotlinx.coroutines.CoroutineScope

/**
 * Runs a block only when all its arguments are non-null, handing them on as non-null, and returns the
 * block's result (null when an argument was null). ifNotNull is the same check under the name its
 * caller uses.
 */
object KT {

    inline fun <A, B, R> safeLet(a: A?, b: B?, block: (A, B) -> R): R? =
        if (a != null && b != null) block(a, b) else null

    inline fun <A, B, C, R> safeLet(a: A?, b: B?, c: C?, block: (A, B, C) -> R): R? =
        if (a != null && b != null && c != null) block(a, b, c) else null

    inline fun <A, B, C, D, R> safeLet(a: A?, b: B?, c: C?, d: D?, block: (A, B, C, D) -> R): R? =
        if (a != null && b != null && c != null && d != null) block(a, b, c, d) else null

    inline fun <A, B, R> ifNotNull(a: A?, b: B?, block: (A, B) -> R): R? = safeLet(a, b, block)

    /** Runs the block in the scope, when there is one. */
    inline fun <R> runWithScope(scope: CoroutineScope?, block: CoroutineScope.() -> R): R? = scope?.block()
}
