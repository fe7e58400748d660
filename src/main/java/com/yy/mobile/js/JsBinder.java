package com.yy.mobile.js;

import com.yy.mobile.util.javascript.apiModule.IApiModule;

/**
 * A generated JS module: the method names it answers and the call of each on its handlers, one set per target.
 */
public interface JsBinder {
    boolean contains(String method);

    String getModuleName();

    void inject(Object target);

    String invoke(Object target, String method, String params, IApiModule.IJSCallback callback, JsApiParam apiParam);

    void release(Object target);
}
