package tv.athena.core.axis

/**
 * Builds the implementation of one service interface; AxisCenter finds it by name as
 * `<interface>$$AxisBinder` and calls it once per interface.
 */
interface AxisProvider<T> {
    fun buildAxisPoint(c: Class<T>): T
}
