/*
 * with() only records the activity, and the builder calls only set fields, so nothing touches the
 * window until init(). init() merges its flags into the decor view's current system UI flags
 * instead of replacing them. After destroy(), init() does nothing because the activity is gone.
 */
package com.yy.torlenor.widget.immer;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The sign-in screens' status bar helper: lays the page under a transparent status bar and picks
 * light or dark status bar icons. init() applies the choices, destroy() lets go of the activity.
 */
public class ImmersionBar {
    /**
     * Nulled by destroy(), which turns any later init() into a no-op.
     */
    private Activity activity;
    private boolean darkFont;
    private boolean transparent;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar statusBarDarkFont(boolean darkFont) {
        this.darkFont = darkFont;
        return this;
    }

    public ImmersionBar transparentStatusBar() {
        this.transparent = true;
        return this;
    }

    public ImmersionBar init() {
        if (activity == null) {
            return this;
        }
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        // Starting from the current flags keeps flags set elsewhere. LAYOUT_STABLE keeps the
        // layout insets steady when bars show or hide.
        int flags = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (transparent) {
            // setStatusBarColor only takes effect when the window draws the system bar backgrounds
            // and is not translucent, so both flags are changed first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // Content now extends under the status bar, so the page must pad its own top.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (darkFont) {
            // The light status bar flag gives dark icons for light backgrounds. It takes effect
            // from API 23.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // Cleared explicitly, so dark icons left by an earlier init() on this window are
            // undone.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        return this;
    }

    public void destroy() {
        activity = null;
    }
}
