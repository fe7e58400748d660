/*
 * Connects JS calls to native media players, each keyed by its audio session id stored as a
 * Double. `create`/`createWith` build a player through `MediaPlayerFactory`, store it in `players`
 * and register this service as its listener. Later per-session calls look the player up and either
 * do nothing or return a default when the id is unknown. Player callbacks return here and are
 * emitted to JS as device events carrying `playerId`. `subscribeEvent` records which event names
 * JS registered for each session, but only `onStart` reads it.
 */
package com.yy.mobile.mediaplayer

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.yy.mobile.mediaplayer.media3.MediaPlayer3
import com.yy.mobile.mediaplayer.path.MediaUriTransformer
import com.yy.mobile.mediaplayer.player.IPlayer
import com.yy.mobile.mediaplayer.player.MPlayerListener
import com.yy.mobile.reactnative.utils.RLog
import com.yy.mobile.rn.newarch.rnComponents.NativeMediaPlayerServiceSpec

class MediaPlayerService(context: ReactApplicationContext) :
  NativeMediaPlayerServiceSpec(context), MPlayerListener {
  /**
   * Used only by `setDataSource`, where an empty resolved path counts as an unknown uri.
   */
  private val uriTransform = MediaUriTransformer(context)
  // key 为 sessionId
  private val players: MutableMap<Double, IPlayer> = mutableMapOf()
  // 记录每个 sessionId 上 JS 订阅的事件
  private var subscribeEvent: MutableMap<Double, MutableList<String>> = mutableMapOf()

  /**
   * Fetched once when the module is constructed and reused for every emitted event.
   */
  private val rctEventEmitter =
    reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)

  /**
   * Runs after the player is put in `players`, so callbacks that look the session up by id can
   * find it.
   */
  private fun initMediaPlayer(player: IPlayer) {
    player.setListener(this)
  }

  /**
   * An unknown session has no list and counts as not subscribed.
   */
  private fun isEventSubscribe(sessionId: Double, name: String): Boolean {
    val eventList = subscribeEvent[sessionId] ?: return false
    return eventList.find { it == name } != null
  }

  /**
   * The map builder is a lambda, but `emit` is always called, so it is always evaluated.
   */
  private fun sendEvent(eventName: String, params: () -> WritableMap) {
    rctEventEmitter.emit(eventName, params())
  }

  override fun addEventListener(sessionId: Double, eventName: String) {
    RLog.info(TAG, "addEventListener eventName: $eventName sessionId: $sessionId")
    // Creates the list on first use and skips duplicate names, so each name appears at most once
    // per session.
    var eventInSub = subscribeEvent[sessionId]
    if (eventInSub == null) {
      eventInSub = mutableListOf()
    }
    if (!eventInSub.contains(eventName)) {
      eventInSub.add(eventName)
    }
    subscribeEvent[sessionId] = eventInSub
  }

  /**
   * Only logs and keeps no state; the subscription bookkeeping is done by `addEventListener`.
   */
  override fun addListener(eventName: String?) {
    RLog.info(TAG, "addListener eventName: $eventName")
  }

  /**
   * The returned id is the player's audio session id, which JS must pass back to every later call.
   */
  override fun create(): Double {
    val p = MediaPlayerFactory.createPlayer(reactApplicationContext)
    val sid = p.getAudioSessionId().toDouble()
    players[sid] = p
    initMediaPlayer(p)
    RLog.info(TAG, "create sessionId: $sid, size: ${players.size}")
    return sid
  }

  /**
   * Each key is read only if present, otherwise the default stays. If a getter throws, such as
   * `getInt` on a string, the catch still builds `Parameters` from the values read so far. For
   * example, `{mutex: false, audioRenders: "x"}` gives mutex false, audioRenders -1 and streamType
   * 0.
   */
  override fun createWith(params: ReadableMap): Double {
    // 设置播放器参数
    var mutex = true
    var enableAudioFocus = true
    var audioRenders = -1
    var streamType = 0
    val parameters = try {
      if (params.hasKey("mutex")) {
        mutex = params.getBoolean("mutex")
      }
      if (params.hasKey("enableAudioFocus")) {
        enableAudioFocus = params.getBoolean("enableAudioFocus")
      }
      if (params.hasKey("audioRenders")) {
        audioRenders = params.getInt("audioRenders")
      }
      if (params.hasKey("streamType")) {
        streamType = params.getInt("streamType")
      }
      IPlayer.Parameters(mutex, enableAudioFocus, audioRenders, streamType)
    } catch (e: Exception) {
      RLog.logThrowable(TAG, "createWith err: ", e)
      IPlayer.Parameters(mutex, enableAudioFocus, audioRenders, streamType)
    }
    val p = MediaPlayerFactory.createPlayerWithParameters(reactApplicationContext, parameters)
    val sid = p.getAudioSessionId().toDouble()
    players[sid] = p
    initMediaPlayer(p)
    RLog.info(TAG, "createWith sessionId: $sid, size: ${players.size}")
    return sid
  }

  /**
   * For an unknown id, nothing is destroyed and `remove` has no effect. The session's entry in
   * `subscribeEvent` is left untouched either way.
   */
  override fun destroy(sessionId: Double) {
    val p = players[sessionId]
    p?.destroy()
    players.remove(sessionId)
    RLog.info(TAG, "destroy sessionId: $sessionId, size: ${players.size}, p: $p")
  }

  /**
   * Returns 0.0 when no player is registered under the id; the same default applies to the other
   * getters below.
   */
  override fun getCurrentPosition(sessionId: Double): Double {
    val p = players[sessionId]
    RLog.info(TAG, "getCurrentPosition sessionId: $sessionId, p: $p")
    return p?.getCurrentPosition()?.toDouble() ?: 0.0
  }

  override fun getDeviceVolume(sessionId: Double): Double {
    val p = players[sessionId]
    val volume = p?.getDeviceVolume()
    RLog.info(TAG, "getDeviceVolume sessionId: $sessionId, volume: $volume, p: $p")
    return volume ?: 0.0
  }

  override fun getDuration(sessionId: Double): Double {
    val p = players[sessionId]
    RLog.info(TAG, "getDuration sessionId: $sessionId, p: $p")
    return p?.getDuration()?.toDouble() ?: 0.0
  }

  /**
   * Static query that needs no session and no registered player.
   */
  override fun getH264DecoderMaxSupported(): String {
    return MediaPlayer3.getMaxSupportedH264Decoder()
  }

  override fun getVideoHeight(sessionId: Double): Double {
    val p = players[sessionId]
    RLog.info(TAG, "getVideoHeight sessionId: $sessionId, p: $p")
    // 暂未实现，固定返回 0
    return 0.0
  }

  override fun getVideoWidth(sessionId: Double): Double {
    val p = players[sessionId]
    RLog.info(TAG, "getVideoWidth sessionId: $sessionId, p: $p")
    // 暂未实现，固定返回 0
    return 0.0
  }

  override fun isLoop(sessionId: Double): Boolean {
    val p = players[sessionId]
    RLog.info(TAG, "isLoop sessionId: $sessionId, p: $p")
    return p?.isPrepared() ?: false
  }

  override fun isPlaying(sessionId: Double): Boolean {
    val p = players[sessionId]
    RLog.info(TAG, "isPlaying sessionId: $sessionId, p: $p")
    return p?.isPlaying() ?: false
  }

  /**
   * Forwarded without checking `subscribeEvent`; `playerId` is the Int session id, which matches
   * the Double key JS holds.
   */
  override fun onBufferingChanged(sessionId: Int, isBuffering: Boolean) {
    sendEvent("onBufferingChanged") {
      Arguments.createMap().apply {
        putInt("playerId", sessionId)
        putBoolean("isBuffering", isBuffering)
      }
    }
  }

  /**
   * Calls super first, then destroys every player still registered when the React instance is torn
   * down.
   */
  override fun onCatalystInstanceDestroy() {
    super.onCatalystInstanceDestroy()
    RLog.info(TAG, "onCatalystInstanceDestroy")
    players.forEach { (_, player) -> player.destroy() }
  }

  override fun onCompletion(sessionId: Int, url: String) {
    RLog.info(TAG, "onCompletion sessionId: $sessionId, url: $url")
    sendEvent("onPlayCompletion") {
      Arguments.createMap().apply {
        putString("uri", url)
        putInt("playerId", sessionId)
      }
    }
  }

  /**
   * Only `what` reaches JS, as `code`; `url` and `extra` are only logged. Returns true after
   * emitting.
   */
  override fun onError(sessionId: Int, url: String, what: Int, extra: String): Boolean {
    RLog.info(TAG, "onError sessionId: $sessionId, url: $url, what: $what, extra: $extra")
    sendEvent("onPlayError") {
      Arguments.createMap().apply {
        putInt("code", what)
        putInt("playerId", sessionId)
      }
    }
    return true
  }

  /**
   * Only logs and returns false; nothing is forwarded to JS.
   */
  override fun onInfo(sessionId: Int, uri: String, what: Int, extra: Int): Boolean {
    RLog.info(TAG, "onInfo sessionId: $sessionId, uri: $uri, what: $what, extra: $extra")
    return false
  }

  override fun onPause(sessionId: Int, position: Int) {
    RLog.info(TAG, "onPause sessionId: $sessionId")
    // Unmutes the session's player before notifying JS, and does nothing if the id is no longer
    // registered.
    players[sessionId.toDouble()]?.setMuted(false)
    sendEvent("onPause") {
      Arguments.createMap().apply {
        putInt("position", position)
        putInt("playerId", sessionId)
      }
    }
  }

  override fun onProgress(sessionId: Int, current: Int, total: Int) {
    sendEvent("onProgressChanged") {
      Arguments.createMap().apply {
        putInt("playerId", sessionId)
        putInt("currentPosition", current)
        putInt("totalDuration", total)
      }
    }
  }

  override fun onSeekComplete(sessionId: Int) {
    RLog.info(TAG, "onSeekComplete sessionId: $sessionId")
    sendEvent("onSeekComplete") {
      Arguments.createMap().apply {
        putInt("playerId", sessionId)
      }
    }
  }

  override fun onStart(sessionId: Int, position: Int) {
    // 仅当 JS 订阅了 onProgressChanged 时才开启进度回调
    var enableProcess = false
    // A session subscribed to onProgressChanged is muted on start; any other session is unmuted.
    if (isEventSubscribe(sessionId.toDouble(), "onProgressChanged")) {
      enableProcess = true
      players[sessionId.toDouble()]?.setMuted(true)
    } else {
      players[sessionId.toDouble()]?.setMuted(false)
    }
    RLog.info(TAG, "onStart sessionId: $sessionId, enableProcess: $enableProcess")
    sendEvent("onStart") {
      Arguments.createMap().apply {
        putInt("position", position)
        putInt("playerId", sessionId)
      }
    }
  }

  /**
   * The callback has no session id, so the event carries only width and height, and JS must listen
   * under the exact name spelled below.
   */
  override fun onVideoSizeChanged(width: Int, height: Int) {
    RLog.info(TAG, "onVideoSizeChanged width: $width, height: $height")
    sendEvent("onVideSizeChanged") {
      Arguments.createMap().apply {
        putInt("width", width)
        putInt("height", height)
      }
    }
  }

  override fun onVolumeChanged(sessionId: Int, volume: Double) {
    sendEvent("onDeviceVolumeChanged") {
      Arguments.createMap().apply {
        putInt("playerId", sessionId)
        putDouble("volume", volume)
      }
    }
  }

  override fun pause(sessionId: Double) {
    val p = players[sessionId]
    RLog.info(TAG, "pause sessionId: $sessionId, p: $p")
    p?.setActive(true)
  }

  override fun play(sessionId: Double) {
    val p = players[sessionId]
    p?.play()
    RLog.info(TAG, "play sessionId: $sessionId, p: $p")
  }

  /**
   * Drops every recorded name for the session; the player itself stays registered.
   */
  override fun removeAllEventListener(sessionId: Double) {
    RLog.info(TAG, "removeAllEventListener sessionId: $sessionId")
    subscribeEvent.remove(sessionId)
  }

  override fun removeEventListener(sessionId: Double, eventName: String) {
    RLog.info(TAG, "addEventListener eventName: $eventName sessionId: $sessionId")
    // If the session has a list, the name is removed from that same list held in the map.
    // Otherwise, it is removed from a new empty list that is never stored.
    val eventInSub = subscribeEvent[sessionId] ?: mutableListOf()
    eventInSub.remove(eventName)
  }

  override fun seekTo(sessionId: Double, position: Double) {
    val p = players[sessionId]
    RLog.info(TAG, "seekTo sessionId: $sessionId, position: $position, p: $p")
    // The Double position is truncated toward zero, for example 1500.9 becomes 1500.
    p?.setPosition(position.toInt())
  }

  override fun setAudioOutputMode(sessionId: Double, mode: String) {
    val p = players[sessionId]
    RLog.info(TAG, "setAudioOutputMode p: $sessionId, mode: $mode, p: $p")
    // Only the exact string "call" turns the speakerphone off; any other value, including an empty
    // string, turns it on.
    if (mode == "call") {
      p?.setSpeakerphone(false)
    } else {
      p?.setSpeakerphone(true)
    }
  }

  override fun setAutoPlay(sessionId: Double, autoPlay: Boolean) {
    val p = players[sessionId]
    RLog.info(TAG, "setLoop sessionId: $sessionId, autoPlay: $autoPlay, p: $p")
    p?.setKeepScreenOn(autoPlay)
  }

  override fun setCallbackFrequency(sessionId: Double, value: Double) {
    val p = players[sessionId]
    RLog.info(TAG, "setCallbackFrequency sessionId: $sessionId, value: $value")
    // 秒转毫秒，不超过 100ms 的值忽略
    val position = value * 1000
    if (position > 100 && p != null) {
      p.seekTo(position.toLong())
    }
  }

  override fun setDataSource(sessionId: Double, uri: String, timeout: Double, promise: Promise) {
    val p = players[sessionId]
    RLog.info(TAG, "setDataSource sessionId: $sessionId, uri: $uri, p: $p")
    val realUri = uriTransform.resolvePath(uri)
    // An unresolvable uri resolves the promise rather than rejecting it, returning the original
    // uri, duration 0 and code -1.
    if (realUri.isEmpty()) {
      RLog.error(TAG, "play media with unknown uri!")
      promise.resolve(Arguments.createMap().apply {
        putString("uri", uri)
        putInt("duration", 0)
        putInt("code", -1) // unknown path
      })
      return
    }
    // Once resolved, the promise is handed to the player, which settles it; the timeout is
    // truncated to Long.
    p?.openUri(realUri, timeout.toLong(), promise)
  }

  override fun setExtendInfo(sessionId: Double, info: String) {
    val p = players[sessionId]
    p?.setExtraInfo(info)
  }

  override fun setLoop(sessionId: Double, loop: Boolean) {
    val p = players[sessionId]
    RLog.info(TAG, "setLoop sessionId: $sessionId, loop: $loop, p: $p")
    p?.setLoop(loop)
  }

  override fun setVideoScalingMode(sessionId: Double, mode: String) {
    val p = players[sessionId]
    RLog.info(TAG, "setVideoScalingMode sessionId: $sessionId, p: $p")
    p?.setRenderMode(mode)
  }

  override fun setVolume(sessionId: Double, volume: Double) {
    val p = players[sessionId]
    RLog.info(TAG, "setVolume sessionId: $sessionId, volume: $volume, p: $p")
    p?.setVolume(volume)
  }

  override fun removeListeners(number: Double) {

  }

  private companion object {
    /**
     * Log tag shared by every `RLog` call in this class.
     */
    private const val TAG = "MediaPlayerService"
  }
}
