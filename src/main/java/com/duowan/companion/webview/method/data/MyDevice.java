/*
 * Exposes myDevice to JavaScript in the data module and reports Build.MODEL. The Java method is
 * named myUid, but JavaScript sees the methodName from the annotation.
 */
package com.duowan.companion.webview.method.data;

import android.os.Build;

import com.duowan.mobile.jsannotation.JsMethod;
import com.duowan.mobile.jsannotation.Param;
import com.duowan.mobile.jsannotation.ParamType;
import com.yy.mobile.util.javascript.apiModule.IApiModule;
import com.yy.mobile.util.json.JsonParser;
import com.yy.mobile.util.log.MLog;

/**
 * 当前设备型号
 */
public class MyDevice {

    public static final String TAG = "MyDevice";
    private static final String DESCRIPTION = "当前设备型号";

    @JsMethod(methodName = "myDevice", description = DESCRIPTION, module = "data")
    public String myUid(@Param(type = ParamType.JSON_PARAM) String transParam,
                        @Param(type = ParamType.JS_CALLBACK) IApiModule.IJSCallback callback) {
        String device = Build.MODEL;
        MLog.logPrintFormat(TAG, "device:%s ", device);
        if (null != callback) {
            // The callback gets the JSON-encoded model, while the return value is the plain
            // string.
            callback.invokeCallback(JsonParser.toJson(device));
        }

        // String.valueOf turns a null model into the text "null".
        return String.valueOf(device);
    }
}
