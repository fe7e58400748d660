/*
 * Defers a JavaScript request until an Activity is given, then forwards the stored name,
 * parameters and callback to the ShowLoginPage object in the shared instance map.
 */
package com.duowan.companion.webview.js.binder;

import android.app.Activity;

import com.duowan.companion.webview.jsInterface.UiJsParam;
import com.duowan.companion.webview.method.ui.ShowLoginPage;
import com.yy.mobile.js.ExecuteJsMethod;
import com.yy.mobile.js.JsApiParam;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import java.util.Map;

class ui$$Binder$16 implements ExecuteJsMethod {
    public final JsApiParam val$jsParam;
    public final Map val$instances;
    public final String val$name;
    public final IApiModule.IJSCallback val$voidMethod;

    /**
     * Parameter order is param, callback, name, map, so swapping name and callback here would not
     * compile but reordering param and map would.
     */
    public ui$$Binder$16(JsApiParam jsApiParam, IApiModule.IJSCallback iJSCallback, String str, Map map) {
        this.val$jsParam = jsApiParam;
        this.val$instances = map;
        this.val$name = str;
        this.val$voidMethod = iJSCallback;
    }

    /**
     * The cast to UiJsParam fails for any other JsApiParam type.
     */
    @Override
    public final void onExecuteJsMethod(Activity activity) {
        ((ShowLoginPage) this.val$instances.get("com.duowan.companion.webview.method.ui.ShowLoginPage")).showLoginPage(activity, this.val$name, (UiJsParam) this.val$jsParam, this.val$voidMethod);
    }
}
