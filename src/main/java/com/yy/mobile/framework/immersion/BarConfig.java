/*
 * Measures the activity's system bars once, in the constructor, and exposes the results through
 * getters. These cover status, action and navigation bar sizes in pixels, whether a navigation bar
 * is present, and whether the smallest screen side is at least 600 dp. Navigation bar sizes are
 * read only when the real display is larger than the app's display area. Bar sizes come from
 * framework dimension resources, rescaled when the app and system densities differ.
 */
package com.yy.mobile.framework.immersion;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;

public class BarConfig {
    private static final String STATUS_BAR_HEIGHT_RES = "status_bar_height";
    private static final String NAVIGATION_BAR_HEIGHT_RES = "navigation_bar_height";
    private static final String NAVIGATION_BAR_HEIGHT_LANDSCAPE_RES = "navigation_bar_height_landscape";
    private static final String NAVIGATION_BAR_WIDTH_RES = "navigation_bar_width";

    private final int statusBarHeight;
    private final int actionBarHeight;
    private final boolean hasNavigationBar;
    private final int navigationBarHeight;
    private final int navigationBarWidth;
    private final boolean portrait;
    private final float smallestWidthDp;

    public BarConfig(Activity activity) {
        Resources res = activity.getResources();
        portrait = res.getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        // portrait is assigned first because readNavigationBarHeight reads it to choose the
        // portrait or landscape resource.
        smallestWidthDp = computeSmallestWidthDp(activity);
        statusBarHeight = getSystemDimension(activity, STATUS_BAR_HEIGHT_RES);
        actionBarHeight = readActionBarSize(activity);
        navigationBarHeight = readNavigationBarHeight(activity);
        navigationBarWidth = readNavigationBarWidth(activity);
        // This is derived from the height alone, so a bar that is present but has a missing or
        // zero height resource reports false.
        hasNavigationBar = (navigationBarHeight > 0);
    }

    @TargetApi(14)
    private int readActionBarSize(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
        // An unresolved or zero attribute gives 0 instead of converting an empty value.
        return typedValue.data != 0
                ? TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics())
                : 0;
    }

    /**
     * Returns 0 when the framework has no dimen with this name. If the app's resources give a
     * larger pixel size than the system's, the app value is scaled by systemDensity/appDensity and
     * rounded half away from zero. For example, 72 px at app density 3.0 with system density 2.625
     * gives 63.
     */
    private int getSystemDimension(Context context, String px) {
        int result = 0;
        try {
            int resourceId = Resources.getSystem().getIdentifier(px, "dimen", "android");
            if (resourceId > 0) {
                int appHeight = context.getResources().getDimensionPixelSize(resourceId);

                int statusBarHeight = Resources.getSystem().getDimensionPixelSize(resourceId);

                if(statusBarHeight >= appHeight) {
                    return statusBarHeight;
                }else {
                    // 按系统与应用的密度比例换算出尺寸
                    float appDensity = context.getResources().getDisplayMetrics().density;
                    float systemDensity = Resources.getSystem().getDisplayMetrics().density;
                    float scale = (float)(appHeight * systemDensity / appDensity);
                    result = (int) (scale >= 0 ? scale + 0.5f : scale - 0.5f);
                }

            }
        } catch (Resources.NotFoundException e) {
        }
        return result;
    }

    @TargetApi(14)
    private int readNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        // The cast requires an Activity; the constructor, the only caller, passes one.
        Activity buildActivity = (Activity) context;
        if (checkNavigationBarPresence(buildActivity)) {
            return getSystemDimension(context,
                    portrait ? NAVIGATION_BAR_HEIGHT_RES : NAVIGATION_BAR_HEIGHT_LANDSCAPE_RES);
        }
        return 0;
    }

    @TargetApi(14)
    private int readNavigationBarWidth(Context context) {
        Resources res = context.getResources();
        Activity buildActivity = (Activity) context;
        if (checkNavigationBarPresence(buildActivity)) {
            // One width resource is used regardless of orientation.
            return getSystemDimension(context, NAVIGATION_BAR_WIDTH_RES);
        }
        return 0;
    }

    @SuppressLint("NewApi")
    private float computeSmallestWidthDp(Activity buildActivity) {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = buildActivity.getWindowManager().getDefaultDisplay();
        display.getRealMetrics(dm);
        // Real metrics are used so system bars do not shrink the result: 1080x2340 px at density
        // 2.625 gives 411.4 dp, below the 600 dp tablet threshold.
        float widthDp = dm.widthPixels / dm.density;
        float heightDp = dm.heightPixels / dm.density;
        return Math.min(widthDp, heightDp);
    }

    @TargetApi(14)
    private static boolean checkNavigationBarPresence(Activity activity) {
        boolean result = false;
        // getRealMetrics covers the whole display, while getMetrics reports the app's display
        // area. Any difference in either dimension counts as a navigation bar, such as a real
        // height of 2340 against 2214.
        Display d = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        result = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;

        return result;
    }

    public int getActionBarHeight() {
        return actionBarHeight;
    }

    public int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    public int getNavigationBarWidth() {
        return navigationBarWidth;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public boolean hasNavigationBar() {
        return hasNavigationBar;
    }

    public boolean isTablet() {
        return smallestWidthDp >= 600;
    }
}
