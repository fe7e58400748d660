/*
 * Packs a kind code and up to four arguments into one Runnable, so a deferred UI job can be posted
 * and later handed to one of four static targets. The constructors fill the slots, and run() casts
 * each slot back to the type its target expects. The slot roles change with kind, so the
 * constructor that built the job and the switch case that runs it must agree.
 */
package com.duowan.companion.webview.method.ui;

import android.app.Activity;

import com.duowan.companion.webview.jsInterface.UiJsParam;
import com.duowan.companion.webview.method.ui.data.WebTitleInfo;
import com.yy.mobile.util.javascript.ResultData;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

public final class DispatchRunnable implements Runnable {

    // selects which target run() forwards the stored arguments to
    public final int kind;
    /**
     * Argument slots whose types depend on kind. run() casts them, so a slot holding the wrong
     * type fails with ClassCastException only when the job runs.
     */
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;

    /**
     * Builds a kind 2 job; here the NavigationBarUiMethods instance goes in arg4, not arg1.
     */
    public DispatchRunnable(UiJsParam arg1, WebTitleInfo arg2, IApiModule.IJSCallback arg3, NavigationBarUiMethods arg4) {
        kind = 2;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
    }

    /**
     * Builds a kind 0 job; parameter order differs from slot order, so the String lands in arg4
     * and the callback in arg3, as case 0 reads them.
     */
    public DispatchRunnable(SaveLocalImage arg1, Activity arg2, String arg4, IApiModule.IJSCallback arg3) {
        kind = 0;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg4 = arg4;
        this.arg3 = arg3;
    }

    /**
     * General form with arg4 always a String; kind 1 expects ResultData, CommonUiMethods and a
     * callback in arg1 to arg3.
     */
    public DispatchRunnable(String arg4, Object arg1, Object arg2, Object arg3, int kind) {
        this.kind = kind;
        this.arg4 = arg4;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                SaveLocalImage$saveImage$saveImageInner$1.onStoragePermissionGranted(((SaveLocalImage) arg1), ((Activity) arg2),
                        ((String) arg4), ((IApiModule.IJSCallback) arg3));
                break;
            }
            case 1: {
                CommonUiMethods.forwardJsonCallback(((String) arg4), ((ResultData) arg1), ((CommonUiMethods) arg2),
                        ((IApiModule.IJSCallback) arg3));
                break;
            }
            case 2: {
                NavigationBarUiMethods.runApplyNavigationBar(((UiJsParam) arg1), ((WebTitleInfo) arg2),
                        ((IApiModule.IJSCallback) arg3), ((NavigationBarUiMethods) arg4));
                break;
            }
            // Reached by every kind other than 0, 1 and 2, for example 3 or -1; it expects arg1
            // UiJsParam, arg2 Activity and arg3 SetSecurePageMethods.
            default: {
                SetSecurePageMethods.setSecureFlag(((String) arg4), ((UiJsParam) arg1),
                        ((Activity) arg2), ((SetSecurePageMethods) arg3));
                break;
            }
        }
    }
}
