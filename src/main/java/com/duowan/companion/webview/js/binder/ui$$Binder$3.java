/*
 * Stores a parameterless JavaScript request and, once an Activity is given, calls gotoMarket on
 * the GotoMethods object kept in the shared instance map.
 */
package com.duowan.companion.webview.js.binder;

import android.app.Activity;

import com.duowan.companion.webview.method.ui.GotoMethods;
import com.yy.mobile.js.ExecuteJsMethod;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import java.util.Map;

class ui$$Binder$3 implements ExecuteJsMethod {
    public final Map val$instances;
    public final String val$name;
    public final IApiModule.IJSCallback val$voidMethod;

    /**
     * Argument order is map, name, callback; no JsApiParam is involved.
     */
    public ui$$Binder$3(Map map, String str, IApiModule.IJSCallback iJSCallback) {
        this.val$instances = map;
        this.val$name = str;
        this.val$voidMethod = iJSCallback;
    }

    /**
     * The name comes first in gotoMarket's arguments, before the Activity and callback.
     */
    @Override
    public final void onExecuteJsMethod(Activity activity) {
        ((GotoMethods) this.val$instances.get("com.duowan.companion.webview.method.ui.GotoMethods")).gotoMarket(this.val$name, activity, this.val$voidMethod);
    }
}
