package app.splash.callback;

import com.yy.dorlania.splash.SplashActivity;

/**
 * Runs one of two {@link SplashActivity} actions, chosen by the action index.
 */
public final class SplashRunnable implements Runnable {

  public final int action;

  public final SplashActivity activity;

  /**
   * The action is fixed per instance, so each runnable always takes one path.
   */
  public SplashRunnable(SplashActivity activity, int action) {

    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void run() {
    switch (action) {
      case 0:
        SplashActivity.onAgreeClick(activity);
        return;
      // Every nonzero action, not just 1, runs the disagree path.
      default:
        SplashActivity.onDisagreeClick(activity);
        return;
    }
  }
}
