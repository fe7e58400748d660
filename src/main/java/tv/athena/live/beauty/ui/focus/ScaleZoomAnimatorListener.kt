package tv.athena.live.beauty.ui.focus

import android.animation.Animator

internal class ScaleZoomAnimatorListener : Animator.AnimatorListener{
    /**
     * All callbacks are empty; the zoom animation triggers no follow-up work.
     */
    override fun onAnimationRepeat(p0: Animator) {}
    override fun onAnimationEnd(p0: Animator) {}
    override fun onAnimationCancel(p0: Animator) {}
    override fun onAnimationStart(p0: Animator) {}
}
