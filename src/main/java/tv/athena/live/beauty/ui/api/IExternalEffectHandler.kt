package tv.athena.live.beauty.ui.api

/**
 * Applies effects that the host asks for from outside the panels; released with the effect component.
 */
interface IExternalEffectHandler {
    fun release()
}
