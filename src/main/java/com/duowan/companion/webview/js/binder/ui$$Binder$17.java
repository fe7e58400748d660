/*
 * Keeps a parameterless JavaScript request and, once an Activity is given, calls invoke on the
 * WebPopUiMethods object in the shared instance map with the stored name and callback.
 */
package com.duowan.companion.webview.js.binder;

import android.app.Activity;

import com.duowan.companion.webview.method.ui.WebPopUiMethods;
import com.yy.mobile.js.ExecuteJsMethod;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import java.util.Map;

class ui$$Binder$17 implements ExecuteJsMethod {
    public final Map val$instances;
    public final String val$name;
    public final IApiModule.IJSCallback val$voidMethod;

    /**
     * Takes map, name, callback in that order; no JsApiParam is kept.
     */
    public ui$$Binder$17(Map map, String str, IApiModule.IJSCallback iJSCallback) {
        this.val$instances = map;
        this.val$name = str;
        this.val$voidMethod = iJSCallback;
    }

    /**
     * The stored name is passed first to invoke, before the Activity and callback.
     */
    @Override
    public final void onExecuteJsMethod(Activity activity) {
        ((WebPopUiMethods) this.val$instances.get("com.duowan.companion.webview.method.ui.WebPopUiMethods")).invoke(this.val$name, activity, this.val$voidMethod);
    }
}
