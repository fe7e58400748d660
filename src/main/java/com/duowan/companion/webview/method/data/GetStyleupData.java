/*
 * Exposes getStyleupData to JavaScript in the data module. It calls getStyleUpData on the
 * IBeautyDebug implementation found through DartsApi, then passes the local json string to the
 * callback and returns it.
 */
package com.duowan.companion.webview.method.data;

import com.duowan.basesdk.beautydebug.IBeautyDebug;
import com.duowan.mobile.jsannotation.JsMethod;
import com.duowan.mobile.jsannotation.Param;
import com.duowan.mobile.jsannotation.ParamType;
import com.yy.android.sniper.api.darts.DartsApi;
import com.yy.mobile.util.javascript.apiModule.IApiModule;
import com.yy.mobile.util.log.MLog;

public class GetStyleupData {

    public static final String TAG = "GetStyleupData";
    private static final String DESCRIPTION = "当前登录用户的Uid";

    @JsMethod(methodName = "getStyleupData", description = DESCRIPTION, module = "data")
    public String getStyleupData(
            @Param(type = ParamType.JS_CALLBACK) IApiModule.IJSCallback callback){
        try {
            String json = "";

            // If the lookup returns null, the resulting exception is caught below, the callback is
            // skipped and "" is returned.
            DartsApi.getDartsNullable(IBeautyDebug.class).getStyleUpData();

            // The callback is optional; without it, the value is still returned to the caller.
            if (null != callback) {
                callback.invokeCallback(json);
            }
            return json;
        } catch (Exception e) {
            MLog.logErrorWithThrowable(TAG, "getStyleupData error", e);
        }
        return "";
    }
}
