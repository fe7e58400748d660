/*
 * Keeps one builder per activity and writes its settings to the window in one step. with() returns
 * the cached bar from a weak map, or creates one and registers a callback that calls destroy()
 * when that activity goes away. The setters only record values in BarParams, resolving colour
 * resources at once, and nothing reaches the window until init(). init() sets window flags and
 * colours, replaces the decor view's system UI flags, pads the content view for the status bar and
 * can attach a KeyboardPatch.
 */
package com.yy.mobile.framework.immersion;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.annotation.FloatRange;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.yy.mobile.framework.simple.SimpleActivityLifecycleCallbacks;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Immersive status and navigation bars for an activity: a builder over {@link BarParams}; {@link #init()} applies
 * colours, dark font, hidden bars and the content padding to the window.
 */
public class ImmersionBar {

    /**
     * Keys are held weakly and entries are removed by destroy(); every access synchronizes on the
     * map itself.
     */
    private static final Map<Activity, ImmersionBar> BARS = new WeakHashMap<>();

    private final Activity activity;
    private final Window window;
    private final BarParams barParams;
    /**
     * Colour resource for the strip above the content; 0 leaves the content background unchanged.
     */
    private int contentColorRes;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
        this.window = activity.getWindow();
        this.barParams = new BarParams();
    }

    /** One bar per activity: a second call gives the same builder. */
    public static ImmersionBar with(Activity activity) {
        synchronized (BARS) {
            ImmersionBar bar = BARS.get(activity);
            if (bar == null) {
                bar = new ImmersionBar(activity);
                BARS.put(activity, bar);
                // Runs only when the bar is first created, so each activity gets one destroy
                // callback.
                releaseOnDestroy(bar);
            }
            return bar;
        }
    }

    /** Drops the bar of an activity once the activity is destroyed. */
    private static void releaseOnDestroy(final ImmersionBar bar) {
        final Application app = bar.activity.getApplication();
        app.registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == bar.activity) {
                    // Unregistered first so the callback does not stay on the application after
                    // its activity is gone.
                    app.unregisterActivityLifecycleCallbacks(this);
                    bar.destroy();
                }
            }
        });
    }

    /** Bars can be laid over (status bar colour and light/dark font) from Android 6 on. */
    public static boolean isSupportImmersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public ImmersionBar transparentStatusBar() {
        // Combined with an alpha, init() turns this into a partly black bar: alpha 0.3 blends to
        // an ARGB alpha of 76.
        barParams.statusBarColor = Color.TRANSPARENT;
        return this;
    }

    public ImmersionBar statusBarColor(@ColorRes int colorRes) {
        barParams.statusBarColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public ImmersionBar statusBarAlpha(@FloatRange(from = 0, to = 1.0) float alpha) {
        barParams.statusBarAlpha = alpha;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean darkFont) {
        barParams.darkFont = darkFont;
        return this;
    }

    public ImmersionBar navigationBarColor(@ColorRes int colorRes) {
        barParams.navigationBarColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public ImmersionBar navigationBarAlpha(@FloatRange(from = 0, to = 1.0) float alpha) {
        barParams.navigationBarAlpha = alpha;
        return this;
    }

    public ImmersionBar hideNavigationBar(boolean hide) {
        // Only one hide mode is stored, so this overrides any other mode on the params; false
        // shows both bars on the next init().
        barParams.hideBarMode = hide ? BarHide.FLAG_HIDE_NAVIGATION_BAR : BarHide.FLAG_SHOW_BAR;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        barParams.fitsWindows = fits;
        return this;
    }

    /** Fits the content below the status bar and paints the strip it leaves in the given colour. */
    public ImmersionBar fitsSystemWindows(boolean fits, @ColorRes int contentColorRes) {
        barParams.fitsWindows = fits;
        this.contentColorRes = contentColorRes;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        barParams.keyboardMode = enable;
        return this;
    }

    /**
     * The live params object; edits made through it take effect on the next init().
     */
    public BarParams getBarParams() {
        return barParams;
    }

    public void init() {
        if (!barParams.barEnabled) {
            return;
        }
        // Translucent flags would override the colours set below, and the window paints bar
        // colours only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // alpha blends each bar's colour towards black: 0 keeps the colour, 1 gives black
        window.setStatusBarColor(ColorUtils.blendARGB(barParams.statusBarColor, Color.BLACK, barParams.statusBarAlpha));
        // Same blend for the navigation bar: white with alpha 0.5 gives 0xFF7F7F7F.
        window.setNavigationBarColor(ColorUtils.blendARGB(barParams.navigationBarColor, Color.BLACK,
                barParams.navigationBarAlpha));

        // Lets the content lay out under the status bar, which is why the content view is padded
        // further down.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (barParams.darkFont && isSupportImmersion()) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        switch (barParams.hideBarMode) {
            case FLAG_HIDE_STATUS_BAR:
                flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                break;
            case FLAG_HIDE_NAVIGATION_BAR:
                flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                break;
            case FLAG_HIDE_BAR:
                flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                break;
            // FLAG_SHOW_BAR adds no hide flags, so both bars show once the flags are replaced
            // below.
            default:
                break;
        }
        // Replaces every system UI flag on the decor view, so flags set elsewhere, such as by
        // NavBarUtils.hideNavigationBar, are cleared by each init().
        window.getDecorView().setSystemUiVisibility(flags);

        ViewGroup content = window.getDecorView().findViewById(android.R.id.content);
        if (content != null) {
            int top = barParams.fitsWindows ? new BarConfig(activity).getStatusBarHeight() : 0;
            // Overwrites all four paddings each time; without fitsWindows the top padding goes
            // back to 0.
            content.setPadding(0, top, 0, 0);
            if (barParams.fitsWindows && contentColorRes != 0) {
                content.setBackgroundColor(ContextCompat.getColor(activity, contentColorRes));
            }
        }
        // The null check stops repeated init() calls from adding a second layout listener; turning
        // keyboardMode off later leaves the patch in place until destroy().
        if (barParams.keyboardMode && barParams.keyboardPatch == null) {
            barParams.keyboardPatch = new KeyboardPatch(activity, barParams.keyboardListener);
            barParams.keyboardPatch.enable();
        }
    }

    public void destroy() {
        // disable() also restores the content view's original bottom padding.
        if (barParams.keyboardPatch != null) {
            barParams.keyboardPatch.disable();
            barParams.keyboardPatch = null;
        }
        synchronized (BARS) {
            // A later with() for this activity builds a new bar with default params.
            BARS.remove(activity);
        }
    }
}
