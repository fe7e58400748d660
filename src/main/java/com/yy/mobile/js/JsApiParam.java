package com.yy.mobile.js;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * What a JS module's method gets from its host beside the page's parameters: the host's context, held weakly.
 */
public class JsApiParam {
    private WeakReference<Context> contextHolder;

    public WeakReference<Context> getContextHolder() {
        return contextHolder;
    }

    public void setContextHolder(WeakReference<Context> contextHolder) {
        this.contextHolder = contextHolder;
    }
}
