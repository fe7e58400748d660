package tv.athena.live.beauty.ui.bridge.rumtime

/**
 * The host app's runtime state that the panels lay themselves out by.
 */
interface IAppRuntime {
    fun isLandscape(): Boolean
    fun isLandScape(): Boolean = isLandscape()

    /** Whether the preview's tips sit by the host's drag area (else by the current one). */
    fun useDragAreaInfo(): Boolean = false
}
