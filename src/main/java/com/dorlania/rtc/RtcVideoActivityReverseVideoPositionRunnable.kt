/*
 * Swaps which container shows each stream, with every added view filling its container on both
 * axes. ViewGroup.addView throws IllegalStateException when the child still has a parent, so both
 * views must be removed from their current containers before run is called.
 */
package com.dorlania.rtc

import android.view.ViewGroup
import android.widget.FrameLayout
import com.pelmezo.livesdk.video.ThunderPlayerView
import com.pelmezo.livesdk.video.ThunderPreviewView

/**
 * Mirrors RtcVideoActivityRestoreVideoPositionRunnable with the views swapped: player goes in
 * previewContainer, preview in remoteContainer.
 */
class RtcVideoActivityReverseVideoPositionRunnable(
    private val previewContainer: FrameLayout,
    private val playerView: ThunderPlayerView,
    private val remoteContainer: FrameLayout,
    private val previewView: ThunderPreviewView,
) : Runnable {
    override fun run() {
        previewContainer.addView(
            playerView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        remoteContainer.addView(
            previewView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }
}
