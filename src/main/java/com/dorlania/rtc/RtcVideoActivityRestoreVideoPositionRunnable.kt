/*
 * Puts both video views back into their own containers, each filling it on both axes.
 * ViewGroup.addView throws IllegalStateException when the child already has a parent, so the
 * caller must detach the preview and player views from their previous containers before this runs.
 */
package com.dorlania.rtc

import android.view.ViewGroup
import android.widget.FrameLayout
import com.pelmezo.livesdk.video.ThunderPlayerView
import com.pelmezo.livesdk.video.ThunderPreviewView

/**
 * Mirrors RtcVideoActivityReverseVideoPositionRunnable with the other pairing: preview goes in
 * previewContainer, player in remoteContainer.
 */
class RtcVideoActivityRestoreVideoPositionRunnable(
    private val previewContainer: FrameLayout,
    private val previewView: ThunderPreviewView,
    private val remoteContainer: FrameLayout,
    private val playerView: ThunderPlayerView,
) : Runnable {
    override fun run() {
        previewContainer.addView(
            previewView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        remoteContainer.addView(
            playerView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }
}
