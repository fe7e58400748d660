/*
 * Exposes myUnum to JavaScript in the data module. It reads osudb_unum from
 * YYAuthSDK.INSTANCE.getUserInfo(), passes it JSON-encoded to the callback and returns it as plain
 * text.
 */
package com.duowan.companion.webview.method.data;

import com.duowan.mobile.jsannotation.JsMethod;
import com.duowan.mobile.jsannotation.Param;
import com.duowan.mobile.jsannotation.ParamType;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.javascript.apiModule.IApiModule;
import com.yy.mobile.util.json.JsonParser;
import com.yy.mobile.util.log.MLog;
import com.yy.torlenor.YYAuthSDK;

/**
 * 当前登录用户的Unum
 */
public class MyUnum {

    public static final String TAG = "MyUnum";
    private static final String DESCRIPTION = "当前登录用户的Uid";

    @JsMethod(methodName = "myUnum", description = DESCRIPTION, module = "data")
    public String myUnum(@Param(type = ParamType.JSON_PARAM) String transParam,
                         @Param(type = ParamType.JS_CALLBACK) IApiModule.IJSCallback callback){
        try {
            String unum = "";
            // An exception here, for example from getUserInfo returning null, skips the callback
            // and makes the method return "".
            unum = YYAuthSDK.INSTANCE.getUserInfo().osudb_unum;
            MLog.logPrintFormat(TAG, "isLogined:%s MyUnum:%s", LoginUtil.isLoggedIn(), unum);
            if (null != callback) {
                callback.invokeCallback(JsonParser.toJson(unum));
            }
            // A null unum becomes the text "null" here.
            return String.valueOf(unum);
        } catch (Exception e) {
            MLog.logErrorWithThrowable(TAG, "get myUnum error", e);
        }
        // This line is reached only after an exception has been caught and logged above.
        return "";
    }

}
