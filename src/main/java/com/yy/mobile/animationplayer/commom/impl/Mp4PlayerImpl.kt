/*
 * Implements ICommonPlayer with fixed answers: it accepts no path, never reports playing, and its
 * onPlay returns false without calling any callback.
 */
package com.yy.mobile.animationplayer.commom.impl

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.yy.mobile.animationplayer.commom.DynamicKeyInfo
import com.yy.mobile.animationplayer.commom.ICommonPlayer
import com.yy.mobile.animationplayer.commom.PlayPath

class Mp4PlayerImpl(private val context: Context) : ICommonPlayer {
    override fun canPlay(path: PlayPath): Boolean =false

    override suspend fun onPlay(
        path: String,
        extend: Map<String, String>?,
        keyInfo: List<DynamicKeyInfo>?,
        onPrepare: ((View) -> Any)?,
        onStarted: (() -> Unit)?,
        onFinished: (() -> Unit)?
    ) :Boolean? = false

    override fun isPlaying(): Boolean=false

    /**
     * Does nothing, as do the inherited onAttach, onDetach, onRelease and setClear defaults.
     */
    override fun onStop() {}

    companion object {
        const val TAG = "Mp4PlayerImpl"
    }
}
