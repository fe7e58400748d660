package tv.athena.util

/**
 * Null-safe emptiness checks of the athena utilities.
 */
object FP {
    @JvmStatic
    fun empty(text: CharSequence?): Boolean = text == null || text.isEmpty()

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = empty(text)

    @JvmStatic
    fun isEmpty(map: Map<*, *>?): Boolean = map == null || map.isEmpty()
}
