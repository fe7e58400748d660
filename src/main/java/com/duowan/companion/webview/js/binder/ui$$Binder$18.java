/*
 * Holds a JavaScript request until an Activity is supplied, then calls gotoVisitorPatternHomaPage
 * on the GotoThirdApp object found in the shared instance map.
 */
package com.duowan.companion.webview.js.binder;

import android.app.Activity;

import com.duowan.companion.webview.jsInterface.UiJsParam;
import com.duowan.companion.webview.method.ui.GotoThirdApp;
import com.yy.mobile.js.ExecuteJsMethod;
import com.yy.mobile.js.JsApiParam;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import java.util.Map;

class ui$$Binder$18 implements ExecuteJsMethod {
    public final JsApiParam val$jsParam;
    public final Map val$instances;
    public final String val$name;
    public final IApiModule.IJSCallback val$voidMethod;

    /**
     * Receives param, callback, name, map in that order, unlike the field order.
     */
    public ui$$Binder$18(JsApiParam jsApiParam, IApiModule.IJSCallback iJSCallback, String str, Map map) {
        this.val$jsParam = jsApiParam;
        this.val$instances = map;
        this.val$name = str;
        this.val$voidMethod = iJSCallback;
    }

    /**
     * Same method name as on GotoHomePage, but the map key selects the GotoThirdApp instance; a
     * missing entry or a non-UiJsParam jsParam throws here.
     */
    @Override
    public final void onExecuteJsMethod(Activity activity) {
        ((GotoThirdApp) this.val$instances.get("com.duowan.companion.webview.method.ui.GotoThirdApp")).gotoVisitorPatternHomaPage(activity, this.val$name, (UiJsParam) this.val$jsParam, this.val$voidMethod);
    }
}
