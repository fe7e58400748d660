/*
 * Base MVP activity that sets up the system bars on creation and stops exceptions from onStart and
 * onPostResume from propagating. When ImmersionBar reports support, onCreate lets a subclass take
 * over through handleStatusBar or applies a fixed color setup for the current orientation, then
 * clears the content overlay. Exceptions from the superclass lifecycle calls are logged and
 * swallowed. For a "No view found for id" message, the missing id is parsed, and the view tree,
 * activity and fragment manager are logged. onDestroy releases immersionBar if a subclass assigned
 * it.
 */
package com.yy.mobile.framework.immersion;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.yy.dorlania.R;
import com.yy.mobile.framework.mvp.MvpActivity;
import com.yy.mobile.framework.mvp.MvpPresenter;
import com.yy.mobile.framework.mvp.MvpView;
import com.yy.mobile.util.DiagnosticsUtils;
import com.yy.mobile.util.Reflector;
import com.yy.mobile.util.log.MLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BaseImmersionActivity<P extends MvpPresenter<V>, V extends MvpView> extends MvpActivity<P, V> {

    private final static String TAG = "ImmersionActivity";

    /**
     * Set only after super.onCreate returns, so it is still false while the superclass's onCreate
     * runs.
     */
    protected boolean needHandleStatusBar;

    protected ImmersionBar immersionBar;

    private void clearContentForeground() {
        // The foreground is removed only when the content view is a FrameLayout and the theme
        // defines windowContentOverlay; otherwise nothing changes.
        ViewGroup androidContent = findViewById(android.R.id.content);
        if (androidContent instanceof FrameLayout) {
            TypedValue tv = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.windowContentOverlay, tv, true)) {
                androidContent.setForeground(null);
            }
        }
    }

    /**
     * 关闭DecorView及其子View的自动填充
     */
    private void disableAutofill() {
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            // NO_EXCLUDE_DESCENDANTS excludes the decor view and every descendant from autofill,
            // so no view in the window needs its own setting.
            decorView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }

    private void dumpApkAssets() {
        try {
            AssetManager assetManager = getAssets();
            if (assetManager != null) {
                // getApkAssets is reached by reflection, and any failure, including the method
                // being absent, is caught below and only logged.
                Object[] apkAssets = (Object[]) Reflector.on(assetManager)
                        .method("getApkAssets")
                        .call(assetManager);

                if (apkAssets != null) {
                    for (Object apkAsset : apkAssets) {
                        MLog.logInfo(TAG, "mApkAssets:" + String.valueOf(apkAsset));
                    }
                }
            } else {
                MLog.logDebugMessage(TAG, "AssetManager is null");
            }
        } catch (Throwable e) {
            MLog.logErrorWithThrowable(TAG, "dumpSomething", e);
        }
    }

    /**
     * Walks from clazz up the superclass chain and stops before Object, so subclass fields come
     * before inherited ones. Synthetic fields are skipped, and a null class gives an empty list.
     */
    private List<Field> collectDeclaredFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        Class<?> runningClazz = clazz;
        while (runningClazz != null && runningClazz != Object.class) {
            for (Field field : runningClazz.getDeclaredFields()) {
                if (!field.isSynthetic()) {
                    fields.add(field);
                }
            }

            runningClazz = runningClazz.getSuperclass();
        }

        return fields;
    }

    /**
     * Logs the APK assets first as a side effect. For "No view found for id 0x7f0a0123 (…) for
     * fragment X", the prefix is removed, the first token "7f0a0123" is kept, and it decodes to
     * 2131362083. Returns -1 when the prefix is absent, the token is empty, or decoding fails,
     * such as for a value above 0x7fffffff.
     */
    private int parseMissingViewId(@NonNull String message) {
        dumpApkAssets();

        int viewId = -1;

        if (!TextUtils.isEmpty(message)) {
            if (message.contains("No view found for id 0x")) {
                String substring = message.replace("No view found for id 0x", "").trim();
                try {
                    substring = substring.split(" ")[0].trim();

                    if (!TextUtils.isEmpty(substring)) {
                        viewId = Integer.decode("0x" + substring);
                    }
                } catch (Throwable t) {
                    //ignore
                }
            }
        }

        return viewId;
    }

    /**
     * 按横竖屏设置状态栏和导航栏
     */
    private void applyLandscapeBarConfig() {
        boolean supports = ImmersionBar.isSupportImmersion();
        MLog.logInfo(TAG, "[dev][沉浸式][直播间页面] 是否支持=" + supports + ",isLandscape()=" + isLandscape());

        // Both orientations apply the same keyboard, fits-system-windows, color and light-font
        // settings; landscape also hides a visible navigation bar after init.
        if (supports) {
            if (!isLandscape()) { //竖屏
                ImmersionBar.with(this)
                        .keyboardEnable(true)
                        .fitsSystemWindows(true)
                        .navigationBarColor(R.color.immersion_bar_color)
                        .statusBarColor(R.color.immersion_bar_color)
                        .statusBarDarkFont(false)
                        .init();
            } else { //横屏
                ImmersionBar.with(this)
                        .keyboardEnable(true)
                        .statusBarColor(R.color.immersion_bar_color)
                        .fitsSystemWindows(true)
                        .navigationBarColor(R.color.immersion_bar_color)
                        .statusBarDarkFont(false)
                        .init();

                if (NavBarUtils.isNavigationBarShown(this)) {
                    NavBarUtils.hideNavigationBar(this);
                }
            }
        }
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public AssetManager getAssets() {
        // Returns the assets of this activity's Resources instead of delegating to the superclass.
        AssetManager assets = getResources().getAssets();


        return assets;
    }

    @Override
    public Resources.Theme getTheme() {
        Resources resources = getResources();
        Resources.Theme theme = super.getTheme();

        return theme;
    }

    /**
     * 处理沉浸式(状态栏)
     *
     * @return 是否成功统一处理此逻辑
     */
    public boolean handleStatusBar() {
        // The default false makes onCreate apply applyLandscapeBarConfig; a subclass returns true
        // to skip that and do its own setup.
        return false;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Logs the class name and hashCode in hex before the superclass handles the change.
        MLog.logPrintFormat(TAG, "onConfigurationChanged, instance: %s(0x%x), newConfig: %s", getClass().getSimpleName(), hashCode(), newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.needHandleStatusBar = ImmersionBar.isSupportImmersion();

        disableAutofill();

        // Without immersion support, neither the bar setup nor the overlay clearing runs.
        if (ImmersionBar.isSupportImmersion()) {
            if (!handleStatusBar()) {
                applyLandscapeBarConfig();
            }

            clearContentForeground();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroyed after super.onDestroy; the field stays null unless a subclass assigns it.
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }

    @Override public void onPostResume() {
        try {
            // Any exception from the superclass is logged and not rethrown, so the activity keeps
            // running after a failed resume.
            super.onPostResume();
        } catch (IllegalArgumentException ex) {
            if (ex.getMessage().contains("No view found for id 0x")) {
                int missingViewId = parseMissingViewId(ex.getMessage());

                // Looks up the parsed id, which is -1 when parsing failed, only to log whether
                // such a view exists.
                View viewById = findViewById(missingViewId);

                try {
                    MLog.logDebugMessage(TAG, "onPostResume after crash:" + Integer.toHexString(missingViewId));
                    MLog.logDebugMessage(TAG, "onStart after crash:" + getSupportFragmentManager());
                    MLog.logDebugMessage(TAG, "onPostResume after crash:" + viewById);
                    DiagnosticsUtils.dumpViewTree(getWindow().getDecorView());
                    DiagnosticsUtils.dumpActivity(this);
                } catch (Throwable th) {
                    MLog.logErrorWithThrowable(TAG, "onPostResume findViewById crash:", th);
                }
            }

            MLog.logErrorWithThrowable(TAG, "onPostResume crash:", ex);
        } catch (Throwable th) {
            MLog.logErrorWithThrowable(TAG, "onPostResume crash:", th);
        }
    }

    @Override
    public void onStart() {
        try {
            // Recovers the same way as onPostResume: the exception is logged, with extra
            // diagnostics for a missing container view, and nothing is rethrown.
            super.onStart();
        } catch (IllegalArgumentException ex) {
            if (ex.getMessage().contains("No view found for id 0x")) {
                int missingViewId = parseMissingViewId(ex.getMessage());

                View viewById = findViewById(missingViewId);

                try {
                    MLog.logDebugMessage(TAG, "onStart after crash:" + Integer.toHexString(missingViewId));
                    MLog.logDebugMessage(TAG, "onStart after crash:" + getSupportFragmentManager());
                    MLog.logDebugMessage(TAG, "onStart after crash:" + viewById);
                    DiagnosticsUtils.dumpViewTree(getWindow().getDecorView());
                    DiagnosticsUtils.dumpActivity(this);
                } catch (Throwable th) {
                    MLog.logErrorWithThrowable(TAG, "onStart findViewById crash:", th);
                }
            }

            MLog.logErrorWithThrowable(TAG, "onStart after crash:", ex);
        } catch (Throwable th) {
            MLog.logErrorWithThrowable(TAG, "onStart after crash:", th);
        }
    }
}
