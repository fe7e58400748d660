/*
 * Keeps a JavaScript request without parameters and, when given an Activity, asks the
 * PermissionChecker in the shared instance map to run checkPermission with the stored name and
 * callback.
 */
package com.duowan.companion.webview.js.binder;

import android.app.Activity;

import com.duowan.companion.webview.method.ui.PermissionChecker;
import com.yy.mobile.js.ExecuteJsMethod;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import java.util.Map;

class ui$$Binder$12 implements ExecuteJsMethod {
    public final Map val$instances;
    public final String val$name;
    public final IApiModule.IJSCallback val$voidMethod;

    /**
     * Unlike the variants that carry a param, this one takes map, name, callback in that order.
     */
    public ui$$Binder$12(Map map, String str, IApiModule.IJSCallback iJSCallback) {
        this.val$instances = map;
        this.val$name = str;
        this.val$voidMethod = iJSCallback;
    }

    /**
     * Throws NullPointerException if the map has no PermissionChecker under this key.
     */
    @Override
    public final void onExecuteJsMethod(Activity activity) {
        ((PermissionChecker) this.val$instances.get("com.duowan.companion.webview.method.ui.PermissionChecker")).checkPermission(activity, this.val$name, this.val$voidMethod);
    }
}
