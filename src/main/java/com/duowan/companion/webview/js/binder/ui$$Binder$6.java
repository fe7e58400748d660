/*
 * Holds a JavaScript request until an Activity is supplied, then forwards the stored name,
 * parameters and callback to verifyCallback on the VerifyCallback object in the shared instance
 * map.
 */
package com.duowan.companion.webview.js.binder;

import android.app.Activity;

import com.duowan.companion.webview.jsInterface.UiJsParam;
import com.duowan.companion.webview.method.ui.VerifyCallback;
import com.yy.mobile.js.ExecuteJsMethod;
import com.yy.mobile.js.JsApiParam;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import java.util.Map;

class ui$$Binder$6 implements ExecuteJsMethod {
    public final JsApiParam val$jsParam;
    public final Map val$instances;
    public final String val$name;
    public final IApiModule.IJSCallback val$voidMethod;

    /**
     * Parameters arrive as param, callback, name, map, which differs from the field order.
     */
    public ui$$Binder$6(JsApiParam jsApiParam, IApiModule.IJSCallback iJSCallback, String str, Map map) {
        this.val$jsParam = jsApiParam;
        this.val$instances = map;
        this.val$name = str;
        this.val$voidMethod = iJSCallback;
    }

    /**
     * jsParam is cast to UiJsParam; any other JsApiParam type, or a missing map entry, makes this
     * line throw.
     */
    @Override
    public final void onExecuteJsMethod(Activity activity) {
        ((VerifyCallback) this.val$instances.get("com.duowan.companion.webview.method.ui.VerifyCallback")).verifyCallback(activity, this.val$name, (UiJsParam) this.val$jsParam, this.val$voidMethod);
    }
}
