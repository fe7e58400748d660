package com.yy.mobile.mediaplayer

/**
 * Read on every factory call, so a change affects only players created afterwards.
 */
object MPlayerSetting {
    // When true, MediaPlayerFactory builds MediaPlayer3 instead of MediaPlayerWrapper
    var enabled = false
}
