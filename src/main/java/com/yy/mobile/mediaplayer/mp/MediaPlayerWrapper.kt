/*
 * Wraps an Android MediaPlayer behind the IPlayer interface, forwarding its callbacks to an
 * MPlayerListener and reporting prepare, render and error events to MediaQualityMonitor. The
 * expected order is create (or initialize), then openUri, then play, with destroy releasing
 * everything and allowing create again. openUri prepares asynchronously in a main-thread coroutine
 * guarded by a timeout and settles the bridge promise with uri, duration and code. Settings such
 * as looping, stream type, volume and scaling mode are kept in fields so they can be applied again
 * when a new source is prepared. A java.util.Timer pushes periodic progress on its own thread, and
 * a DeviceAudioMonitor created per player reports system volume changes.
 */
package com.yy.mobile.mediaplayer.mp

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.view.Surface
import android.view.SurfaceHolder
import android.view.TextureView

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.yy.mobile.mediaplayer.MediaQualityMonitor
import com.yy.mobile.mediaplayer.audio.AudioFocusController
import com.yy.mobile.mediaplayer.audio.DeviceAudioMonitor
import com.yy.mobile.mediaplayer.player.IPlayer
import com.yy.mobile.mediaplayer.player.MPlayerListener
import com.yy.mobile.reactnative.utils.RLog

import java.util.Timer
import java.util.TimerTask
import java.util.UUID

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

class MediaPlayerWrapper(private val context: Context) :
    IPlayer,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnInfoListener,
    MediaPlayer.OnSeekCompleteListener,
    MediaPlayer.OnVideoSizeChangedListener,
    DeviceAudioMonitor.DeviceAudioEventListener {

    companion object {
        private const val TAG = "MediaPlayerWrapper"
    }
    /**
     * Coroutine of the prepare in flight; each openUri cancels it before starting a new one, so
     * only the latest open completes normally.
     */
    private var prepareJob: Job? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Cancelling a Timer makes it unusable, so startProgressTimer builds a fresh Timer each time
     * instead of reusing this one.
     */
    private var progressTimer: Timer? = null
    private var progressEnabled = false
    private var useAudioFocus = false
    private var surface: Surface? = null
    private var listener: MPlayerListener? = null
    private var deviceAudioMonitor: DeviceAudioMonitor? = null
    private val audioFocusController = AudioFocusController(context, this)
    /**
     * Taken from the player's audio session id in create and passed with every listener callback
     * to identify this player.
     */
    private var sessionId = 0
    private var autoPlay = false
    private var volume = 0f
    private var looping = false
    private var mediaType = IPlayer.MediaType.AUDIO
    /**
     * Period of progress callbacks; values of 100 ms or less disable the timer entirely.
     */
    private var progressIntervalMs = 1000L
    private var uri = ""
    /**
     * Stays -1 until create queries the stream maximum, which makes getDeviceVolume return 0.0
     * before then.
     */
    private var maxVolume = -1
    /**
     * Main-thread scope, so the prepare coroutine and its promise settlement run on the UI thread.
     */
    private val coroutineScope: CoroutineScope = MainScope()
    /**
     * True selects STREAM_MUSIC and false selects STREAM_VOICE_CALL; it decides both the audio
     * attributes used at prepare and which stream the volume queries read.
     */
    private var useMusicStream = true
    /**
     * Starts at -1 so the first volume event from the monitor is always forwarded.
     */
    private var lastVolumeLevel = -1
    /**
     * Cleared on the first texture frame so that frame is logged once, and set again by destroy
     * for the next player.
     */
    private var renderPending = true
    /**
     * Fresh random id per openUri that ties the prepare, prepared, render and error reports of one
     * open together.
     */
    private var sessionUuid = ""
    private var scalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING

    private fun cancelProgressTimer() {
        progressTimer?.cancel()
    }

    /**
     * Maximum index of whichever stream getStreamType currently selects, so it must be recomputed
     * whenever useMusicStream changes.
     */
    private fun getMaxVolume(): Int {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.getStreamMaxVolume(getStreamType())
    }

    private fun getStreamType(): Int {
        return if (useMusicStream) {
            AudioManager.STREAM_MUSIC
        } else {
            AudioManager.STREAM_VOICE_CALL
        }
    }

    /**
     * Registers this wrapper for every player callback and creates a new DeviceAudioMonitor for
     * the player; destroy unregisters and drops that monitor, so create and destroy must stay
     * paired.
     */
    private fun configurePlayer(player: MediaPlayer) {
        player.setOnCompletionListener(this)
        player.setOnErrorListener(this)
        player.setOnSeekCompleteListener(this)
        player.setOnVideoSizeChangedListener(this)
        player.setOnInfoListener(this)
        deviceAudioMonitor = DeviceAudioMonitor(context).also {
            it.registerMonitors()
            it.setEventListener(this)
        }
        maxVolume = getMaxVolume()
    }

    private fun isAudioType(): Boolean {
        return mediaType == IPlayer.MediaType.AUDIO
    }

    private fun isVideoType(): Boolean {
        return mediaType == IPlayer.MediaType.VIDEO
    }

    /**
     * Suspends until onPrepared fires and resumes with the prepared player; the caller wraps it in
     * a timeout, and cancelling it does not stop the native prepareAsync.
     */
    private suspend fun MediaPlayer.setDataSourceInternal(uri: String): MediaPlayer {
        return suspendCancellableCoroutine { impl ->
            try {
                RLog.info(TAG, "start prepare uri: $uri")
                // reset returns the player to the idle state so a new data source can be set even
                // after a previous open or playback.
                reset()
                setLooping(looping)
                // Audio attributes take effect only when set before prepare, which is why they are
                // applied on every open from the current stream choice.
                setAudioAttributes(AudioAttributes.Builder().setLegacyStreamType(getStreamType()).build())
                setOnPreparedListener {
                    RLog.info(TAG, "onPrepared uri: $uri, duration: ${it.duration}")
                    // The timeout or a newer open may already have cancelled the continuation, and
                    // resuming it then would throw.
                    if (impl.isActive) {
                        impl.resume(it)
                    }
                }
                setDataSource(context, Uri.parse(uri))
                prepareAsync()
            } catch (e: Exception) {
                // the continuation is left pending, so the caller's timeout reports the failure
                RLog.error(TAG, buildString {
                    append("setDataSource err: ")
                    append(e.message)
                    append(' ')
                    append(e::class.java.simpleName)
                    append(", uri： ")
                    append(uri)
                    append(", tp== ")
                    append(mediaType)
                    append(", sessionId: ")
                    append(sessionId)
                })
            }
        }
    }

    /**
     * The first tick fires 2000 ms after start, then every progressIntervalMs; for example the
     * default 1000 gives callbacks at 2 s, 3 s, 4 s.
     */
    private fun startProgressTimer() {
        cancelProgressTimer()
        if (progressIntervalMs <= 100) {
            return
        }
        val timer = object : TimerTask() {
            override fun run() {
                try {
                    // Runs on the Timer thread rather than the main thread; a missing player
                    // reports 0 for both position and duration.
                    listener?.onProgress(sessionId, mediaPlayer?.currentPosition ?: 0, mediaPlayer?.duration ?: 0)
                } catch (e: Exception) {
                    RLog.error(TAG, "onProgress err: ${e.message} sessionId: $sessionId, tp== $mediaType")
                }
            }
        }
        progressTimer = Timer().also {
            it.scheduleAtFixedRate(timer, 2000L, progressIntervalMs)
        }
    }

    fun getVideoHeight(): Double {
        // Returns 0.0 when no player exists; the early return skips the logging.
        return (mediaPlayer ?: return 0.0).videoHeight.also { RLog.info(TAG, "getVideoHeight invoke: $it") }.toDouble()
    }

    fun getVideoWidth(): Double {
        return (mediaPlayer ?: return 0.0).videoWidth.also { RLog.info(TAG, "getVideoWidth invoke: $it") }.toDouble()
    }

    fun getVolume(): Float {
        return volume
    }

    fun setDisplay(holder: SurfaceHolder?) {
        mediaPlayer?.setDisplay(holder)
    }

    /**
     * Stores the given value as the progress interval in milliseconds; it only affects the timer
     * the next time it is started.
     */
    override fun seekTo(value: Long) {
        progressIntervalMs = value
    }

    override fun setMediaType(type: IPlayer.MediaType) {
        mediaType = type
    }

    /**
     * Returns early when the stream is unchanged; otherwise switches streams, refreshes maxVolume
     * for the new stream and tells the monitor.
     */
    override fun setSpeakerphone(speaker: Boolean) {
        RLog.info(TAG, "setAudioStreamType current: $useMusicStream, new: $speaker")
        if (useMusicStream == speaker) {
            return
        }
        useMusicStream = speaker
        maxVolume = getMaxVolume()
        deviceAudioMonitor?.setSpeaker(speaker)
    }

    /**
     * Any existing player is fully destroyed first, which also resets the stream to music because
     * destroy calls setSpeakerphone(true).
     */
    override fun create(): Int {
        val destroyed = mediaPlayer != null
        if (destroyed) {
            destroy()
        }
        RLog.info(TAG, "create destroy: $destroyed, sessionId: $sessionId, tp== $mediaType")
        mediaPlayer = MediaPlayer().also {
            sessionId = it.audioSessionId
            configurePlayer(it)
        }
        return sessionId
    }

    override fun initialize(param: IPlayer.Parameters): Int {
        return create()
    }

    /**
     * Cancels the pending prepare before releasing so its coroutine rejects its promise instead of
     * later touching a released player.
     */
    override fun destroy() {
        RLog.info(TAG, "destroy sessionId: $sessionId, tp== $mediaType player: $mediaPlayer")
        prepareJob?.cancel()
        progressTimer?.cancel()
        mediaPlayer?.release()
        mediaPlayer = null
        uri = ""
        if (useAudioFocus) audioFocusController.abandonFocus()
        setSpeakerphone(true)
        deviceAudioMonitor?.unregisterMonitors()
        deviceAudioMonitor = null
        // Lets the next player log its first rendered frame again.
        renderPending = true
    }

    override fun setSurface(surface: Surface) {
        mediaPlayer?.setSurface(surface)
    }

    override fun setListener(listener: MPlayerListener) {
        this.listener = listener
    }

    /**
     * Turns the periodic progress callbacks on or off; turning them on restarts the timer from its
     * 2000 ms initial delay.
     */
    override fun setMuted(value: Boolean) {
        RLog.info(TAG, "enableProgress enable: $value sessionId: $sessionId, tp== $mediaType")
        progressEnabled = value
        if (value) {
            startProgressTimer()
        } else {
            cancelProgressTimer()
        }
    }

    override fun getCurrentPosition(): Int {
        return try {
            (mediaPlayer ?: return 0).currentPosition.also {
                RLog.info(TAG, "getCurrentPosition invoke: $it, sessionId: $sessionId, tp== $mediaType")
            }
        } catch (e: Exception) {
            RLog.error(TAG, "getCurrentPosition err: ${e.message} sessionId: $sessionId, tp== $mediaType")
            0
        }
    }

    /**
     * Ratio of current stream volume to the stream maximum, for example 5 of 15 gives about 0.333;
     * 0.0 whenever maxVolume is not positive.
     */
    override fun getDeviceVolume(): Double {
        if (maxVolume <= 0) {
            return 0.0
        }
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.getStreamVolume(getStreamType()).toDouble() / maxVolume
    }

    override fun getDuration(): Int {
        return try {
            (mediaPlayer ?: return 0).duration.also {
                RLog.info(TAG, "getDuration invoke: $it, sessionId: $sessionId, tp== $mediaType")
            }
        } catch (e: Exception) {
            RLog.error(TAG, "getDuration err: ${e.message} sessionId: $sessionId, tp== $mediaType")
            0
        }
    }

    override fun getAudioSessionId(): Int {
        return super.getAudioSessionId()
    }

    override fun getDecoderName(): String {
        return super.getDecoderName()
    }

    override fun isPlaying(): Boolean {
        return try {
            (mediaPlayer ?: return false).isPlaying.also {
                RLog.info(TAG, "isPlaying invoke: $it, sessionId: $sessionId, tp== $mediaType")
            }
        } catch (e: Exception) {
            RLog.error(TAG, "isPlaying err: ${e.message} sessionId: $sessionId, tp== $mediaType")
            false
        }
    }

    /**
     * Stores the value as the auto-play flag that openUri checks after a successful prepare.
     */
    override fun setKeepScreenOn(value: Boolean) {
        autoPlay = value
    }

    /**
     * Rejects at once when create has not run; otherwise the promise is resolved with code 0 on
     * success or -1 on timeout, and rejected only when the prepare coroutine is cancelled.
     */
    override fun openUri(uri: String, timeout: Long, promise: Promise) {
        RLog.info(TAG, "setDataSource uri: $uri, timeout: $timeout, sessionId: $sessionId, tp== $mediaType, player ${mediaPlayer}")
        sessionUuid = UUID.randomUUID().toString()
        MediaQualityMonitor.reportPrepare(sessionUuid, mediaType.name, uri, autoPlay)
        val player = mediaPlayer
        if (player != null) {
            prepareJob?.cancel()
            prepareJob = coroutineScope.launch {
                // The stored uri stays empty until preparation succeeds, so callbacks and the
                // result map report an empty uri for a failed or pending open.
                this@MediaPlayerWrapper.uri = ""
                // A non-positive timeout falls back to 5000 ms, for example 0 or -1 both wait 5 s.
                val timeout = if (timeout <= 0) {
                    5000L
                } else {
                    timeout
                }
                val result = try {
                    withTimeoutOrNull(timeout) {
                        player.setDataSourceInternal(uri)
                    }
                } catch (e: CancellationException) {
                    // Cancellation comes from a newer openUri or destroy; the promise is rejected
                    // so the caller is not left waiting, and the exception is rethrown to keep
                    // cancellation propagating.
                    promise.reject(e)
                    throw e
                }
                var duration = 0
                var code = 0
                if (result != null) {
                    this@MediaPlayerWrapper.uri = uri
                    duration = result.duration
                    // A mode set before the open could not reach the player yet, so the stored
                    // mode is applied once prepared.
                    if (isVideoType()) {
                        applyScalingMode(result)
                    }
                    RLog.info(TAG, "prepareAsync success sessionId: $sessionId, uri: $uri, duration: $duration, tp== $mediaType, autoPlay: $autoPlay")
                    if (autoPlay) {
                        play()
                    }
                } else {
                    prepareJob?.cancel()
                    code = -1
                    RLog.error(TAG, "prepareAsync timeout sessionId: $sessionId, uri: $uri, tp== $mediaType")
                }
                val resultMap = Arguments.createMap().apply {
                    // On timeout this is still empty, so the caller receives an empty uri,
                    // duration 0 and code -1.
                    putString("uri", this@MediaPlayerWrapper.uri)
                    putInt("duration", duration)
                    putInt("code", code)
                }
                promise.resolve(resultMap)
                MediaQualityMonitor.reportPrepared(sessionUuid, mediaType.name, code, uri, 0L, autoPlay)
            }
        } else {
            promise.reject(IllegalStateException("invoke setDataSource before player created!"))
        }
    }

    /**
     * Reports the player's looping flag, and false when there is no player.
     */
    override fun isPrepared(): Boolean {
        return (mediaPlayer ?: return false).isLooping.also {
            RLog.info(TAG, "isLoop loop: $it, tp== $mediaType")
        }
    }

    /**
     * Seeks the current player to the given millisecond position; errors such as seeking in an
     * unprepared state are logged and dropped.
     */
    override fun setPosition(msec: Int) {
        RLog.info(TAG, "seekTo position: $msec, sessionId: $sessionId, tp== $mediaType, player ${mediaPlayer}")
        try {
            mediaPlayer?.seekTo(msec)
        } catch (e: Exception) {
            RLog.error(TAG, "seekTo fail sessionId: $sessionId, tp== $mediaType, err ${e.message}")
        }
    }

    /**
     * The value is stored before being applied so getVolume returns it even when no player exists;
     * the same gain goes to left and right.
     */
    override fun setVolume(volume: Double) {
        RLog.info(TAG, "setVolume volume: $volume, maxVolume: $maxVolume, tp== $mediaType, player ${mediaPlayer}")
        volume.toFloat().also {
            this.volume = it
            try {
                mediaPlayer?.setVolume(it, it)
            } catch (e: Exception) {
                RLog.error(TAG, "setVolume tp== $mediaType, err: ${e.message}")
            }
        }
    }

    /**
     * Stops the progress timer and gives up audio focus whether or not focus was requested.
     */
    override fun onCompletion(mp: MediaPlayer) {
        RLog.info(TAG, "onCompletion sessionId: $sessionId, tp== $mediaType, current: ${mp.currentPosition}, total: ${mp.duration}, mp: $mp")
        audioFocusController.abandonFocus()
        listener?.onCompletion(sessionId, this.uri)
        progressTimer?.cancel()
    }

    /**
     * Returning true marks the error handled, which keeps MediaPlayer from also calling
     * onCompletion after it.
     */
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        RLog.error(TAG, "onError mp: $mp, what: $what, extra: $extra, sessionId: $sessionId")
        listener?.onError(sessionId, uri, what, extra.toString())
        MediaQualityMonitor.reportError(sessionUuid, mediaType.name, uri, what, extra.toString(), autoPlay)
        return true
    }

    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            MediaQualityMonitor.reportStartRender(sessionUuid, mediaType.name, uri, 0L, 0L, autoPlay)
        }
        // The listener decides whether the info event counts as handled; with no listener it is
        // reported as unhandled.
        return listener?.onInfo(sessionId, uri, what, extra) ?: false
    }

    override fun onSeekComplete(mp: MediaPlayer?) {
        listener?.onSeekComplete(sessionId)
    }

    override fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int) {
        RLog.info(TAG, "onVideoSizeChanged mp: $mp, width: $width, height: $height")
        listener?.onVideoSizeChanged(width, height)
    }

    /**
     * Unrecognised mode strings leave the stored mode unchanged, but it is still reapplied to the
     * current player.
     */
    override fun setRenderMode(mode: String) {
        RLog.info(TAG, "setVideoScalingMode mode: $mode, tp== $mediaType, player ${mediaPlayer}")
        when (mode) {
            "VIDEO_SCALING_MODE_SCALE_TO_FIT" ->
                scalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT
            "VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING" ->
                scalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
        }
        applyScalingMode(mediaPlayer)
    }

    /**
     * Does nothing for a null player, which lets callers pass the possibly absent current player
     * directly.
     */
    private fun applyScalingMode(player: MediaPlayer?) {
        try {
            player?.setVideoScalingMode(scalingMode)
        } catch (e: Exception) {
            RLog.error(TAG, "setVideoScalingMode tp== $mediaType, err: ${e.message}")
        }
    }

    override fun play() {
        // -198 marks that no audio focus was requested
        val focusRequest = if (useAudioFocus) {
            audioFocusController.requestFocus()
        } else {
            -198
        }
        RLog.info(TAG, "play sessionId: ${this.sessionId}, tp== $mediaType, focusRequest: $focusRequest, player ${mediaPlayer}")
        try {
            mediaPlayer?.start()
            // onStart is sent only if start did not throw, reporting the position playback resumed
            // from.
            listener?.onStart(sessionId, mediaPlayer?.currentPosition ?: 0)
        } catch (e: Exception) {
            RLog.error(TAG, "play fail sessionId: ${this.sessionId}, tp== $mediaType, err ${e.message}")
        }
    }

    /**
     * The monitor may repeat the same level, so only changes are forwarded; for example level 7 of
     * 15 is reported as about 0.467.
     */
    override fun onVolumeChanged(volume: Int, maxVolume: Int) {
        if (lastVolumeLevel != volume) {
            listener?.onVolumeChanged(sessionId, volume.toDouble() / maxVolume)
        }
        lastVolumeLevel = volume
    }

    /**
     * Pauses only when currently playing, then reports the paused position; focus is abandoned
     * only when focus is in use and the value is true.
     */
    override fun setActive(value: Boolean) {
        val playing = isPlaying()
        RLog.info(TAG, "pause isPlaying: $playing, sessionId: ${this.sessionId}, tp== $mediaType, active: $value, player ${mediaPlayer}")
        if (!playing) {
            return
        }
        try {
            mediaPlayer?.pause()
            listener?.onPause(sessionId, mediaPlayer?.currentPosition ?: 0)
            if (useAudioFocus && value) {
                audioFocusController.abandonFocus()
            }
        } catch (e: Exception) {
            RLog.error(TAG, "pause fail sessionId: ${this.sessionId}, tp== $mediaType, err ${e.message}")
        }
    }

    /**
     * Kept in looping as well because setDataSourceInternal reapplies it after reset on each open.
     */
    override fun setLoop(loop: Boolean) {
        RLog.info(TAG, "setLoop loop: $loop, sessionId: $sessionId, tp== $mediaType, player ${mediaPlayer}")
        looping = loop
        try {
            mediaPlayer?.isLooping = loop
        } catch (e: Exception) {
            RLog.error(TAG, "setLoop sessionId: $sessionId, tp== $mediaType, err: ${e.message}")
        }
    }

    /**
     * Installs a texture listener that wraps the view's SurfaceTexture in a Surface and hands it
     * to the current player once the texture becomes available.
     */
    override fun setVideoTextureView(textureView: TextureView) {
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                RLog.info(TAG, "onSurfaceTextureAvailable width: $width, height: $height")
                this@MediaPlayerWrapper.surface = Surface(surface)
                mediaPlayer?.setSurface(this@MediaPlayerWrapper.surface)
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                RLog.info(TAG, "onSurfaceTextureDestroyed")
                // Returning true tells the TextureView to release its SurfaceTexture after the
                // Surface built on it has been released here.
                this@MediaPlayerWrapper.surface?.release()
                return true
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                RLog.info(TAG, "onSurfaceTextureSizeChanged width: $width, height: $height")
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                if (renderPending) {
                    RLog.info(TAG, "onSurfaceTextureUpdated")
                    renderPending = false
                }
            }
        }
    }

    /**
     * Moves the player to the stopped state, after which playing again requires a new open to
     * prepare it.
     */
    override fun stop() {
        RLog.info(TAG, "stop sessionId: $sessionId, tp== $mediaType, player ${mediaPlayer}")
        try {
            mediaPlayer?.stop()
            if (useAudioFocus) {
                audioFocusController.abandonFocus()
            }
        } catch (e: Exception) {
            RLog.error(TAG, "stop fail sessionId: $sessionId, tp== $mediaType, err ${e.message}")
        }
    }

    override fun setExtraInfo(info: String) {

    }
}
