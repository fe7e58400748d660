/*
 * Exposes YYAnimationPlayer to React Native as the native component "RTNAnimationPlayer". Props
 * from JavaScript are mostly turned into string entries through the player's setParam; a few use
 * dedicated setters instead. After each batch of prop updates, onAfterUpdateTransaction calls
 * checkState, so the player acts on the combined props rather than on each one alone. The commands
 * "play", "stop" and "playWithParams" arrive through receiveCommand, which routes them and logs
 * any throwable. The player reports back through the bubbling events onStart, onFinished and
 * onError, which are registered here.
 */
package com.yy.mobile.animationplayer.manager

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.viewmanagers.RTNAnimationPlayerManagerDelegate
import com.facebook.react.viewmanagers.RTNAnimationPlayerManagerInterface
import com.yy.mobile.animationplayer.commom.DynamicKeyInfo
import com.yy.mobile.animationplayer.commom.mp4.ScaleMode
import com.yy.mobile.reactnative.utils.RLog

/**
 * mp4SampleFilter is passed unchanged into every player created by createViewInstance, and it
 * defaults to null.
 */
class YYAnimationPlayerManager(
    private val context: ReactApplicationContext,
    private val mp4SampleFilter: Int? = null
) : SimpleViewManager<YYAnimationPlayer>(), RTNAnimationPlayerManagerInterface<YYAnimationPlayer> {
    companion object {
        const val REACT_CLASS = "RTNAnimationPlayer"

        private const val COMMAND_PLAY = "play"
        private const val COMMAND_PLAY_WITH_PARAMS = "playWithParams"
        private const val COMMAND_STOP = "stop"

        private const val TAG = "YYAnimationPlayerManager"
    }

    /**
     * The generated delegate holds a reference to this manager and routes prop updates and
     * commands to the interface methods below; getDelegate hands it to React Native.
     */
    private val mDelegate: RTNAnimationPlayerManagerDelegate<YYAnimationPlayer, YYAnimationPlayerManager>
    init {
        mDelegate = RTNAnimationPlayerManagerDelegate<YYAnimationPlayer, YYAnimationPlayerManager>(this)
    }

    override fun getDelegate(): ViewManagerDelegate<YYAnimationPlayer> {
        return mDelegate
    }

    /**
     * Each event is registered as bubbling under its own name, so the name passed to sendEvent,
     * for example "onError" in playWithParams, must match one of these keys.
     */
    override fun getExportedCustomBubblingEventTypeConstants(): MutableMap<String, Any> {
        return mutableMapOf(
            "onStart" to MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onStart")),
            "onFinished" to MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onFinished")),
            "onError" to MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onError"))
        )
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    override fun createViewInstance(context: ThemedReactContext): YYAnimationPlayer {
        return YYAnimationPlayer(context, mp4SampleFilter)
    }

    /**
     * This runs once after every prop in an update batch has been applied, so checkState sees the
     * complete set of values.
     */
    override fun onAfterUpdateTransaction(view: YYAnimationPlayer) {
        super.onAfterUpdateTransaction(view)
        view.checkState()
    }

    /**
     * If JavaScript never sets autoPlay, the player receives true.
     */
    @ReactProp(defaultBoolean = true, name = "autoPlay")
    override fun setAutoPlay(player: YYAnimationPlayer, autoPlay: Boolean) {
        player.setAutoPlay(autoPlay)
    }

    @ReactProp(name = "clearAfterDetach")
    override fun setClearAfterDetach(player: YYAnimationPlayer, clear: Boolean) {
        // The mapping is inverted: true stores "0" and false stores "1". setClearsAfterStop below
        // follows the same convention.
        val needParam = if (clear) "0" else "1"
        player.setParam("clearAfterDetach", needParam)
    }

    @ReactProp(name = "clearsAfterStop")
    override fun setClearsAfterStop(view: YYAnimationPlayer, value: Boolean) {
        if (value) {
            view.setParam("clearsAfterStop", "0")
        } else {
            view.setParam("clearsAfterStop", "1")
        }
    }

    @ReactProp(name = "dynamicKeysInfo")
    override fun setDynamicKeysInfo(player: YYAnimationPlayer, array: ReadableArray?) {
        // A null array returns without touching the player. Each entry is passed to
        // addDynamicKeyInfo in order, and nothing here clears entries added by earlier calls.
        if (array == null) return

        RLog.info(TAG, "setDynamicKeysInfo $array")
        var index = 0
        val keyCount = array.size()
        while (index < keyCount) {
            val keyMap = array.getMap(index)
            val keyInfo = transferMapToDynamicKeyInfo(keyMap)
            player.addDynamicKeyInfo(keyInfo)

            index++
        }
    }

    @ReactProp(name = "loopCount")
    override fun setLoopCount(player: YYAnimationPlayer, count: Int) {
        player.setParam("loopCount", count.toString())
    }

    @ReactProp(name = "mp4WithAlpha")
    override fun setMp4WithAlpha(player: YYAnimationPlayer, alpha: Boolean) {
        player.setParam("mp4WithAlpha", alpha.toString())
    }

    @ReactProp(name = "scaleMode")
    override fun setScaleMode(view: YYAnimationPlayer, value: Int) {
        RLog.info(TAG, "setScaleType $value")
        // Values 0 and 1 both give ASPECT_FIT, 2 gives ASPECT_FIT_XY and 3 gives CLIP_TO_BOUNDS.
        // Any other value keeps the ASPECT_FIT default. The stored param is the enum ordinal, so
        // its meaning depends on ScaleMode's declaration order.
        var scaleMode = ScaleMode.ASPECT_FIT
        when (value) {
            0 -> {
                scaleMode = ScaleMode.ASPECT_FIT
            }
            1 -> {
                scaleMode = ScaleMode.ASPECT_FIT
            }
            2 -> {
                scaleMode = ScaleMode.ASPECT_FIT_XY
            }
            3 -> {
                scaleMode = ScaleMode.CLIP_TO_BOUNDS
            }
        }
        view.setParam("scaleMode", scaleMode.ordinal.toString())
    }

    @ReactProp(name = "src")
    override fun setSrc(player: YYAnimationPlayer, value: ReadableMap?) {
        RLog.info(TAG, "setSource $value")
        // url and needUnZip are applied independently, and a missing key is skipped. A throwable,
        // such as a wrong value type, is only logged, and setSource may already have run before
        // setNeedUnZip fails.
        try {
            if (value != null) {
                if (value.hasKey("url")) {
                    player.setSource(value.getString("url"))
                }
                if (value.hasKey("needUnZip")) {
                    player.setNeedUnZip(value.getBoolean("needUnZip"))
                }
            }
        } catch (e: Throwable) {
            RLog.logThrowable(TAG, "setSource error", e)
        }
    }

    @ReactProp(name = "useCache")
    override fun setUseCache(player: YYAnimationPlayer, useCache: Boolean) {
        // When useCache is false, the key is removed instead of being stored as "false".
        if (useCache) {
            player.setParam("useCache", "true")
        } else {
            player.removeParam("useCache")
        }
    }

    @ReactProp(name = "forceNewPlayer")
    override fun setForceNewPlayer(player: YYAnimationPlayer?, forceNewPlayer: Boolean) {
        RLog.info(TAG, "setForceNewPlayer = $forceNewPlayer")
        if (player == null) return
        try {
            // The flag is stored as "1" or "0".
            player.setParam("forceNewPlayer", if (forceNewPlayer == true) "1" else "0")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @ReactProp(name = "videoFps")
    override fun setVideoFps(player: YYAnimationPlayer?, videoFps: Int) {
        RLog.info(TAG, "setVideoFps = $videoFps")
        if (player == null) return
        try {
            player.setParam("videoFps", videoFps.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @ReactProp(name = "videoMode")
    override fun setVideoMode(player: YYAnimationPlayer?, videoMode: Int) {
        RLog.info(TAG, "setVideoMode, $videoMode")
        if (player == null) return
        try {
            player.setParam("videoMode", videoMode.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * play takes no arguments and restarts whatever source the player already holds through
     * playCurrent. A null view is ignored.
     */
    override fun play(view: YYAnimationPlayer?) {
        RLog.info(TAG, "receive play")
        if (view == null) {
            return
        }

        view.playCurrent()

    }

    /**
     * 按参数播放
     * params: [0] url, [1] needUnZip, [2] 扩展字段, [3] 动态插入元素列表
     */
    private fun playWithParams(player: YYAnimationPlayer, params: ReadableArray?) {
        // Four positional arguments are required. With fewer, or with null, the player emits
        // onError carrying an errorMsg and nothing is played.
        if (params == null || params!!.size() < 4) {
            val errorEventData = Arguments.createMap().apply {
                putString("errorMsg", "参数异常，需要url，needUnZip, 扩展字段，动态插入元素列表三个参数")
            }

            player.sendEvent("onError", errorEventData)
            return
        }

        // A null url makes this assertion throw. receiveCommand catches and logs the throwable,
        // and no onError is sent in that case.
        val url = params.getString(0)!!
        val needUnZip = params.getBoolean(1)
        val extensionFields = mutableMapOf<String, String>()
        // The optional extension map is flattened into strings, so any non-string value is stored
        // as its toString text.
        if (params.isNull(2) == false) {
            val fieldMaps = params.getMap(2)
            val fieldKeySets = fieldMaps.toHashMap().entries
            fieldKeySets.forEach { keyItem ->
                extensionFields[keyItem.key] = keyItem.value.toString()
            }
        }
        val dynamicArrays = mutableListOf<DynamicKeyInfo>()
        // The optional dynamic key list is converted entry by entry with the same helper that
        // setDynamicKeysInfo uses.
        if (params.isNull(3)==false) {
            val keysInfo = params.getArray(3)
            var index = 0
            val keyCount = keysInfo.size()
            while (index < keyCount) {
                val keyMap = keysInfo.getMap(index)
                val keyInfo = transferMapToDynamicKeyInfo(keyMap)
                dynamicArrays.add(keyInfo)

                index++
            }
        }

        // Unlike the prop path, these values go straight to play as one call and are not stored
        // through setParam.
        player.play(url, needUnZip, extensionFields, dynamicArrays)
    }

    override fun stop(view: YYAnimationPlayer?) {
        RLog.info(TAG, "receive stop")
        if (view == null) {
            return
        }

        // prepareStop is called before stop on every stop command.
        view.prepareStop()
        view.stop()
    }

    /**
     * Unknown or null command ids fall through without any action. Every throwable raised by a
     * command is logged here, so it never reaches the bridge.
     */
    override fun receiveCommand(root: YYAnimationPlayer, commandId: String?, args: ReadableArray?) {
        RLog.info(TAG, "receiveCommand $commandId, $args")
        try {
            when (commandId) {
                COMMAND_PLAY -> {
                    play(root)
                }
                COMMAND_STOP -> {
                    stop(root)
                }
                COMMAND_PLAY_WITH_PARAMS -> {
                    playWithParams(root, args)
                }
            }
        } catch (e: Throwable) {
            RLog.logThrowable(TAG, "runCommand $commandId error", e)
        }
    }

    /**
     * Missing keys get these defaults: key and value "", type -1, textColor null, textSize 0 and
     * alignMode 0. If a read throws partway, for example a type that is not an int, the fields
     * already set are kept, the rest keep DynamicKeyInfo's initial values, and the object is still
     * returned.
     */
    private fun transferMapToDynamicKeyInfo(keyMap : ReadableMap) : DynamicKeyInfo {
        val keyValue = DynamicKeyInfo()
        try {
            keyValue.key = if(keyMap.hasKey("key")) keyMap.getString("key") ?: "" else ""
            keyValue.type = if(keyMap.hasKey("type")) keyMap.getInt("type") else -1
            keyValue.value = if(keyMap.hasKey("value")) keyMap.getString("value") ?: "" else ""
            keyValue.textColor = if(keyMap.hasKey("textColor")) keyMap.getString("textColor") else null
            keyValue.textSize = if(keyMap.hasKey("textSize")) keyMap.getInt("textSize") else 0
            keyValue.alignMode = if(keyMap.hasKey("alignMode")) keyMap.getInt("alignMode") else 0
        } catch (ignore : Throwable) { }

        return keyValue
    }

}
