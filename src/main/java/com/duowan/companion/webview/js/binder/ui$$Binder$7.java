/*
 * Defers a JavaScript request until an Activity exists, then calls invoke on the
 * SetSecurePageMethods object in the shared instance map with the stored name, callback and
 * parameters.
 */
package com.duowan.companion.webview.js.binder;

import android.app.Activity;

import com.duowan.companion.webview.jsInterface.UiJsParam;
import com.duowan.companion.webview.method.ui.SetSecurePageMethods;
import com.yy.mobile.js.ExecuteJsMethod;
import com.yy.mobile.js.JsApiParam;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import java.util.Map;

class ui$$Binder$7 implements ExecuteJsMethod {
    public final JsApiParam val$jsParam;
    public final Map val$instances;
    public final String val$name;
    public final IApiModule.IJSCallback val$voidMethod;

    /**
     * Takes param, callback, name, map in that order; the constructor does nothing beyond storing
     * them.
     */
    public ui$$Binder$7(JsApiParam jsApiParam, IApiModule.IJSCallback iJSCallback, String str, Map map) {
        this.val$jsParam = jsApiParam;
        this.val$instances = map;
        this.val$name = str;
        this.val$voidMethod = iJSCallback;
    }

    /**
     * invoke takes name, Activity, callback, then UiJsParam last, an order unlike the methods that
     * take the Activity first.
     */
    @Override
    public final void onExecuteJsMethod(Activity activity) {
        ((SetSecurePageMethods) this.val$instances.get("com.duowan.companion.webview.method.ui.SetSecurePageMethods")).invoke(this.val$name, activity, this.val$voidMethod, (UiJsParam) this.val$jsParam);
    }
}
