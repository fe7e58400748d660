/*
 * Stores a parameterless JavaScript request and, when given an Activity, calls gotoBrowser on the
 * GotoMethods instance from the shared instance map.
 */
package com.duowan.companion.webview.js.binder;

import android.app.Activity;

import com.duowan.companion.webview.method.ui.GotoMethods;
import com.yy.mobile.js.ExecuteJsMethod;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import java.util.Map;

class ui$$Binder$2 implements ExecuteJsMethod {
    public final Map val$instances;
    public final String val$name;
    public final IApiModule.IJSCallback val$voidMethod;

    /**
     * Takes map, name, callback in that order.
     */
    public ui$$Binder$2(Map map, String str, IApiModule.IJSCallback iJSCallback) {
        this.val$instances = map;
        this.val$name = str;
        this.val$voidMethod = iJSCallback;
    }

    /**
     * Shares the GotoMethods map key with the other GotoMethods binders, so all of them reach one
     * instance; a missing entry throws NullPointerException.
     */
    @Override
    public final void onExecuteJsMethod(Activity activity) {
        ((GotoMethods) this.val$instances.get("com.duowan.companion.webview.method.ui.GotoMethods")).gotoBrowser(this.val$name, activity, this.val$voidMethod);
    }
}
