package tv.athena.live.videoeffect.api.util

/**
 * Runs a block only when both arguments are non-null, handing them on as non-null; null otherwise.
 */
object KT {

    inline fun <A, B, R> safeLet(a: A?, b: B?, block: (A, B) -> R): R? =
        if (a != null && b != null) block(a, b) else null
}
