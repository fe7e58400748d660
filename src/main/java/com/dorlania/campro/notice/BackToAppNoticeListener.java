package com.dorlania.campro.notice;

import com.yy.mobile.foreground.IAppForeBackground;

/**
 * Notifies {@link YYCamproPreviewNotice} when the user returns to the app.
 */
public final class BackToAppNoticeListener implements IAppForeBackground.BackToAppListener {
  @Override
  public final void onBackToApp() {
    // The class holds no state, so one instance can serve every registration.
    YYCamproPreviewNotice.onAppForeground();
  }
}
