/*
 * Exposes myDisplay to JavaScript in the data module and reports Build.DISPLAY. The Java method is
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
 * 当前设备的Build.DISPLAY
 */
public class MyDeviceDisplay {

    public static final String TAG = "MyDeviceDisplay";
    private static final String DESCRIPTION = "当前设备型号";

    @JsMethod(methodName = "myDisplay", description = DESCRIPTION, module = "data")
    public String myUid(@Param(type = ParamType.JSON_PARAM) String transParam,
                        @Param(type = ParamType.JS_CALLBACK) IApiModule.IJSCallback callback) {
        String display = Build.DISPLAY;
        MLog.logPrintFormat(TAG, "display:%s ", display);
        if (null != callback) {
            // The callback gets the JSON-encoded value, while the return value is the plain
            // string.
            callback.invokeCallback(JsonParser.toJson(display));
        }

        // A null Build.DISPLAY would come back as the text "null".
        return String.valueOf(display);
    }
}
