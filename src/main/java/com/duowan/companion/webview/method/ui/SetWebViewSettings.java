/*
 * Answers the page's "setWebViewSettings" call in the "ui" module by parsing its JSON argument and
 * handing it to the WebView settings object carried by the JS parameter. The reply is a ResultData
 * whose fields this method never sets. It is serialized to JSON, sent to the callback in single
 * quotes and also returned.
 */
package com.duowan.companion.webview.method.ui;

import com.duowan.companion.webview.jsInterface.UiJsParam;
import com.duowan.mobile.jsannotation.JsMethod;
import com.duowan.mobile.jsannotation.Param;
import com.duowan.mobile.jsannotation.ParamType;
import com.yy.mobile.util.javascript.ResultData;
import com.yy.mobile.util.javascript.apiModule.IApiModule;
import com.yy.mobile.util.json.JsonParser;
import com.yy.mobile.util.log.MLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description Sets web page settings
 */
public class SetWebViewSettings {
    private static final String TAG = "SetWebViewSettings";
    //Method description
    private static final String description = "设置WebView";


    @JsMethod(description = description, methodName = "setWebViewSettings", module = "ui")
    public String invoke(@Param(type = ParamType.JSON_PARAM) String context,
                         @Param(type = ParamType.JS_PARAM) UiJsParam jsParam,
                         @Param(type = ParamType.JS_CALLBACK) IApiModule.IJSCallback callback) {

        ResultData resultData = new ResultData();
        JSONObject jsonParamObj;
        try {
            // Malformed JSON throws JSONException here, which is only logged; nothing is applied,
            // but the same reply is still sent and returned.
            jsonParamObj = new JSONObject(context);
            // A missing jsParam or settings object skips applying without any sign of it in the
            // reply.
            if (jsParam != null && jsParam.getWebViewSettings() != null) {
                jsParam.getWebViewSettings().applySettings(jsonParamObj);
            }
        } catch (JSONException e) {
            MLog.logDebugMessage(TAG, "JsMethodManager.MEDTHOD_SETTEXTZOOM ");
        }

        String result = JsonParser.toJson(resultData);
        if (callback != null) {
            //The JS callback receives the result wrapped in single quotes
            String safeFormatString = "'" + result + "'";
            callback.invokeCallback(safeFormatString);
        }
        return result;
    }
}
