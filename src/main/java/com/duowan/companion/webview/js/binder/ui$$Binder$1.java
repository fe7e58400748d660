/*
 * Holds a JavaScript UI request until an Activity is available, then hands the stored name,
 * callback and parameters to the GotoMethods object kept in the shared instance map.
 */
package com.duowan.companion.webview.js.binder;

import android.app.Activity;

import com.duowan.companion.webview.jsInterface.UiJsParam;
import com.duowan.companion.webview.method.ui.GotoMethods;
import com.yy.mobile.js.ExecuteJsMethod;
import com.yy.mobile.js.JsApiParam;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import java.util.Map;

class ui$$Binder$1 implements ExecuteJsMethod {
    public final JsApiParam val$jsParam;
    public final Map val$instances;
    public final String val$name;
    public final IApiModule.IJSCallback val$voidMethod;

    /**
     * Arguments arrive as param, callback, name, map, which is not the field order, so a caller
     * must keep this order.
     */
    public ui$$Binder$1(JsApiParam jsApiParam, IApiModule.IJSCallback iJSCallback, String str, Map map) {
        this.val$jsParam = jsApiParam;
        this.val$instances = map;
        this.val$name = str;
        this.val$voidMethod = iJSCallback;
    }

    /**
     * Looked up by full class name; a missing entry throws NullPointerException, and jsParam must
     * be a UiJsParam or the cast fails.
     */
    @Override
    public final void onExecuteJsMethod(Activity activity) {
        ((GotoMethods) this.val$instances.get("com.duowan.companion.webview.method.ui.GotoMethods")).invoke(this.val$name, activity, this.val$voidMethod, (UiJsParam) this.val$jsParam);
    }
}
