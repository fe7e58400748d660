package tv.athena.http.api.annotations

/**
 * const val, so these values can be used as annotation arguments.
 */
object PriorityLevel {
    /**
     * The first priority level
     */
    const val LEVEL_1 = 1

    /**
     * the second priority level
     */
    const val LEVEL_2 = 2
}
