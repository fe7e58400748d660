/*
 * Contract for a named module that takes an action string plus a JSON string. It can answer at
 * once through JsInvokeResult or later through an IJSCallback, and it frees its resources in
 * release.
 */
package com.yy.mobile.util.javascript.apiModule;

import android.content.Context;

public interface IApiModule {
    JsInvokeResult invoke(String action, String json, IJSCallback callback);

    /**
     * 接口名字；
     */
    String moduleName();

    /**
     * 释放资源;
     */
    void release();

    interface IBaseApiMethod {
        String methodName();
    }

    @Deprecated
    interface IApiMethod extends IBaseApiMethod {
        String invoke(String request, IJSCallback callback, Context context);
    }


    interface IJSCallback {
        void invokeCallback(String content);
    }

    /**
     * Plain mutable holder returned by invoke; its public fields start as null and false until the
     * module sets them.
     */
    class JsInvokeResult {
        public String invokeResult;
        public boolean invokeSupport;

        @Override
        public String toString() {
            return "JsInvokeResult{" +
                    "invokeResult='" + invokeResult + '\'' +
                    ", invokeSupport=" + invokeSupport +
                    '}';
        }
    }
}
