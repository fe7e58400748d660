/*
 * An audio renderer that decodes through MediaCodec like its parent, except that only the instance
 * built with trackIndex 0 gives the player a media clock.
 */
package com.yy.mobile.mediaplayer.media3

import android.content.Context
import android.os.Handler
import androidx.media3.exoplayer.MediaClock
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.MediaCodecAudioRenderer
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector

class MultiTrackCodecAudioRenderer(
    private val trackIndex: Int, context: Context, codecAdapterFactory: MediaCodecAdapter.Factory,
    mediaCodecSelector: MediaCodecSelector, enableDecoderFallback: Boolean, eventHandler: Handler,
    eventListener: AudioRendererEventListener, audioSink: AudioSink,
) : MediaCodecAudioRenderer(
    context, codecAdapterFactory, mediaCodecSelector, enableDecoderFallback, eventHandler, eventListener, audioSink
) {
    override fun getMediaClock(): MediaClock? {
        // The player accepts only one enabled renderer media clock. The other track renderers
        // return null and follow that clock instead of driving it.
        if(trackIndex == 0){
            return super.getMediaClock()
        }
        return null
    }

}
