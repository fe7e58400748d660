/*
 * Passes MediaPlayer error callbacks to LightCheckUpdatePopupFragment.onVideoError and returns its
 * result unchanged. A false result makes MediaPlayer go on to call its completion listener.
 */
package tv.athena.live.beauty.ui.light;

import android.media.MediaPlayer;

public final class LightPlayerErrorListener implements MediaPlayer.OnErrorListener {
    
    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        return LightCheckUpdatePopupFragment.onVideoError(mp, what, extra);
    }
}
