/*
 * Lets one Observer class serve LiveData callbacks in two activities. The id picks a static
 * handler, and the stored activity and the emitted value are cast to the types that handler needs.
 */
package com.dorlania.rtc;

import androidx.lifecycle.Observer;

import com.duowan.basesdk.live.LiveStatus;
import com.yy.dorlania.MainActivity;
import com.yy.luoxi.framework.app.BaseAppCompatActivity;

/**
 * Observer that forwards changes to an activity handler selected by id.
 */
public final class RtcLiveStatusObserver implements Observer {
  public final int id;

  /**
   * Typed as the common base so that RtcVideoActivity and MainActivity can both use this class.
   * Ids 0 and 1 need an RtcVideoActivity, and every other id needs a MainActivity.
   */
  public final BaseAppCompatActivity activity;

  public RtcLiveStatusObserver(BaseAppCompatActivity baseAppCompatActivity, int id) {
    this.id = id;
    this.activity = baseAppCompatActivity;
  }

  @Override
  public final void onChanged(Object obj) {
    switch (this.id) {
      case 0:
        RtcVideoActivity.onLiveStatusChanged((RtcVideoActivity) this.activity, (LiveStatus) obj);
        return;
      case 1:
        RtcVideoActivity.onLiveStatusRefreshed((RtcVideoActivity) this.activity, (LiveStatus) obj);
        return;
      // Any id other than 0 or 1 lands here, and the value must be a Boolean, or the cast throws.
      default:
        MainActivity.onPluginDownloaded((MainActivity) this.activity, (Boolean) obj);
        return;
    }
  }
}
