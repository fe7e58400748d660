/*
 * Exposes isInMainPage to JavaScript in the data module. The result is true when the activity
 * manager's main activity is the very same object as its current activity.
 */
package com.duowan.companion.webview.method.data;

import com.duowan.mobile.jsannotation.JsMethod;
import com.duowan.mobile.jsannotation.Param;
import com.duowan.mobile.jsannotation.ParamType;
import com.yy.mobile.util.activity.YYActivityManager;
import com.yy.mobile.util.javascript.apiModule.IApiModule;
import com.yy.mobile.util.json.JsonParser;
import com.yy.mobile.util.log.MLog;

/**
 * isInMainPage
 */
public class IsInMainPage {

    public static final String TAG = "IsInMainPage";
    private static final String DESCRIPTION = "是否在MainActivity";

    @JsMethod(methodName = "isInMainPage", description = DESCRIPTION, module = "data")
    public String isInMainPage(@Param(type = ParamType.JSON_PARAM) String transParam,
                               @Param(type = ParamType.JS_CALLBACK) IApiModule.IJSCallback callback) {
        // This compares references rather than calling equals, so if both activities are null the
        // result is true.
        boolean isInMainPage = YYActivityManager.INSTANCE.getMainActivity() == YYActivityManager.INSTANCE.getCurrentActivity();
        MLog.logInfo(TAG, "isInMainPage: " + isInMainPage);
        if (null != callback) {
            // The callback gets the JSON encoding of the boolean, while the return value is
            // String.valueOf, either "true" or "false".
            callback.invokeCallback(JsonParser.toJson(isInMainPage));
        }

        return String.valueOf(isInMainPage);
    }
}
