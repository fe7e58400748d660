package tv.athena.core.axis

/**
 * A service that AxisCenter tells when it is built (init) and when it is removed (unInit).
 */
interface AxisLifecycle {
    fun init()

    fun unInit()
}
