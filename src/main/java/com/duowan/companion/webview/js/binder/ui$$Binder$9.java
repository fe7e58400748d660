/*
 * Stores a parameterless JavaScript request and, when given an Activity, calls closeVideoChat on
 * the CloseVideoChat object kept in the shared instance map.
 */
package com.duowan.companion.webview.js.binder;

import android.app.Activity;

import com.duowan.companion.webview.method.ui.CloseVideoChat;
import com.yy.mobile.js.ExecuteJsMethod;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import java.util.Map;

class ui$$Binder$9 implements ExecuteJsMethod {
    public final Map val$instances;
    public final String val$name;
    public final IApiModule.IJSCallback val$voidMethod;

    /**
     * Takes map, name, callback in that order; no JsApiParam is stored.
     */
    public ui$$Binder$9(Map map, String str, IApiModule.IJSCallback iJSCallback) {
        this.val$instances = map;
        this.val$name = str;
        this.val$voidMethod = iJSCallback;
    }

    /**
     * The map must hold a CloseVideoChat under this key, or the cast or the call on a null entry
     * throws here.
     */
    @Override
    public final void onExecuteJsMethod(Activity activity) {
        ((CloseVideoChat) this.val$instances.get("com.duowan.companion.webview.method.ui.CloseVideoChat")).closeVideoChat(activity, this.val$name, this.val$voidMethod);
    }
}
