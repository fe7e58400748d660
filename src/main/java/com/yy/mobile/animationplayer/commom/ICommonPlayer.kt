/*
 * Defines a contract for an animation player that a host attaches to a parent ViewGroup, asks
 * canPlay about a PlayPath, then awaits onPlay. Most members default to no-ops or false, so an
 * implementer must supply only onPlay, onStop, canPlay and isPlaying.
 */
package com.yy.mobile.animationplayer.commom

import android.view.View
import android.view.ViewGroup

interface ICommonPlayer {
    fun setClear(isClear: Boolean) {}
    fun onRelease() {}
    fun onAttach(
        parent: ViewGroup,
        hardDecodeOutputToBuffer: Boolean? = null,
        samplerFilter: Int? = null
    ) {
    }

    fun onDetach(parent: ViewGroup) {

    }

    /**
     * The nullable Boolean result lets an implementation report success, failure or no answer.
     */
    suspend fun onPlay(
        path: String,
        extend: Map<String, String>? = null,
        keyInfo: List<DynamicKeyInfo>? = null,
        onPrepare: ((mvView: View) -> Any)? = null,
        onStarted: (() -> Unit)? = null,
        onFinished: (() -> Unit)? = null
    ) : Boolean?

    fun onStop()

    fun isReady(): Boolean = false


    fun canPlay(path: PlayPath): Boolean

    /**
     * By default the path is returned unchanged.
     */
    fun resolvePath(path: String): String {
        return path
    }

    fun isPlaying(): Boolean
}
