/*
 * Picks the IPlayer implementation from MPlayerSetting.enabled, read again on every call, and
 * returns it already set up. createPlayer calls create() on the new player, while
 * createPlayerWithParameters calls initialize with the caller's parameters instead.
 */
package com.yy.mobile.mediaplayer

import android.content.Context
import com.yy.mobile.mediaplayer.media3.MediaPlayer3
import com.yy.mobile.mediaplayer.mp.MediaPlayerWrapper
import com.yy.mobile.mediaplayer.player.IPlayer

object MediaPlayerFactory {
    fun createPlayer(context: Context): IPlayer = when {
        MPlayerSetting.enabled -> MediaPlayer3(context).apply {
            create()
        }
        else -> MediaPlayerWrapper(context).apply {
            create()
        }
    }

    fun createPlayerWithParameters(context: Context, parameters: IPlayer.Parameters): IPlayer =
        when {
            MPlayerSetting.enabled -> MediaPlayer3(context).apply {
                initialize(parameters)
            }
            else -> MediaPlayerWrapper(context).apply {
                initialize(parameters)
            }
        }
}
