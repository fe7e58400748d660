/*
 * Keeps a parameterless JavaScript request and, when handed an Activity, calls keepScreenOn on the
 * KeepScreenOn object from the shared instance map.
 */
package com.duowan.companion.webview.js.binder;

import android.app.Activity;

import com.duowan.companion.webview.method.ui.KeepScreenOn;
import com.yy.mobile.js.ExecuteJsMethod;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import java.util.Map;

class ui$$Binder$5 implements ExecuteJsMethod {
    public final Map val$instances;
    public final String val$name;
    public final IApiModule.IJSCallback val$voidMethod;

    /**
     * Takes map, name, callback in that order.
     */
    public ui$$Binder$5(Map map, String str, IApiModule.IJSCallback iJSCallback) {
        this.val$instances = map;
        this.val$name = str;
        this.val$voidMethod = iJSCallback;
    }

    /**
     * The Activity reaches keepScreenOn only here, so no work is done before onExecuteJsMethod; a
     * missing map entry throws NullPointerException.
     */
    @Override
    public final void onExecuteJsMethod(Activity activity) {
        ((KeepScreenOn) this.val$instances.get("com.duowan.companion.webview.method.ui.KeepScreenOn")).keepScreenOn(activity, this.val$name, this.val$voidMethod);
    }
}
