/*
 * Defers a JavaScript request until an Activity exists, then forwards the stored name, UiJsParam
 * and callback to the ClearTopActivity object found in the shared instance map.
 */
package com.duowan.companion.webview.js.binder;

import android.app.Activity;

import com.duowan.companion.webview.jsInterface.UiJsParam;
import com.duowan.companion.webview.method.ui.ClearTopActivity;
import com.yy.mobile.js.ExecuteJsMethod;
import com.yy.mobile.js.JsApiParam;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import java.util.Map;

class ui$$Binder$11 implements ExecuteJsMethod {
    public final JsApiParam val$jsParam;
    public final Map val$instances;
    public final String val$name;
    public final IApiModule.IJSCallback val$voidMethod;

    /**
     * The constructor only records its four inputs, in the order param, callback, name, map, and
     * does no work of its own.
     */
    public ui$$Binder$11(JsApiParam jsApiParam, IApiModule.IJSCallback iJSCallback, String str, Map map) {
        this.val$jsParam = jsApiParam;
        this.val$instances = map;
        this.val$name = str;
        this.val$voidMethod = iJSCallback;
    }

    /**
     * Nothing runs until this point; a missing ClearTopActivity entry gives NullPointerException,
     * and a jsParam that is not a UiJsParam gives ClassCastException.
     */
    @Override
    public final void onExecuteJsMethod(Activity activity) {
        ((ClearTopActivity) this.val$instances.get("com.duowan.companion.webview.method.ui.ClearTopActivity")).clearTopActivity(activity, this.val$name, (UiJsParam) this.val$jsParam, this.val$voidMethod);
    }
}
