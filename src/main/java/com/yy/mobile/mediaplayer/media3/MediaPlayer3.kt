/*
 * Wraps a Media3 ExoPlayer behind the IPlayer interface and forwards its events to an
 * MPlayerListener, tagging each event with a per-instance sequence id. initialize (or create)
 * binds the instance to the calling thread's Looper. Commands then run on that looper through
 * postOnLooper, and getters answer only when they are called on it. openUri stores a Promise that
 * onPlaybackStateChanged or onPlayerError resolves later, and a runnable that reposts itself sends
 * progress at a configurable interval. The player, handler, promise, source and last playback
 * state are shared between commands and listener callbacks, so all of them are meant to be touched
 * only from that one looper.
 */
package com.yy.mobile.mediaplayer.media3

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.TextureView
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.VideoSize
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.exoplayer.source.ConcatenatingMediaSource
import androidx.media3.exoplayer.source.ConcatenatingMediaSource2
import androidx.media3.exoplayer.source.LoopingMediaSource
import androidx.media3.exoplayer.source.MergingMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.source.SilenceMediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.yy.mobile.mediaplayer.MediaQualityMonitor
import com.yy.mobile.mediaplayer.audio.DeviceAudioMonitor
import com.yy.mobile.mediaplayer.player.IPlayer
import com.yy.mobile.mediaplayer.player.MPlayerListener
import com.yy.mobile.reactnative.utils.RLog
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger

/**
 * initialize registers this object as the player's listener, and ExoPlayer.Builder picks up the
 * current thread's looper as its application looper, so every callback below runs on the thread
 * stored in looper.
 */
class MediaPlayer3(private val context: Context) : IPlayer, Player.Listener {

    /**
     * Null before initialize and after destroy; most commands then do nothing because of the
     * null-safe calls.
     */
    private var player: Player? = null
    /**
     * Thread that owns the player: checkThread and postOnLooper both compare the calling thread
     * against it.
     */
    private var looper: Looper? = null
    private var handler: Handler? = null
    private var progressEnabled = false
    /**
     * Pending openUri result. Only one is held at a time, and resolvePromise clears it after
     * resolving.
     */
    private var promise: Promise? = null

    /**
     * Analytics listener attached to the current player; initialize replaces it with one built for
     * the new seqId.
     */
    private var metrics: MediaMetrics? = null
    /**
     * Filled by prepareLoopingPlaylist. It lives as long as this instance, so every call of that
     * method appends two more silence sources.
     */
    private var concatSource = ConcatenatingMediaSource()

    private var audioMonitor: DeviceAudioMonitor? = null

    private var listener: MPlayerListener? = null
    private var pendingCount = 0

    private var enabled = true
    /**
     * Starts at the shared counter's current value and gets a fresh, higher value on each
     * initialize. It is reported as the audio session id and keys every listener event.
     */
    private var seqId = seqCounter.get()
    private var source: String = ""
    /**
     * True when the stream type is 0. It picks the audio attributes in buildAudioAttributes and is
     * passed on to the device audio monitor.
     */
    private var speakerOutput = true
    /**
     * Applied to playWhenReady by setKeepScreenOn and applied again on every openUri, so a new
     * source starts by itself only when this is true.
     */
    private var autoPlay = false
    /**
     * Passed to ExoPlayer.Builder as the handleAudioFocus flag, and used by play() to decide
     * whether playback suppression is taken into account.
     */
    private var audioFocus = false

    /**
     * Starts at -1, so the first volume that passes the range check in onDeviceVolumeChanged is
     * always reported.
     */
    private var lastVolumeLevel = -1

    private var mediaType = IPlayer.MediaType.AUDIO
    /**
     * Changed through seekTo. Values of 100 or less stop progress from being scheduled at all.
     */
    private var progressIntervalMs = 1000L
    /**
     * Last playback state seen by onPlaybackStateChanged, used to detect leaving BUFFERING;
     * openUri resets it to IDLE.
     */
    private var playbackState = Player.STATE_IDLE

    /**
     * Getters need an answer right away and cannot post to the looper, so they call this and
     * return a default value when called from any other thread or before initialize.
     */
    private fun checkThread(): Boolean {
        val currentLooper = looper
        if (currentLooper == null) {
            RLog.error(buildTag(), "looper is null! try to reCreate the player first!")
            return false
        }
        if (currentLooper.thread != Thread.currentThread()) {
            RLog.error(buildTag(), "Try to accessed the player instance with other thread is not allow!")
            return false
        }
        return true
    }

    /**
     * For example, a video instance with seqId 3 gives "MediaPlayer3-VIDEO-3"; setMediaType
     * changes later tags at once.
     */
    private fun buildTag(): String = "MediaPlayer3-${mediaType.name}-$seqId"

    private val progressRunnable = Runnable {
        reportProgress()
    }

    /**
     * Reposts itself while the interval is above 100 ms, so once started it repeats until
     * cancelProgress removes it.
     */
    private fun reportProgress() {
        listener?.onProgress(seqId, player?.currentPosition?.toInt() ?: 0, getDuration())
        if (progressIntervalMs > 100L) handler?.postDelayed(progressRunnable, progressIntervalMs)
    }

    private fun defaultParameters(): IPlayer.Parameters {
        return IPlayer.Parameters(true, true, -1, 0)
    }

    /**
     * Speaker output uses movie content with media usage; otherwise music content with
     * voice-communication usage is chosen. initialize is the only caller, so the choice is fixed
     * when the player is built.
     */
    private fun buildAudioAttributes(): AudioAttributes {
        return if (speakerOutput) {
            AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                .setUsage(C.USAGE_MEDIA).build()
        } else {
            AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .setUsage(C.USAGE_VOICE_COMMUNICATION).build()
        }
    }

    /**
     * Cancels first so that at most one progressRunnable is queued. The first report comes one
     * interval after the call, for example 1000 ms with the default interval.
     */
    private fun scheduleProgress() {
        cancelProgress()
        if (progressIntervalMs <= 100L) return
        handler?.postDelayed(progressRunnable, progressIntervalMs)
    }

    private fun cancelProgress() {
        handler?.removeCallbacks(progressRunnable)
    }

    /**
     * Reads maxVolume from the player's DeviceInfo; gives 0 off the looper thread or when there is
     * no player.
     */
    private fun getDeviceMaxVolume(): Int {
        if (!checkThread()) {
            RLog.error(buildTag(), "getDeviceMaxVolume invoke fail")
            return 0
        }
        return player?.deviceInfo?.maxVolume ?: 0
    }

    /**
     * On the looper thread the block runs at once and delay is ignored. From any other thread it
     * is queued, so it runs after whatever is already on the handler.
     */
    private fun postOnLooper(delay: Long = 0L, block: () -> Unit) {
        val currentLooper = looper
        if (currentLooper == null) {
            RLog.error(buildTag(), "looper is null! try to reCreate the player first!")
            return
        }
        if (currentLooper.thread == Thread.currentThread()) {
            block()
        } else {
            handler?.postDelayed({ block() }, delay)
        }
    }

    /**
     * MergingMediaSource with adjustPeriodTimeOffsets and clipDurations both false plays the three
     * sources together as tracks of one period; the cast needs the player to be an ExoPlayer.
     */
    private fun prepareMergedPlaylist(player: Player) {
        // 创建一个默认的数据源工厂
        val dataSourceFactory = DefaultDataSource.Factory(context)

        // 使用数据源工厂创建媒体源
        val mediaSource1 = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri("https://media.example/hurry/daybg.mp4"))
        val mediaSourceA = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri("https://www.joy127.com/url/109439.mp3"))
        val mediaSourceB = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri("http://music.163.com/song/media/outer/url?id=317151.mp3"))
        val mergedSource = MergingMediaSource(false, false, mediaSource1, mediaSourceA, mediaSourceB)
        (player as ExoPlayer).setMediaSource(mergedSource)
        player.prepare()
    }

    /**
     * Builds a sequence of silence and network items in a single ConcatenatingMediaSource2, then
     * prepares the player with it.
     */
    private fun prepareConcatenatedPlaylist(player: Player) {
        // 创建一个默认的数据源工厂
        val dataSourceFactory = DefaultDataSource.Factory(context)

        // 使用数据源工厂创建媒体源
        val mediaSource1 = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri("https://media.example/hurry/daybg.mp4"))
        val mediaSourceA = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri("https://www.joy127.com/url/109439.mp3"))
        val url = "https://media.example/voice/sample.mp3"
        val mediaSourceB = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri(url))

        // 创建一个空的 MediaSource 作为静音时间
        val silenceSource = SilenceMediaSource.Factory().setDurationUs(5000000).createMediaSource()
        // SilenceMediaSource durations are in microseconds, so 5,000,000 is 5 s. The second
        // argument of each add is the placeholder duration in ms that the timeline uses until that
        // source reports its own. The same silence instance is added twice.
        val concatenatedSource = ConcatenatingMediaSource2.Builder()
            .add(silenceSource, 10000)
            .add(mediaSource1, 100)
            .add(mediaSourceB, 10000)
            .add(silenceSource, 10000)
            .add(mediaSourceA, 10000)
            .build()
        (player as ExoPlayer).setMediaSource(concatenatedSource)
        player.prepare()
    }

    private fun prepareLoopingPlaylist(player: Player) {
        val dataSourceFactory = DefaultDataSource.Factory(context)
        val mediaSource1 = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri("https://media.example/hurry/daybg.mp4"))
        val loopingSource = LoopingMediaSource(mediaSource1)
        val mediaSourceA = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri("https://www.joy127.com/url/109439.mp3"))
        val url = "https://media.example/voice/sample.mp3"
        val mediaSourceB = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri(url))
        // 6,000,000 µs is 6 s of silence.
        val silenceSource = SilenceMediaSource.Factory().setDurationUs(6000000).createMediaSource()
        concatSource.addMediaSource(silenceSource)
        concatSource.addMediaSource(silenceSource)

        // A 1 s silence (1,000,000 µs) followed by mediaSourceB, so B starts 1 s into the
        // timeline.
        val innerConcatSource = ConcatenatingMediaSource2.Builder().add(SilenceMediaSource.Factory().setDurationUs(1000000).createMediaSource(), 0).add(mediaSourceB, 10_000).build()

        val innerConcatSource2 = ConcatenatingMediaSource2.Builder().add(silenceSource, 10000)
            .add(mediaSourceA, 10_000).build()

        // The two concatenations are merged, so they play at the same time: B starts after 1 s and
        // A starts after the 6 s silence.
        val mergedSource = MergingMediaSource(false, false, innerConcatSource, innerConcatSource2)
        (player as ExoPlayer).setMediaSource(mergedSource)
        player.prepare()
    }

    /**
     * Merges two bundled asset files into one source so that they play together. It runs through
     * postOnLooper and needs an initialized ExoPlayer.
     */
    fun playAssetMix() {
        postOnLooper {
            val dataSourceFactory = DefaultDataSource.Factory(context)
            val bgmSource =
                ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri("asset:///media/bgm.mp3"))
            val voiceSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri("asset:///media/voice.mp3"))
            val mergedSource = MergingMediaSource(false, false, bgmSource, voiceSource)
            (player as ExoPlayer).setMediaSource(mergedSource)
            player!!.prepare()
        }
    }

    /**
     * Initializes with defaultParameters().
     */
    override fun create(): Int {
        return initialize(defaultParameters())
    }

    /**
     * Can be called again to rebuild the player: old handler callbacks are dropped, the old player
     * is released, and a new seqId, monitor, player and metrics are set up on the calling thread.
     */
    @SuppressLint("UnsafeOptInUsageError")
    override fun initialize(parameters: IPlayer.Parameters): Int {
        // A thread without a Looper gets one prepared here, so that the Handler and
        // ExoPlayer.Builder can bind to it.
        var currentLooper = Looper.myLooper()
        if (currentLooper == null) {
            Looper.prepare()
            currentLooper = Looper.myLooper()
        }
        looper = currentLooper
        // Drops anything the previous handler still had queued, including a pending
        // progressRunnable.
        handler?.removeCallbacksAndMessages(null)
        handler = Handler(looper!!)
        player?.release()
        // A new id per initialize, so log tags and listener events from the rebuilt player can be
        // told apart from the old one.
        seqId = seqCounter.incrementAndGet()
        audioMonitor = DeviceAudioMonitor(context)
        speakerOutput = parameters.streamTypeValue == 0
        audioMonitor?.setSpeaker(speakerOutput)
        // Audio focus is only handled for stream type 0, and then only when the parameters enable
        // it.
        audioFocus = parameters.streamTypeValue == 0 && parameters.enableAudioFocusValue
        val audioRendersCount = parameters.audioRendersCount
        val audioAttributes = buildAudioAttributes()
        // Decoder fallback lets ExoPlayer try another decoder when the first one fails to
        // initialize.
        val renderersFactory = DefaultRenderersFactory(context)
            .setEnableDecoderFallback(true)
        // setHandleAudioBecomingNoisy(false) means playback is not paused automatically when the
        // audio output becomes noisy, for example when headphones are unplugged.
        val newPlayer = ExoPlayer.Builder(context, renderersFactory)
            .setAudioAttributes(audioAttributes, audioFocus)
            .setHandleAudioBecomingNoisy(false)
            .setTrackSelector(DefaultTrackSelector(context))
            .build()
            .also { instance ->
                instance.addListener(this@MediaPlayer3)
            }
        val newMetrics = MediaMetrics(seqId, mediaType.name)
        newPlayer.addAnalyticsListener(newMetrics)
        metrics = newMetrics
        player = newPlayer
        // Errors from the decoder query are ignored so that they cannot fail initialization.
        runCatching { getDecoderName() }
        RLog.info(TAG, "create invoke seqId: ${seqId}, [${parameters.streamTypeValue}, ${parameters.mutexValue}]")
        return 0
    }

    /**
     * The pending promise is resolved with -2 before the release. Progress removal happens right
     * away on the calling thread, since Handler.removeCallbacks can be called from any thread.
     */
    override fun destroy() {
        RLog.info(buildTag(), "destroy invoke")
        postOnLooper {
            resolvePromise(-2, 0)
            player?.release()
            player = null
        }
        handler?.removeCallbacks(progressRunnable)
    }

    override fun setSurface(surface: Surface) {
        postOnLooper {
            player?.setVideoSurface(surface)
        }
    }

    override fun setListener(listener: MPlayerListener) {
        this.listener = listener
    }

    /**
     * Turns the periodic onProgress reports on or off; it does not touch the player's volume.
     */
    override fun setMuted(enable: Boolean) {
        RLog.info(buildTag(), "enableProgress enable: $enable sessionId: ${seqId}")
        progressEnabled = enable
        if (enable) {
            scheduleProgress()
        } else {
            cancelProgress()
        }
    }

    /**
     * currentPosition is a Long in ms, and toInt() keeps it exact up to Int.MAX_VALUE ms (about
     * 24.8 days).
     */
    override fun getCurrentPosition(): Int {
        if (!checkThread()) {
            RLog.error(buildTag(), "getCurrentPosition fail source: $source")
            return 0
        }
        return player?.currentPosition?.toInt() ?: 0
    }

    /**
     * Gives the device volume as a fraction of its maximum, for example current 6 of max 15 gives
     * 0.4.
     */
    override fun getDeviceVolume(): Double {
        if (!checkThread()) {
            RLog.error(buildTag(), "getDeviceVolume invoke fail")
            return 0.0
        }
        // With no player this returns 0.0 before the division is reached.
        val max = player?.deviceInfo?.maxVolume ?: return 0.0
        val current = player?.deviceVolume ?: 0
        RLog.info(buildTag(), "getDeviceVolume max: $max, current: $current")
        return current.toDouble() / max
    }

    override fun getDuration(): Int {
        if (!checkThread()) {
            RLog.error(buildTag(), "getDuration invoke fail source: $source")
            return 0
        }
        // While the duration is unknown the player returns C.TIME_UNSET (Long.MIN_VALUE + 1), and
        // toInt() would keep its low 32 bits and give 1, so that value is returned as 0.
        return player?.duration?.let { if (it == C.TIME_UNSET) 0 else it.toInt() } ?: 0
    }

    /**
     * Returns the sequence id, not a platform audio session id.
     */
    override fun getAudioSessionId(): Int {
        return seqId
    }

    override fun getDecoderName(): String {
        return super.getDecoderName()
    }

    override fun isPlaying(): Boolean {
        if (!checkThread()) {
            RLog.error(buildTag(), "isPlaying invoke fail source: $source")
            return false
        }
        return player?.isPlaying ?: false
    }

    /**
     * Expects a JSON object. Only positive "setUriTime" and "playTime" longs reach the metrics;
     * for example {"playTime": 0} changes nothing. Unparseable input is logged and otherwise
     * ignored.
     */
    override fun setExtraInfo(info: String) {
        postOnLooper {
            RLog.info(buildTag(), "setExtendsInfo info: $info")
            runCatching {
                val data = JSONObject(info)
                var value = data.optLong("setUriTime", -1)
                if (value > 0) {
                    metrics?.setStartTime(value)
                }
                value = data.optLong("playTime", -1)
                if (value > 0) {
                    metrics?.setPlayStartTime(value)
                }
            }.onFailure {
                RLog.error(buildTag(), "setExtendsInfo err info: $info, errMsg: ${it.message}")
            }
        }
    }

    /**
     * Sets autoPlay, which later openUri calls reuse, and applies it to playWhenReady right away.
     */
    override fun setKeepScreenOn(value: Boolean) {
        postOnLooper {
            RLog.info(buildTag(), "setAutoPlay $value")
            autoPlay = value
            metrics?.setAutoPlay(value)
            player?.playWhenReady = value
        }
    }

    /**
     * Each promise resolves at most once because it is cleared here. Codes: -2 means replaced by a
     * newer openUri or dropped by destroy, 0 means ready, and anything else is a PlaybackException
     * error code.
     */
    private fun resolvePromise(code: Int, duration: Int) {
        // uri is read from source at resolve time. The -2 sent by openUri therefore carries the
        // previous uri, because source is replaced only after that call.
        promise?.run {
            resolve(Arguments.createMap().apply {
                putString("uri", source)
                putInt("duration", duration)
                putInt("code", code)
            })
        }
        promise = null
    }

    /**
     * The timeout argument is not used. The promise is kept only when a player exists and is
     * resolved later by onPlaybackStateChanged (READY, code 0) or onPlayerError.
     */
    override fun openUri(uri: String, timeout: Long, promise: Promise) {
        postOnLooper {
            RLog.info(buildTag(), "setDataSource uri: $uri autoPlay: $autoPlay")
            // A caller still waiting on an earlier openUri gets -2 before the source is replaced.
            resolvePromise(-2, 0)
            player?.run {
                // stop() moves the player to IDLE and drops the old media before the new item is
                // set.
                stop()
                playWhenReady = autoPlay
                setMediaItem(MediaItem.Builder().setUri(uri).build())
                metrics?.changeSource(uri)
                source = uri
                // Without this reset, a BUFFERING state left over from the old source would make
                // the next state change report buffering ended for the new one.
                this@MediaPlayer3.playbackState = Player.STATE_IDLE
                prepare()
                // Stored after prepare(); this is enough because READY and errors reach this
                // listener only in later looper messages.
                this@MediaPlayer3.promise = promise
            }
        }
    }

    /**
     * Reports whether the repeat mode is REPEAT_MODE_ONE, the mode that setLoop(true) sets.
     */
    override fun isPrepared(): Boolean {
        if (!checkThread()) {
            RLog.error(buildTag(), "isLoop invoke fail source: $source")
            return false
        }
        return player?.repeatMode == Player.REPEAT_MODE_ONE
    }

    /**
     * The position is in milliseconds and is passed straight to Player.seekTo.
     */
    override fun setPosition(position: Int) {
        postOnLooper {
            RLog.info(buildTag(), "seekTo invoke position: $position, source: $source")
            player?.seekTo(position.toLong())
        }
    }

    override fun setVolume(volume: Double) {
        postOnLooper {
            RLog.info(buildTag(), "setVolume invoke volume: $volume")
            player?.volume = volume.toFloat()
        }
    }

    /**
     * Only the two listed names change the scaling mode; any other string is ignored.
     */
    override fun setRenderMode(mode: String) {
        postOnLooper {
            RLog.info("MediaPlayer3", "setVideoScalingMode mode: $mode")
            player?.let {
                when (mode) {
                    "VIDEO_SCALING_MODE_SCALE_TO_FIT" -> {
                        (it as ExoPlayer).videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
                    }

                    "VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING" -> {
                        (it as ExoPlayer).videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
                    }
                }
            }
        }
    }

    /**
     * audioFocusState is fixed at 0, so with audio focus on, play() is called when not already
     * playing and the suppression reason is not 1. Without audio focus, play() is called whenever
     * the player is not playing.
     */
    override fun play() {
        postOnLooper {
            val suppressionReason = player?.playbackSuppressionReason
            val isPlaying = player?.isPlaying ?: false
            val audioFocusState = 0 // stock media3 keeps the focus state private (the forked player exposed it)
            RLog.info(
                buildTag(),
                "play invoke audioFocus: $audioFocus, [$isPlaying, $suppressionReason, ${audioFocusState == 2}], source: $source"
            )
            // Nothing is played before openUri has set a source.
            if (source.isEmpty()) {
                return@postOnLooper
            }
            if (audioFocus) {
                if (!isPlaying && audioFocusState != 2 && (suppressionReason == null || suppressionReason != 1)) {
                    player?.play()
                } else if (!isPlaying && audioFocusState == 2) {
                    if (suppressionReason != null && suppressionReason == 0) {
                        player?.play()
                        RLog.info("MediaPlayer3", "play force!")
                    }
                }
            } else if (!isPlaying) {
                player?.play()
            }
            // The ready report is sent on every call that gets past the source check, whether or
            // not play() was issued.
            metrics?.reportReady()
        }
    }

    /**
     * Ignores active: it pauses a playing player and stops progress reports, once a source is set.
     */
    override fun setActive(active: Boolean) {
        postOnLooper {
            val isPlaying = player?.isPlaying ?: false
            RLog.info(buildTag(), "pause invoke $isPlaying, source: $source")
            if (source.isEmpty()) {
                return@postOnLooper
            }
            player?.run {
                if (this.isPlaying) {
                    pause()
                }
            }
            cancelProgress()
        }
    }

    /**
     * true repeats the current item indefinitely; false plays it once and ends.
     */
    override fun setLoop(value: Boolean) {
        postOnLooper {
            RLog.info(buildTag(), "setLoop value: $value")
            player?.repeatMode = if (value) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
        }
    }

    override fun setVideoTextureView(view: TextureView) {
        postOnLooper {
            player?.setVideoTextureView(view)
        }
    }

    /**
     * Stopping also cancels progress; the source string is kept, so play() still passes its
     * empty-source check.
     */
    override fun stop() {
        postOnLooper {
            RLog.info(buildTag(), "stop invoke source: $source")
            player?.stop()
            cancelProgress()
        }
    }

    /**
     * Only the monitor is updated. The player's audio attributes stay as initialize built them
     * until the next initialize.
     */
    override fun setSpeakerphone(speaker: Boolean) {
        postOnLooper {
            RLog.info(buildTag(), "setAudioStreamType current: $speakerOutput, new: $speaker")
            if (speakerOutput == speaker) return@postOnLooper
            speakerOutput = speaker
            audioMonitor?.setSpeaker(speaker)
        }
    }

    /**
     * Reports volume as a fraction of the maximum, and only within 0.1 to 1. For example, with max
     * 15, volume 1 (0.067) is dropped and lastVolumeLevel stays as it was, while volume 3 (0.2) is
     * reported if it differs from the last reported level.
     */
    override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {
        super.onDeviceVolumeChanged(volume, muted)
        val max = getDeviceMaxVolume().toDouble()
        RLog.info(buildTag(), "onDeviceVolumeChanged volume: $volume, max: $max, muted: $muted")
        if (volume / max > 1 || volume / max < 0.1) return
        if (lastVolumeLevel != volume) {
            listener?.onVolumeChanged(seqId, volume / max)
        }
        lastVolumeLevel = volume
    }


    /**
     * Changes the tag used by later logs and the media type recorded in the metrics.
     */
    override fun setMediaType(type: IPlayer.MediaType) {
        mediaType = type
        metrics?.setMediaType(type.name)
    }

    /**
     * Sets the progress interval in ms rather than seeking. A queued runnable uses the new value
     * when it next reposts itself.
     */
    override fun seekTo(ms: Long) {
        progressIntervalMs = ms
    }

    override fun onEvents(player: Player, events: Player.Events) {
        super.onEvents(player, events)
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
        super.onIsLoadingChanged(isLoading)
    }

    /**
     * Start and pause are only reported while the player is BUFFERING or READY, so the isPlaying
     * changes that come with stop, end or an error do not reach the listener.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        val playbackState = player?.playbackState
        RLog.info(buildTag(), "onIsPlayingChanged isPlaying: $isPlaying, $playbackState")
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            if (isPlaying) {
                listener?.onStart(seqId, getCurrentPosition())
            } else {
                listener?.onPause(seqId, getCurrentPosition())
            }
        }
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        super.onMediaItemTransition(mediaItem, reason)
        RLog.debug(buildTag(), "onMediaItemTransition mediaItem: $mediaItem, reason: $reason")
    }

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
        super.onMediaMetadataChanged(mediaMetadata)
        RLog.debug(buildTag(), "onMediaItemTransition mediaItem: $mediaMetadata")
    }

    /**
     * Leaving BUFFERING for any other state first reports buffering false. For example, BUFFERING
     * then READY sends onBufferingChanged(false) and then resolves the pending promise with code 0
     * and the duration. A later READY after a seek resolves nothing, because the promise was
     * already cleared.
     */
    override fun onPlaybackStateChanged(playbackStateValue: Int) {
        super.onPlaybackStateChanged(playbackStateValue)
        RLog.info(buildTag(), "onPlaybackStateChanged playbackState: $playbackStateValue, last: $playbackState")
        if (playbackState == Player.STATE_BUFFERING && playbackStateValue != playbackState) {
            listener?.onBufferingChanged(seqId, false)
        }
        when (playbackStateValue) {
            Player.STATE_READY -> {
                resolvePromise(0, getDuration())
            }

            Player.STATE_ENDED -> {
                cancelProgress()
                listener?.onCompletion(seqId, source)
            }

            Player.STATE_BUFFERING -> {
                listener?.onBufferingChanged(seqId, true)
            }
        }

        playbackState = playbackStateValue
    }

    /**
     * The pending openUri promise, if any, gets the error code before the listener is told about
     * the error.
     */
    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        RLog.logThrowable(buildTag(), "onPlayerError error: ${error.message}, ${error.errorCode}", error)
        resolvePromise(error.errorCode, 0)
        listener?.onError(seqId, source, error.errorCode, error.message ?: "")
    }

    override fun onPlayerErrorChanged(error: PlaybackException?) {
        super.onPlayerErrorChanged(error)
        RLog.error(buildTag(), "onPlayerErrorChanged error: ${error?.message}")
    }

    override fun onRenderedFirstFrame() {
        super.onRenderedFirstFrame()
        RLog.info(buildTag(), "onRenderedFirstFrame")
    }


    override fun onSurfaceSizeChanged(width: Int, height: Int) {
        super.onSurfaceSizeChanged(width, height)
        RLog.info(buildTag(), "onSurfaceSizeChanged width: $width, height: $height")
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        super.onTimelineChanged(timeline, reason)
        RLog.debug(buildTag(), "onTimelineChanged reason: $reason, currentWindow: ${player?.currentMediaItemIndex}")
    }

    /**
     * Width and height are passed on as reported, before any pixel aspect ratio is applied.
     */
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        super.onVideoSizeChanged(videoSize)
        listener?.onVideoSizeChanged(videoSize.width, videoSize.height)
        RLog.info(buildTag(), "onVideoSizeChanged w: ${videoSize.width} h: ${videoSize.height}")
    }

    /**
     * Calls play() only when playWhenReady is already set but the player is not playing.
     */
    private fun resumeIfReady() {
        val currentPlayer = player ?: return
        if (currentPlayer.playWhenReady && !currentPlayer.isPlaying) {
            currentPlayer.play()
        }
    }

    /**
     * State shared by all instances: the sequence counter and the cached decoder description.
     */
    companion object {
        private const val TAG = "MediaPlayer3"

        /**
         * Shared by all instances, so each initialize anywhere in the process gets a distinct
         * seqId.
         */
        @Volatile
        private var seqCounter = AtomicInteger(0)

        /**
         * Empty until a decoder has been found; after that it is returned without querying again.
         */
        private var resolution = ""
        private val codecInfos = ArrayList<MediaCodecInfo>()

        /**
         * The class lock makes concurrent callers share one query and one report. The fallback
         * "unknown/720 * 480" is not cached, so a later call tries again.
         */
        @SuppressLint("UnsafeOptInUsageError")
        fun getMaxSupportedH264Decoder(): String {
            synchronized(MediaPlayer3::class.java) {
                if (resolution.isNotEmpty()) {
                    return resolution
                }
                if (codecInfos.isEmpty()) {
                    // The query asks for decoders that are neither secure nor tunneling. An
                    // exception leaves the list empty and leads to the fallback string.
                    runCatching {
                        MediaCodecUtil.getDecoderInfos(
                            MimeTypes.VIDEO_H264, false, false
                        )
                    }.getOrNull()?.let { codecInfos.addAll(it) }
                }
                if (codecInfos.isEmpty()) {
                    return "unknown/720 * 480"
                }
                // Take the first decoder that is not a c2.android / c2.google one
                var codecInfo: MediaCodecInfo? = null
                // Picks the first listed decoder whose name contains neither "c2.android" nor
                // "c2.google". If every entry matches one of those, the fallback is returned.
                codecInfos.forEach { item ->
                    if (codecInfo == null && !item.name.contains("c2.android") && !item.name.contains("c2.google")) {
                        codecInfo = item
                    }
                }
                if (codecInfo == null) {
                    return "unknown/720 * 480"
                }
                // The upper bounds of the supported heights and widths are used, with 480 and 720
                // when the capabilities are missing. For example, a decoder named X with bounds
                // 2160 and 4096 gives "X/2160x4096": height comes first in the string, while
                // reportDecoder gets width first.
                val height = codecInfo!!.capabilities?.videoCapabilities?.supportedHeights?.upper ?: 480
                val width = codecInfo!!.capabilities?.videoCapabilities?.supportedWidths?.upper ?: 720
                resolution = "${codecInfo!!.name}/${height}x${width}"
                MediaQualityMonitor.reportDecoder(codecInfo!!.name, width, height)
                return resolution
            }
        }
    }
}
