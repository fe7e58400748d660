/*
 * Holds a JavaScript request until an Activity exists, then lets the SaveLocalImage object from
 * the shared instance map handle it with the stored name, parameters and callback.
 */
package com.duowan.companion.webview.js.binder;

import android.app.Activity;

import com.duowan.companion.webview.jsInterface.UiJsParam;
import com.duowan.companion.webview.method.ui.SaveLocalImage;
import com.yy.mobile.js.ExecuteJsMethod;
import com.yy.mobile.js.JsApiParam;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import java.util.Map;

class ui$$Binder$15 implements ExecuteJsMethod {
    public final JsApiParam val$jsParam;
    public final Map val$instances;
    public final String val$name;
    public final IApiModule.IJSCallback val$voidMethod;

    /**
     * Only stores its inputs, given as param, callback, name, map; nothing happens until
     * onExecuteJsMethod.
     */
    public ui$$Binder$15(JsApiParam jsApiParam, IApiModule.IJSCallback iJSCallback, String str, Map map) {
        this.val$jsParam = jsApiParam;
        this.val$instances = map;
        this.val$name = str;
        this.val$voidMethod = iJSCallback;
    }

    /**
     * A missing map entry throws NullPointerException; a jsParam that is not a UiJsParam throws
     * ClassCastException.
     */
    @Override
    public final void onExecuteJsMethod(Activity activity) {
        ((SaveLocalImage) this.val$instances.get("com.duowan.companion.webview.method.ui.SaveLocalImage")).saveLocalImage(activity, this.val$name, (UiJsParam) this.val$jsParam, this.val$voidMethod);
    }
}
