package app.splash.callback;

import com.yy.dorlania.splash.SplashActivity;

import io.reactivex.functions.Consumer;

/**
 * Forwards a result to {@link SplashActivity}: action 0 handles a Boolean,
 * any other action handles a Throwable.
 */
public final class SplashConsumer implements Consumer {

  /**
   * Selects the handler; any nonzero value behaves like 1.
   */
  public final int action;

  public final SplashActivity activity;

  public SplashConsumer(SplashActivity activity, int action) {

    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void accept(Object arg) {
    switch (action) {
      case 0:
        SplashActivity.onPreloadSuccess(activity, (Boolean) arg);
        return;
      // Every nonzero action lands here, and arg must then be a Throwable or the cast fails.
      default:
        SplashActivity.onPreloadError(activity, (Throwable) arg);
        return;
    }
  }
}
