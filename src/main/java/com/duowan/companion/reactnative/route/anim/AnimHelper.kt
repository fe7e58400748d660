/*
 * Maps a transition name from AnimationType to an AnimObject holding four animation resource ids:
 * the enter and exit animations for opening a screen and for closing it. Names are compared by
 * string content, one branch per known name, and each branch fills all four fields before
 * returning. Any other name returns a fresh AnimObject with its constructor defaults untouched.
 */
package com.duowan.companion.reactnative.route.anim

import com.swmansion.rnscreens.R

object AnimHelper {
    fun resolveAnim(animationName: String?): AnimObject {
        val anim = AnimObject()
        // A null name and "default" get the same resources, so callers that omit a transition
        // still get the default set.
        if (animationName == null || animationName == AnimationType.DEFAULT) {
            anim.animationStartResIn = R.anim.a
            anim.animationStartResOut = R.anim.a
            anim.animationFinishResIn = R.anim.c
            anim.animationFinishResOut = R.anim.d
            return anim
        } else if (animationName == AnimationType.SLIDE_FROM_BOTTOM) {
            anim.animationStartResIn = R.anim.m
            anim.animationStartResOut = R.anim.l
            anim.animationFinishResIn = R.anim.l
            anim.animationFinishResOut = R.anim.p
            return anim
        } else if (animationName == AnimationType.SLIDE_FROM_RIGHT) {
            anim.animationStartResIn = R.anim.o
            anim.animationStartResOut = R.anim.q
            anim.animationFinishResIn = R.anim.n
            anim.animationFinishResOut = R.anim.r
            return anim
        } else if (animationName == AnimationType.SLIDE_FROM_LEFT) {
            // Slide-from-left reuses the slide-from-right resources with the start and finish
            // pairs swapped, so opening from the left plays what closing from the right plays.
            anim.animationStartResIn = R.anim.n
            anim.animationStartResOut = R.anim.r
            anim.animationFinishResIn = R.anim.o
            anim.animationFinishResOut = R.anim.q
            return anim
        } else if (animationName == AnimationType.FADE) {
            // Fade uses one in/out pair for both opening and closing.
            anim.animationStartResIn = R.anim.f
            anim.animationStartResOut = R.anim.g
            anim.animationFinishResIn = R.anim.f
            anim.animationFinishResOut = R.anim.g
            return anim
        } else if (animationName == AnimationType.FADE_FROM_BOTTOM) {
            anim.animationStartResIn = R.anim.e
            anim.animationStartResOut = R.anim.k
            anim.animationFinishResIn = R.anim.j
            anim.animationFinishResOut = R.anim.h
            return anim
        } else {
            return anim
        }
    }
}
