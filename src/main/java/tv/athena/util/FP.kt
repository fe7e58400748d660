package tv.athena.util

/**
 * Null-safe emptiness and equality checks of the athena utilities.
 */
object FP {
    @JvmStatic
    fun empty(text: CharSequence?): Boolean = text == null || text.isEmpty()

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = empty(text)

    @JvmStatic
    fun isEmpty(map: Map<*, *>?): Boolean = map == null || map.isEmpty()

    /** True when both are null or equal. */
    @JvmStatic
    fun eq(a: Any?, b: Any?): Boolean = a == b
}
