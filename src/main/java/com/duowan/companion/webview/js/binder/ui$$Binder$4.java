/*
 * Defers a JavaScript request until an Activity exists, then passes the stored name, parameters
 * and callback to showLoginDialog on the ShowLoginDialog object in the shared instance map.
 */
package com.duowan.companion.webview.js.binder;

import android.app.Activity;

import com.duowan.companion.webview.jsInterface.UiJsParam;
import com.duowan.companion.webview.method.ui.ShowLoginDialog;
import com.yy.mobile.js.ExecuteJsMethod;
import com.yy.mobile.js.JsApiParam;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import java.util.Map;

class ui$$Binder$4 implements ExecuteJsMethod {
    public final JsApiParam val$jsParam;
    public final Map val$instances;
    public final String val$name;
    public final IApiModule.IJSCallback val$voidMethod;

    /**
     * Inputs come as param, callback, name, map, which is not the field order.
     */
    public ui$$Binder$4(JsApiParam jsApiParam, IApiModule.IJSCallback iJSCallback, String str, Map map) {
        this.val$jsParam = jsApiParam;
        this.val$instances = map;
        this.val$name = str;
        this.val$voidMethod = iJSCallback;
    }

    /**
     * The map must hold a ShowLoginDialog under this key and jsParam must be a UiJsParam,
     * otherwise this line throws.
     */
    @Override
    public final void onExecuteJsMethod(Activity activity) {
        ((ShowLoginDialog) this.val$instances.get("com.duowan.companion.webview.method.ui.ShowLoginDialog")).showLoginDialog(activity, this.val$name, (UiJsParam) this.val$jsParam, this.val$voidMethod);
    }
}
