/*
 * Exposes MediaPlayerView to React Native under the component name RTNMediaPlayer, turning
 * JavaScript props and commands into calls on each view instance. Props reach the view through the
 * @ReactProp setters and the generated delegate. Commands such as play, pause and seekTo arrive
 * through receiveCommand and the same delegate. Player callbacks return to JavaScript under the
 * event names registered in getExportedCustomDirectEventTypeConstants. Incoming uri strings pass
 * through a MediaUriTransformer before reaching the view, and a view is torn down both by the
 * destroy command and when React drops it.
 */
package com.yy.mobile.mediaplayer

import android.content.Context
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.viewmanagers.RTNMediaPlayerManagerDelegate
import com.facebook.react.viewmanagers.RTNMediaPlayerManagerInterface
import com.yy.mobile.mediaplayer.path.MediaUriTransformer
import com.yy.mobile.reactnative.utils.RLog

class MediaPlayerViewManager(private val context: Context): SimpleViewManager<MediaPlayerView>(), RTNMediaPlayerManagerInterface<MediaPlayerView>{
    companion object {
        const val REACT_CLASS:String = "RTNMediaPlayer"
        private const val TAG: String = "MediaPlayerManager"
    }

    /**
     * Shared by every view this manager creates; setUri uses it to turn the raw prop string into
     * the path handed to the view.
     */
    private val uriTransform = MediaUriTransformer(context)

    override fun getName(): String {
        return REACT_CLASS
    }

    /**
     * Generated delegate built around this manager; getDelegate hands it to React Native and
     * receiveCommand forwards to it, so both prop updates and commands end up in the overrides
     * below.
     */
    private val mDelegate = RTNMediaPlayerManagerDelegate(this)
    override fun getDelegate(): ViewManagerDelegate<MediaPlayerView> {
        return mDelegate
    }

    /**
     * Maps each native event name the view dispatches (left) to the JavaScript handler prop it
     * reaches (right), e.g. topEndEvent arrives as onPlayEnd; an event dispatched under a name
     * absent from this map has no registration here.
     */
    override fun getExportedCustomDirectEventTypeConstants(): Map<String, Map<String, String>> {
        return MapBuilder.builder<String, Map<String, String>>().put(
            "topStartEvent",
            MapBuilder.of("registrationName", "onStart")
        )
            .put(
                "topStopEvent",
                MapBuilder.of("registrationName", "onStop")
            )
            .put(
                "topPauseEvent",
                MapBuilder.of("registrationName", "onPause")
            )
            .put(
                "topEndEvent",
                MapBuilder.of("registrationName", "onPlayEnd")
            )
            .put(
                "topProgressEvent",
                MapBuilder.of("registrationName", "onProgress")
            )
            .put(
                "topSeekEvent",
                MapBuilder.of("registrationName", "onSeekCompletion")
            )
            .put(
                "topPrepareEvent",
                MapBuilder.of("registrationName", "onPrepare")
            )
            .put(
                "topBufferingEvent",
                MapBuilder.of("registrationName", "onBufferingChanged")
            )
            .put(
                "topDeviceVolumeChangedEvent",
                MapBuilder.of("registrationName", "onDeviceVolumeChanged")
            )
            .put(
                "topErrorEvent",
                MapBuilder.of("registrationName", "onPlayError")
            )
            .build()
    }

    override fun createViewInstance(context: ThemedReactContext): MediaPlayerView {
        return MediaPlayerView(context).apply {
            RLog.info(TAG, "createViewInstance player: $this")
        }
    }

    override fun destroy(player: MediaPlayerView) {
        RLog.info(TAG, "destroy")
        player.destroy()
    }

    /**
     * Runs when React unmounts the view; releasing the player here as well as in the destroy
     * command means an unmounted view is released even if JavaScript never sent destroy.
     */
    override fun onDropViewInstance(view: MediaPlayerView) {
        super.onDropViewInstance(view)
        view.destroy()
        RLog.info(TAG, "onDropViewInstance $view")
    }

    override fun pause(player: MediaPlayerView) {
        RLog.info(TAG, "pause")
        player.pause()
    }

    override fun play(player: MediaPlayerView) {
        RLog.info(TAG, "play")
        player.play()
    }

    /**
     * Calls the base class first, then lets the delegate match commandId against the declared
     * commands (play, pause, seekTo and the rest) and pass args to them.
     */
    override fun receiveCommand(root: MediaPlayerView, commandId: String?, args: ReadableArray?) {
        super.receiveCommand(root, commandId, args)
        mDelegate.receiveCommand(root, commandId, args)
    }

    override fun setScaleMode(player: MediaPlayerView, mode: String) {
        RLog.info(TAG, "scaleMode: $mode")
        player.setVideoScalingMode(mode)
    }

    /**
     * postion is truncated toward zero before reaching the view, so 12.9 seeks to 12.
     */
    override fun seekTo(player: MediaPlayerView, postion: Double) {
        RLog.info(TAG, "seekTo: $postion")
        player.seekTo(postion.toInt())
    }

    override fun sendBubblingEvent(player: MediaPlayerView, info: String) {
        RLog.info(TAG, "sendBubblingEvent info: $info")
        player.setBubblingEventInfo(info)
    }

    @ReactProp(name = "autoPlay")
    override fun setAutoPlay(player: MediaPlayerView, auto: Boolean) {
        RLog.info(TAG, "setAutoPlay auto: $auto")
        player.setAutoPlay(auto)
    }

    /**
     * The prop is multiplied by 1000 and applied only when the product exceeds 100: 0.5 gives 500,
     * while 0.1 gives exactly 100 and is dropped, leaving the view's previous frequency in place.
     */
    @ReactProp(name = "callbackFrequency")
    override fun setCallbackFrequency(player: MediaPlayerView, value: Double) {
        RLog.info(TAG, "setCallbackFrequency value: $value")
        if (value * 1000 > 100) {
            player.setCallbackFrequency(value * 1000)
        }
    }

    @ReactProp(name = "retryCount")
    override fun setRetryCount(player: MediaPlayerView, count: Int) {
        // The retry count is accepted but not applied to the player.
    }

    override fun setExtendInfo(player: MediaPlayerView, value: String) {
        player.setExtendsInfo(value)
    }

    @ReactProp(name = "loop")
    override fun setLoop(player: MediaPlayerView, loop: Boolean) {
        RLog.info(TAG, "setLoop: $loop")
        player.setLoop(loop = loop)
    }

    @ReactProp(name = "mutex")
    override fun setMutex(player: MediaPlayerView, value: Boolean) {
        RLog.info(TAG, "setMutex value: $value")
        player.setMutex(value)
    }

    override fun setPlayerVolume(player: MediaPlayerView, volume: Double) {
        RLog.info(TAG, "setPlayerVolume: $volume")
        player.setVolume(volume)
    }

    /**
     * A null type is ignored, so the view keeps whatever type it already had.
     */
    @ReactProp(name = "type")
    override fun setType(player: MediaPlayerView,type: String?) {
        RLog.info(TAG, "setType: $type")
        type?.let {
            player.setType(it)
        }
    }
    /**
     * Null input returns without touching the view; otherwise the trimmed string is resolved by
     * uriTransform, and an empty result is logged as an error and also leaves the view's current
     * uri unchanged.
     */
    @ReactProp(name = "uri")
    override fun setUri(player: MediaPlayerView, uri: String?) {
        RLog.info(TAG, "setUri: $uri")
        val path = uri?.trim() ?: return

        val newUri = uriTransform.resolvePath(path)
        if (newUri.isEmpty()) {
            RLog.error(TAG, "play media with unknown uri!")
            return
        }

        player.setUri(newUri)
    }

    /**
     * Null mode returns early through the elvis operator; setScaleMode feeds the same view method
     * from a command.
     */
    @ReactProp(name = "videoScalingMode")
    override fun setVideoScalingMode(player: MediaPlayerView, mode: String?) {
        RLog.info(TAG, "setVideoScalingMode: $mode")
        player.setVideoScalingMode(mode ?: return)
    }

    @ReactProp(name = "volume")
    override fun setVolume(player: MediaPlayerView, volume: Double) {
        RLog.info(TAG, "setVolume: $volume")
        player.setVolume(volume)
    }
}
