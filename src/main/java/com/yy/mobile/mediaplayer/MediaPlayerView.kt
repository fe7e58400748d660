/*
 * Hosts a full-size TextureView and drives one IPlayer for a React Native view, turning player
 * callbacks into React events sent to this view's tag. Each prop setter stores its value in a
 * field and also forwards it to the current player if one exists. On attach, create() builds a
 * fresh player through MediaPlayerFactory, and configurePlayer replays the stored values onto it;
 * detaching destroys that player. A ready flag is cleared before each openUri and set once the
 * open settles, and play() checks it before reaching the player.
 */
package com.yy.mobile.mediaplayer

import android.content.Context
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.uimanager.events.EventDispatcher
import com.yy.mobile.mediaplayer.event.BufferingEvent
import com.yy.mobile.mediaplayer.event.EndEvent
import com.yy.mobile.mediaplayer.event.ErrorEvent
import com.yy.mobile.mediaplayer.event.PauseEvent
import com.yy.mobile.mediaplayer.event.PrepareEvent
import com.yy.mobile.mediaplayer.event.ProgressEvent
import com.yy.mobile.mediaplayer.event.SeekEvent
import com.yy.mobile.mediaplayer.event.StartEvent
import com.yy.mobile.mediaplayer.event.VolumeChangedEvent
import com.yy.mobile.mediaplayer.player.IPlayer
import com.yy.mobile.mediaplayer.player.IPlayer.MediaType.AUDIO
import com.yy.mobile.mediaplayer.player.IPlayer.MediaType.VIDEO
import com.yy.mobile.mediaplayer.player.MPlayerListener
import com.yy.mobile.reactnative.utils.RLog
import org.json.JSONObject

class MediaPlayerView(private val context: Context) : FrameLayout(context), MPlayerListener {

    companion object {
        private const val TAG = "MediaPlayerView"
    }

    private var player: IPlayer? = null
    private var autoPlay = false
    private var mutex = false
    private var volume = 0.0
    private var loop = false
    private var ready = false
    private var uri = ""
    private var mediaType = VIDEO
    private var videoScalingMode = ""
    private val textureView = TextureView(context)
    private var callbackFrequency: Long = 1000L
    /**
     * Extra-info strings received while no player exists. configurePlayer replays them in order
     * onto each new player, and they stay in the list, so every later player gets them too.
     */
    private val extendsInfo = mutableListOf<String>()
    /**
     * Event-name flags merged in by setBubblingEventInfo; onStart reads the onProgress entry.
     */
    private val bubblingEventFlags = mutableMapOf<String, Boolean>()
    /**
     * Measures with EXACTLY specs equal to the current width and height, then lays out at the
     * current bounds, so children such as the TextureView are sized and placed to match this view.
     */
    private val layoutRunnable = Runnable {
        measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        layout(left, top, right, bottom)
    }

    init {
        addView(textureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * apply returns the receiver, so create() gets back the same player. The listener is set first
     * so that callbacks from the openUri below reach this view.
     */
    private fun configurePlayer(player: IPlayer) = player.apply {
        setListener(this@MediaPlayerView)
        setLoop(loop)
        setKeepScreenOn(autoPlay)
        setMediaType(mediaType)
        seekTo(callbackFrequency)
        // With an empty uri no source is opened, and ready stays false until a later setUri opens
        // one.
        if (uri.isNotEmpty()) {
            setDataSource(player, uri)
        }
        if (mediaType == VIDEO) {
            // Only VIDEO players get the texture; an AUDIO player renders nowhere.
            setVideoTextureView(textureView)
        }
        // The default 0.0 is not sent, so a new player keeps its own starting volume. A live
        // setVolume(0.0) is still forwarded.
        if (volume > 0) {
            player.setVolume(volume)
        }
        if (videoScalingMode.isNotEmpty()) {
            setRenderMode(videoScalingMode)
        }
        extendsInfo.forEach {
            setExtraInfo(it)
        }
    }

    /**
     * A null map is reported as code -1 with duration 0. Otherwise code and duration are read from
     * the map's code and duration keys, and its uri entry is only logged.
     */
    private fun sendPrepareEvent(data: WritableMap?, uri: String) {
        when {
            data == null -> {
                RLog.info(TAG, "onPrepare fail")
                // The cast requires a ReactContext. If no dispatcher is found for this tag, the
                // event is dropped, and every dispatch in this class follows the same rule.
                val eventDispatcher = UIManagerHelper.getEventDispatcherForReactTag(context as ReactContext, id)
                eventDispatcher?.dispatchEvent(PrepareEvent(id, -1, 0))
            }
            else -> {
                val code = data.getInt("code")
                val uri = data.getString("uri") ?: ""
                val duration = data.getInt("duration")
                RLog.info(TAG, "onPrepare success code: $code, duration: $duration, uri: $uri")
                val eventDispatcher = UIManagerHelper.getEventDispatcherForReactTag(context as ReactContext, id)
                eventDispatcher?.dispatchEvent(PrepareEvent(id, code, duration))
            }
        }
    }

    private fun resetState() {
        ready = false
        RLog.info(TAG, "reset")
    }

    /**
     * Clears ready and opens the uri. The promise resolves into onDataSourceSuccess or rejects
     * into onDataSourceFail, and both set ready again.
     */
    private fun setDataSource(player: IPlayer, uri: String) {
        resetState()
        player.openUri(
            uri,
            5000,
            PromiseImpl(
                {
                    onDataSourceSuccess(uri, it)
                },
                {
                    onDataSourceFail(uri, it)
                }
            )
        )
    }

    /**
     * The open only counts as prepared when the first resolved value is a WritableMap. An empty
     * result or any other type is sent as the -1 prepare event, though ready is still set.
     */
    private fun onDataSourceSuccess(uri: String, result: Array<out Any?>) {
        ready = true
        when {
            result.isNotEmpty() && result[0] is WritableMap -> sendPrepareEvent(
                result[0] as WritableMap,
                uri
            )
            else -> {
                sendPrepareEvent(null, uri)
                RLog.error(TAG, "setDataSource success with empty result!")
            }
        }
    }

    private fun onDataSourceFail(uri: String, result: Array<out Any?>) {
        sendPrepareEvent(null, uri)
        ready = true
        RLog.error(TAG, "setDataSource fail")
    }

    /**
     * The stored mutex is read only here, so setMutex affects only players built after it. The
     * player is configured before being stored in the field.
     */
    fun create() {
        RLog.info(TAG, "create")
        player = configurePlayer(
            MediaPlayerFactory.createPlayerWithParameters(
                context, IPlayer.Parameters(mutex, false, -1, 0)
            )
        )
    }

    /**
     * After this, prop setters only update the cached fields until the next create().
     */
    fun destroy() {
        RLog.info(TAG, "destroy")
        player?.destroy()
        player = null
        resetState()
    }

    /**
     * This query and the two below return 0 or false while no player exists.
     */
    fun getCurrentPosition(): Int {
        return player?.getCurrentPosition() ?: 0
    }

    fun getDuration(): Int {
        return player?.getDuration() ?: 0
    }

    fun isPlaying(): Boolean {
        return player?.isPlaying() ?: false
    }

    fun pause() {
        RLog.info(TAG, "pause")
        player?.setActive(true)
    }

    fun play() {
        RLog.info(TAG, "play isReady: $ready")
        // Ignored between setDataSource and its promise settling, and before any source has been
        // opened.
        if (!ready) {
            return
        }
        player?.play()
    }

    fun seekTo(position: Int) {
        player?.setPosition(position)
    }

    /**
     * Expects a JSON object of event names to booleans, for example {"onProgress": true}. Keys are
     * merged, so flags absent from the new JSON keep their old values. Invalid JSON or a value
     * that is not a boolean throws into the catch, which only logs it. Entries parsed before the
     * failure stay.
     */
    fun setBubblingEventInfo(events: String) {
        try {
            val eventsJson = JSONObject(events)
            eventsJson.keys().forEach { event ->
                bubblingEventFlags[event] = eventsJson.getBoolean(event)
            }
        } catch (e: Exception) {
            RLog.error(TAG, "sendBubblingEvent parse json err: ${e.message}")
        }
    }

    fun stop() {
        player?.stop()
    }

    /**
     * Each attach builds a new player from the cached props and reopens the cached uri.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        RLog.info(TAG, "onAttachedToWindow this: $this")
        create()
    }

    override fun onBufferingChanged(sessionId: Int, isBuffering: Boolean) {
        val eventDispatcher = UIManagerHelper.getEventDispatcherForReactTag(context as ReactContext, id)
        eventDispatcher?.dispatchEvent(BufferingEvent(id, 0, isBuffering))
    }

    override fun onCompletion(sessionId: Int, uri: String) {
        val eventDispatcher = UIManagerHelper.getEventDispatcherForReactTag(context as ReactContext, id)
        eventDispatcher?.dispatchEvent(EndEvent(id))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        RLog.info(TAG, "onDetachedFromWindow isReady: $ready,  this: $this")
        destroy()
    }

    override fun onError(sessionId: Int, uri: String, what: Int, extra: String): Boolean {
        val eventDispatcher = UIManagerHelper.getEventDispatcherForReactTag(context as ReactContext, id)
        eventDispatcher?.dispatchEvent(ErrorEvent(id, what, extra))
        return false
    }

    override fun onInfo(sessionId: Int, uri: String, what: Int, extra: Int): Boolean {
        RLog.info(TAG, "onInfo uri: $uri, what： $what, extra: $extra")
        return false
    }

    override fun onPause(sessionId: Int, position: Int) {
        player?.setMuted(false)
        val eventDispatcher = UIManagerHelper.getEventDispatcherForReactTag(context as ReactContext, id)
        eventDispatcher?.dispatchEvent(PauseEvent(id, position))
    }

    override fun onProgress(sessionId: Int, current: Int, total: Int) {
        RLog.debug(TAG, "onProgress current: $current, total: $total")
        val eventDispatcher = UIManagerHelper.getEventDispatcherForReactTag(context as ReactContext, id)
        // ProgressEvent takes total before current, the reverse of this callback's order.
        eventDispatcher?.dispatchEvent(ProgressEvent(id, total, current))
    }

    override fun onSeekComplete(sessionId: Int) {
        val eventDispatcher = UIManagerHelper.getEventDispatcherForReactTag(context as ReactContext, id)
        // Duration and position are read back from the player when the seek completes, falling
        // back to 0 once the player is gone.
        eventDispatcher?.dispatchEvent(SeekEvent(id, player?.getDuration() ?: 0, player?.getCurrentPosition() ?: 0))
    }

    override fun onStart(sessionId: Int, position: Int) {
        val eventDispatcher = UIManagerHelper.getEventDispatcherForReactTag(context as ReactContext, id)
        eventDispatcher?.dispatchEvent(StartEvent(id, position))
        if (bubblingEventFlags["onProgress"] == true) {
            player?.setMuted(true)
        }
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {}

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        RLog.debug(TAG, "onVisibilityChanged visibility: $visibility")
    }

    override fun onVolumeChanged(sessionId: Int, volume: Double) {
        val eventDispatcher = UIManagerHelper.getEventDispatcherForReactTag(context as ReactContext, id)
        // VolumeChangedEvent takes the volume before the view id.
        eventDispatcher?.dispatchEvent(VolumeChangedEvent(volume, id))
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        RLog.info(TAG, "onWindowVisibilityChanged visibility: $visibility")
    }

    /**
     * Each layout request also queues layoutRunnable, so this view measures and places itself on
     * the next main-loop pass.
     */
    override fun requestLayout() {
        super.requestLayout()
        post(layoutRunnable)
    }

    fun setAutoPlay(autoPlay: Boolean) {
        RLog.info(TAG, "setAutoPlay autoPlay: $autoPlay")
        player?.setKeepScreenOn(autoPlay)
        this.autoPlay = autoPlay
    }

    fun setCallbackFrequency(callbackFrequency: Double) {
        // The Double prop is truncated, so 1500.9 becomes 1500, and it is cached for the next
        // player.
        val value = callbackFrequency.toLong()
        player?.seekTo(value)
        this.callbackFrequency = value
    }

    /**
     * Empty strings are dropped. Without a player the value is queued for configurePlayer. With a
     * player it is sent at once and not stored, so later players will not receive it.
     */
    fun setExtendsInfo(extendsInfo: String) {
        if (extendsInfo.isEmpty()) {
            return
        }
        when (player) {
            null -> {
                this.extendsInfo.add(extendsInfo)
            }
            else -> {
                player?.setExtraInfo(extendsInfo)
            }
        }
    }

    fun setLoop(loop: Boolean) {
        player?.setLoop(loop)
        this.loop = loop
    }

    fun setMutex(mutex: Boolean) {
        this.mutex = mutex
    }

    fun setType(type: String) {
        RLog.info(TAG, "setType: $type")
        // Any value other than exactly "video", including "Video", selects AUDIO. A live switch to
        // VIDEO does not attach the texture view; only configurePlayer does that.
        this.mediaType = when (type) {
            "video" -> VIDEO
            else -> AUDIO
        }
        player?.setMediaType(this.mediaType)
    }

    fun setUri(uri: String) {
        // Setting the same uri again does nothing. A changed uri with no player is only stored,
        // and the next create() opens it if it is non-empty.
        val notChange = uri == this.uri
        RLog.info(TAG, "setUri: $uri, isSame: $notChange")
        this.uri = uri
        when {
            !notChange -> player?.run {
                setDataSource(this, uri)
            }
            else -> {}
        }
    }

    fun setVideoScalingMode(videoScalingMode: String) {
        // Kept for later players; configurePlayer re-sends it only when it is non-empty.
        this.videoScalingMode = videoScalingMode
        player?.setRenderMode(videoScalingMode)
    }

    fun setVolume(volume: Double) {
        player?.setVolume(volume)
        this.volume = volume
    }
}
