/*
 * Keeps a parameterless JavaScript request and, once an Activity is given, calls logout on the
 * Logout object from the shared instance map.
 */
package com.duowan.companion.webview.js.binder;

import android.app.Activity;

import com.duowan.companion.webview.method.ui.Logout;
import com.yy.mobile.js.ExecuteJsMethod;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import java.util.Map;

class ui$$Binder$8 implements ExecuteJsMethod {
    public final Map val$instances;
    public final String val$name;
    public final IApiModule.IJSCallback val$voidMethod;

    /**
     * Argument order is map, name, callback.
     */
    public ui$$Binder$8(Map map, String str, IApiModule.IJSCallback iJSCallback) {
        this.val$instances = map;
        this.val$name = str;
        this.val$voidMethod = iJSCallback;
    }

    /**
     * Nothing happens until this call; a missing Logout entry in the map throws
     * NullPointerException.
     */
    @Override
    public final void onExecuteJsMethod(Activity activity) {
        ((Logout) this.val$instances.get("com.duowan.companion.webview.method.ui.Logout")).logout(activity, this.val$name, this.val$voidMethod);
    }
}
