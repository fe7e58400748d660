/*
 * Defers a keep-screen-on change for an activity: type 0 calls KeepScreenOn.runKeepScreenOn and
 * any other type calls runKeepScreenOff, each with the activity, KeepScreenOn instance and JS
 * callback captured at construction.
 */
package com.duowan.companion.webview.method.ui;

import android.app.Activity;

import com.yy.mobile.util.javascript.apiModule.IApiModule;

public final class KeepScreenOnRunnable implements Runnable {
    public final int type;
    public final Activity activity;
    public final IApiModule.IJSCallback callback;
    public final KeepScreenOn keepScreenOn;

    public KeepScreenOnRunnable(Activity activity, KeepScreenOn keepScreenOn, IApiModule.IJSCallback callback, int type) {
        this.type = type;
        this.activity = activity;
        this.keepScreenOn = keepScreenOn;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Only 0 selects the on path; 1, 2 or a negative type all take the off path.
        switch (this.type) {
            case 0:
                KeepScreenOn.runKeepScreenOn(this.activity, this.keepScreenOn, this.callback);
                return;
            default:
                KeepScreenOn.runKeepScreenOff(this.activity, this.keepScreenOn, this.callback);
                return;
        }
    }
}
