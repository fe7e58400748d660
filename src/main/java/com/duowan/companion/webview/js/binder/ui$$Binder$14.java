/*
 * Holds a JavaScript request until an Activity is supplied, then passes the stored name,
 * parameters and callback to gotoVisitorPatternHomaPage on the GotoHomePage object in the shared
 * instance map.
 */
package com.duowan.companion.webview.js.binder;

import android.app.Activity;

import com.duowan.companion.webview.jsInterface.UiJsParam;
import com.duowan.companion.webview.method.ui.GotoHomePage;
import com.yy.mobile.js.ExecuteJsMethod;
import com.yy.mobile.js.JsApiParam;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import java.util.Map;

class ui$$Binder$14 implements ExecuteJsMethod {
    public final JsApiParam val$jsParam;
    public final Map val$instances;
    public final String val$name;
    public final IApiModule.IJSCallback val$voidMethod;

    /**
     * Argument order is param, callback, name, map, which is not the field order.
     */
    public ui$$Binder$14(JsApiParam jsApiParam, IApiModule.IJSCallback iJSCallback, String str, Map map) {
        this.val$jsParam = jsApiParam;
        this.val$instances = map;
        this.val$name = str;
        this.val$voidMethod = iJSCallback;
    }

    /**
     * jsParam must be a UiJsParam and the map must contain a GotoHomePage under this key, or this
     * line throws.
     */
    @Override
    public final void onExecuteJsMethod(Activity activity) {
        ((GotoHomePage) this.val$instances.get("com.duowan.companion.webview.method.ui.GotoHomePage")).gotoVisitorPatternHomaPage(activity, this.val$name, (UiJsParam) this.val$jsParam, this.val$voidMethod);
    }
}
