/*
 * Keeps a parameterless JavaScript request and, once an Activity is supplied, calls
 * requestPermission on the PermissionChecker held in the shared instance map.
 */
package com.duowan.companion.webview.js.binder;

import android.app.Activity;

import com.duowan.companion.webview.method.ui.PermissionChecker;
import com.yy.mobile.js.ExecuteJsMethod;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import java.util.Map;

class ui$$Binder$13 implements ExecuteJsMethod {
    public final Map val$instances;
    public final String val$name;
    public final IApiModule.IJSCallback val$voidMethod;

    /**
     * Takes map, name, callback in that order; no JsApiParam is carried.
     */
    public ui$$Binder$13(Map map, String str, IApiModule.IJSCallback iJSCallback) {
        this.val$instances = map;
        this.val$name = str;
        this.val$voidMethod = iJSCallback;
    }

    /**
     * Uses the same map key as the checkPermission binder, so both reach one shared
     * PermissionChecker instance.
     */
    @Override
    public final void onExecuteJsMethod(Activity activity) {
        ((PermissionChecker) this.val$instances.get("com.duowan.companion.webview.method.ui.PermissionChecker")).requestPermission(activity, this.val$name, this.val$voidMethod);
    }
}
