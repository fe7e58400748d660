/*
 * Forwards the MediaPlayer playback-finished callback to
 * LightCheckUpdatePopupFragment.onVideoCompletion, passing the same player through.
 */
package tv.athena.live.beauty.ui.light;

import android.media.MediaPlayer;

public final class LightPlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    
    @Override
    public final void onCompletion(MediaPlayer mp) {
        LightCheckUpdatePopupFragment.onVideoCompletion(mp);
    }
}
