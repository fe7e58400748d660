/*
 * Runs one of three UI actions from two untyped fields, casting them according to type. Type 0
 * shows the back button and type 1 hides it, both through NavigationBarUiMethods with a UiJsParam.
 * Any other type reports a denied storage permission for SaveLocalImage.
 */
package com.duowan.companion.webview.method.ui;

import com.duowan.companion.webview.jsInterface.UiJsParam;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

public final class NavigationBarRunnable implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;

    public NavigationBarRunnable(int type, Object first, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // For 0 and 1, first must be a UiJsParam and second a NavigationBarUiMethods; the default
        // case expects first to be SaveLocalImage and second the JS callback, and a mismatch
        // throws ClassCastException.
        switch (this.type) {
            case 0:
                ((NavigationBarUiMethods) this.second).showBackBtnOnUi((UiJsParam) this.first);
                return;
            case 1:
                ((NavigationBarUiMethods) this.second).hideBackBtnOnUi((UiJsParam) this.first);
                return;
            default:
                SaveLocalImage$saveImage$saveImageInner$1.onStoragePermissionDenied((SaveLocalImage) this.first, (IApiModule.IJSCallback) this.second);
                return;
        }
    }
}
