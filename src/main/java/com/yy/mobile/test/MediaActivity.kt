/*
 * Test screen that builds an ExoPlayer, attaches it to the layout's PlayerView, and streams a
 * fixed remote video when the play text is tapped. The player uses movie audio attributes with
 * audio focus handling, decoder fallback, pausing when audio becomes noisy, and a track selector
 * that leaves the listed renderer indices enabled. onDestroy releases the player and detaches it
 * from the view.
 */
package com.yy.mobile.test

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.PlayerView
import com.yy.mobile.mediaplayer.R

class MediaActivity : AppCompatActivity() {
    private lateinit var player: PlayerView
    private lateinit var tvPlay: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media)

        player = findViewById(R.id.play_view)
        tvPlay = findViewById(R.id.tv_play)

        val audioAttributes = AudioAttributes.Builder()
            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            .setUsage(C.USAGE_MEDIA)
            .build()

        // This local builder shadows the PlayerView field named player, which is why the field is
        // written as this.player below.
        val player = ExoPlayer.Builder(
            this, DefaultRenderersFactory(this)
                .setEnableDecoderFallback(true)
        ).setAudioAttributes(audioAttributes, true)
            .setHandleAudioBecomingNoisy(true)

        // Keep all renderers enabled
        val trackSelector = DefaultTrackSelector(this)
        val trackSelectorParameters = trackSelector.buildUponParameters()
            .setRendererDisabled(2, false)
            .setRendererDisabled(1, false)
            .setRendererDisabled(3, false)
            .setRendererDisabled(5, false)
            .setRendererDisabled(6, false)
            .setRendererDisabled(4, false)

        trackSelector.setParameters(trackSelectorParameters)
        // The selector must be set on the builder before build() for the built player to use it.
        player.setTrackSelector(trackSelector)

        val iPlayer = player.build()
        this.player.player = iPlayer


        tvPlay.setOnClickListener { onPlayClick(it) }

    }

    /**
     * Each tap sets the media item again and calls prepare again, restarting loading from the
     * start.
     */
    private fun onPlayClick(view: View) {
        // The cast relies on onCreate having attached an ExoPlayer; it throws if the view's player
        // is null.
        val player = this.player.player as ExoPlayer

        // Setting playWhenReady before prepare makes playback begin as soon as enough media is
        // buffered.
        player.playWhenReady = true
        val mediaItem =
            MediaItem.fromUri("https://minigame.vip/Uploads/images/2021/09/18/1631951892_page_img.mp4")
        player.setMediaItem(mediaItem)
        player.prepare()

        this.player.onResume()
    }

    /**
     * Releases the player before dropping the reference and before super.onDestroy; the safe call
     * skips release when no player is attached.
     */
    override fun onDestroy() {
        player.player?.release()
        // Clearing the reference detaches the player from the view so the view no longer holds a
        // released player.
        player.player = null
        super.onDestroy()
    }

}
