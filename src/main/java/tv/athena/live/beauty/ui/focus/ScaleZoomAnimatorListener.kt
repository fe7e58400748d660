/*
 * Animator listener with all four callbacks empty, usable where a listener is required.
 */
package tv.athena.live.beauty.ui.focus

import android.animation.Animator

internal class ScaleZoomAnimatorListener : Animator.AnimatorListener{
    override fun onAnimationRepeat(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationStart(animation: Animator) {}
}
