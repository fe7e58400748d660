/*
 * Builds one MultiTrackCodecAudioRenderer per track, each with its own audio sink, so several
 * audio tracks can be rendered side by side. buildAudioSink records the float-output and
 * playback-params flags it first receives, and buildAudioRenderers reuses them for each per-track
 * sink. This relies on buildAudioSink having been called before buildAudioRenderers; otherwise
 * both flags stay false.
 */
package com.yy.mobile.mediaplayer.media3

import android.content.Context
import android.os.Handler
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import java.util.ArrayList

class MultiTrackRenderersFactory(
    private val trackCount: Int, context: Context
): DefaultRenderersFactory(context) {
    private var floatOutput: Boolean = false
    private var playbackParams: Boolean = false

    private var argsCaptured = false

    public override fun buildAudioSink(
        context: Context,
        enableFloatOutput: Boolean,
        enableAudioTrackPlaybackParams: Boolean,
    ): AudioSink? {
        // remember the first sink arguments so the extra per-track sinks use the same settings
        if(!argsCaptured){
            this.floatOutput = enableFloatOutput
            this.playbackParams = enableAudioTrackPlaybackParams
            argsCaptured = true
        }
        return super.buildAudioSink(context, enableFloatOutput, enableAudioTrackPlaybackParams)
    }

    public override fun buildAudioRenderers(
        context: Context,
        extensionRendererMode: Int,
        mediaCodecSelector: MediaCodecSelector,
        enableDecoderFallback: Boolean,
        audioSink: AudioSink,
        eventHandler: Handler,
        eventListener: AudioRendererEventListener,
        out: ArrayList<Renderer>
    ) {
        // With any extension mode enabled, the default renderers are built with the single given
        // sink and trackCount is ignored.
        if(extensionRendererMode != DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF){
            super.buildAudioRenderers(
                context, extensionRendererMode, mediaCodecSelector, enableDecoderFallback, audioSink,
                eventHandler, eventListener, out
            )
            return
        }

        // The audioSink parameter is not used on this path; each track gets a fresh sink. E.g.
        // trackCount 3 yields renderers with indices 0, 1 and 2, and only index 0 supplies the
        // clock. If a sink comes back null, that index is skipped and fewer renderers are added.
        repeat(trackCount){it ->
            val audioSink = buildAudioSink(context, floatOutput, playbackParams)
            if(audioSink != null){
                out.add(MultiTrackCodecAudioRenderer(
                    it, context, codecAdapterFactory, mediaCodecSelector,
                    enableDecoderFallback, eventHandler, eventListener, audioSink
                ))
            }
        }
    }
}
