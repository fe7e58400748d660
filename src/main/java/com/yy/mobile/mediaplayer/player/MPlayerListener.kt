/*
 * Callback interface through which a player reports playback events, each tagged with a session id
 * except onVideoSizeChanged. Every method has a default body that does nothing or returns false,
 * so implementers override only the events they need.
 */
package com.yy.mobile.mediaplayer.player

interface MPlayerListener {

    fun onStart(sessionId: Int, position: Int) {}

    fun onPause(sessionId: Int, position: Int) {}

    fun onVolumeChanged(sessionId: Int, volume: Double) {}

    fun onError(sessionId: Int, url: String, what: Int, extra: String): Boolean {
        return false
    }

    fun onInfo(sessionId: Int, url: String, what: Int, extra: Int): Boolean {
        return false
    }

    fun onCompletion(sessionId: Int, url: String) {}

    fun onProgress(sessionId: Int, current: Int, total: Int) {}

    fun onVideoSizeChanged(width: Int, height: Int) {}

    fun onBufferingChanged(sessionId: Int, isBuffering: Boolean) {}

    fun onSeekComplete(sessionId: Int) {}
}
