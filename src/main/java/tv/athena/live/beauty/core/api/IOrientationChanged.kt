/*
 * Listener that is told whether the screen is now landscape.
 */
package tv.athena.live.beauty.core.api

interface IOrientationChanged {
    fun onOrientationChanged(isLandscape: Boolean)
}
