/*
 * Declares two hooks, one for window attach and one for detach.
 */
package com.swmansion.rnscreens

interface IScreensViewLifecycle {
    fun onAttachedToWindow()
    fun onDetachedFromWindow()
}
