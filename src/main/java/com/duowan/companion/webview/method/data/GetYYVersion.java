/*
 * Exposes getYYVersion to JavaScript in the data module and reports a version string to both the
 * callback and the return value.
 */
package com.duowan.companion.webview.method.data;

import com.duowan.mobile.jsannotation.JsMethod;
import com.duowan.mobile.jsannotation.Param;
import com.duowan.mobile.jsannotation.ParamType;
import com.yy.mobile.util.javascript.apiModule.IApiModule;
import com.yy.mobile.util.json.JsonParser;
import com.yy.mobile.util.log.MLog;

public class GetYYVersion {

    private static final String TAG = "GetYYVersion";
    private static final String DESCRIPTION = "获取YY版本号（不带SNAPSHOT）";

    @JsMethod(methodName = "getYYVersion", description = DESCRIPTION, module = "data")
    public String getYYVersion(@Param(type = ParamType.JSON_PARAM) String transParam,
                                                          @Param(type = ParamType.JS_CALLBACK) IApiModule.IJSCallback callback){
        String version;
        try {

            version = "8.0.5";

        } catch (Exception e) {
            MLog.logExceptionError(TAG, e);
            // The fallback keeps version non-null, so the callback and the return below still run.
            version = "";
        }
        if (null != callback) {
            // The callback receives the JSON text wrapped in an extra pair of single quotes, while
            // the return value has no such wrapping.
            callback.invokeCallback("'" + JsonParser.toJson(version) + "'");
        }
        return JsonParser.toJson(version);
    }

}
