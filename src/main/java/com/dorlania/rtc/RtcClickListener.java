/*
 * Lets one listener class serve two clickable views in RtcVideoActivity. The id picks a static
 * handler, which gets the stored activity and the clicked view.
 */
package com.dorlania.rtc;

import android.view.View;

/**
 * Click listener that forwards to a {@link RtcVideoActivity} handler selected by id.
 */
public final class RtcClickListener implements View.OnClickListener {
  public final int id;

  public final RtcVideoActivity activity;

  public RtcClickListener(RtcVideoActivity rtcVideoActivity, int id) {
    this.id = id;
    this.activity = rtcVideoActivity;
  }

  @Override
  public final void onClick(View view) {
    switch (this.id) {
      case 0:
        RtcVideoActivity.onMainViewClick(this.activity, view);
        return;
      // Every id except 0 goes to the side-view handler, so only 0 selects the main view.
      default:
        RtcVideoActivity.onSideViewClick(this.activity, view);
        return;
    }
  }
}
