/*
 * Exposes myUid to JavaScript in the data module. It reports the logged-in uid, or 0 when no user
 * is logged in, JSON-encoded to the callback and as decimal text in the return value.
 */
package com.duowan.companion.webview.method.data;

import com.duowan.mobile.jsannotation.JsMethod;
import com.duowan.mobile.jsannotation.Param;
import com.duowan.mobile.jsannotation.ParamType;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.javascript.apiModule.IApiModule;
import com.yy.mobile.util.json.JsonParser;
import com.yy.mobile.util.log.MLog;

/**
 * 当前登录用户的Uid
 */
public class MyUid {

    public static final String TAG = "MyUid";
    private static final String DESCRIPTION = "当前登录用户的Uid";

    @JsMethod(methodName = "myUid", description = DESCRIPTION, module = "data")
    public String myUid(@Param(type = ParamType.JSON_PARAM) String transParam,
                        @Param(type = ParamType.JS_CALLBACK) IApiModule.IJSCallback callback) {
        // This stays 0 when logged out, so JavaScript receives 0 instead of an error.
        long myuid = 0;
        if (LoginUtil.isLoggedIn()) {
            myuid = LoginUtil.getLoggedUid();
        }
        // isLoggedIn is called again here, separately from the check above.
        MLog.logPrintFormat(TAG, "isLogined:%s myuid:%s", LoginUtil.isLoggedIn(), myuid);
        if (null != callback) {
            callback.invokeCallback(JsonParser.toJson(myuid));
        }

        // Returns the decimal text of the long, for example "0" when logged out.
        return String.valueOf(myuid);
    }
}
