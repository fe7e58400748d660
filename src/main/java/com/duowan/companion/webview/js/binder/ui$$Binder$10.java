/*
 * Stores a JavaScript request when built, then, once onExecuteJsMethod receives an Activity,
 * passes it to the SetPasteboard object held in the shared instance map.
 */
package com.duowan.companion.webview.js.binder;

import android.app.Activity;

import com.duowan.companion.webview.jsInterface.UiJsParam;
import com.duowan.companion.webview.method.ui.SetPasteboard;
import com.yy.mobile.js.ExecuteJsMethod;
import com.yy.mobile.js.JsApiParam;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import java.util.Map;

class ui$$Binder$10 implements ExecuteJsMethod {
    public final JsApiParam val$jsParam;
    public final Map val$instances;
    public final String val$name;
    public final IApiModule.IJSCallback val$voidMethod;

    /**
     * Takes param, callback, name, map in that order, which differs from the order in which the
     * fields are declared.
     */
    public ui$$Binder$10(JsApiParam jsApiParam, IApiModule.IJSCallback iJSCallback, String str, Map map) {
        this.val$jsParam = jsApiParam;
        this.val$instances = map;
        this.val$name = str;
        this.val$voidMethod = iJSCallback;
    }

    /**
     * The map must hold a SetPasteboard under this key and jsParam must be a UiJsParam, otherwise
     * a cast or null lookup throws here.
     */
    @Override
    public final void onExecuteJsMethod(Activity activity) {
        ((SetPasteboard) this.val$instances.get("com.duowan.companion.webview.method.ui.SetPasteboard")).setPasteboard(activity, this.val$name, (UiJsParam) this.val$jsParam, this.val$voidMethod);
    }
}
