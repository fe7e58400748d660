/*
 * Callback through which ShakeDetector reports each five-score window's result.
 */
package tv.athena.live.beauty.ui.negativefeedback

interface OnShakeListener {

    fun onShake(isShake: Boolean, shakeValue: Double);
}
