/*
 * Exposes isLogined to JavaScript in the data module and reports LoginUtil.isLoggedIn as the text
 * "true" or "false" to the callback and in the return value.
 */
package com.duowan.companion.webview.method.data;

import com.duowan.mobile.jsannotation.JsMethod;
import com.duowan.mobile.jsannotation.Param;
import com.duowan.mobile.jsannotation.ParamType;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.javascript.apiModule.IApiModule;
import com.yy.mobile.util.log.MLog;

/**
 * 查询是否登录
 */
public class IsLogined {

    private static final String TAG = "IsLogined";
    private static final String DESCRIPTION = "查询登录状态";

    @JsMethod(methodName = "isLogined", description = DESCRIPTION, module = "data")
    public String isLogined(@Param(type = ParamType.JSON_PARAM) String transParam,
                            @Param(type = ParamType.JS_CALLBACK) IApiModule.IJSCallback callback){

        // The log, the callback and the return each call isLoggedIn again instead of sharing one
        // reading.
        MLog.logPrintFormat(TAG, "isLogined:%s", LoginUtil.isLoggedIn());

        if (null != callback) {
            callback.invokeCallback(String.valueOf(LoginUtil.isLoggedIn()));
        }
        return String.valueOf(LoginUtil.isLoggedIn());
    }

}
