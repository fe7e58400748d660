package com.yy.mobile.framework.immersion;

import android.app.Activity;
import android.view.View;

/**
 * Whether the navigation bar shows, and hiding it (sticky: a swipe brings it back for a while).
 */
public final class NavBarUtils {

    private NavBarUtils() {
    }

    public static boolean isNavigationBarShown(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        if ((decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
            return false;
        }
        return new BarConfig(activity).hasNavigationBar();
    }

    public static void hideNavigationBar(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
