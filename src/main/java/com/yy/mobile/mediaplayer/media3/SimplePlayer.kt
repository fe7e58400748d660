/*
 * A minimal player whose state is fixed: only the play/pause command, playWhenReady true, item
 * index 0 and position 0.
 */
package com.yy.mobile.mediaplayer.media3

import android.os.Looper
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer

class SimplePlayer(looper: Looper): SimpleBasePlayer(looper) {

    /**
     * Builds a new State on each call with the same values, so nothing done to the player changes
     * what it reports.
     */
    override fun getState(): State {
        return State.Builder()
            .setAvailableCommands(
                Player.Commands.Builder()
                    .addAll(Player.COMMAND_PLAY_PAUSE)
                    .build()
            )
            .setPlayWhenReady(
                /* playWhenReady= */ true, Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
            .setCurrentMediaItemIndex(0)
            .setContentPositionMs(0)
            .build()
    }
}
