/*
 * Open base handler that never forces the face tip hidden and answers false to every orientation
 * request.
 */
package tv.athena.live.beauty.core.api

open class AbsLiveBeautyEventHandler : ILiveBeautyEventHandler {
    override val isForceHideEffectFaceTip: Boolean
        get() = false

    open fun onReset() {

    }
    override fun requestScreenLandScape(isLandScape: Boolean): Boolean = false
}
