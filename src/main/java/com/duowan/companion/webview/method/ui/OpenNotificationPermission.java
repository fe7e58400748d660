/*
 * Answers the page's "openNotificationPermission" call in the "ui" module. It reads whether app
 * notifications are enabled, opens the notification settings screen on the current activity and
 * reports the earlier state. The same JSON is sent to the callback wrapped in single quotes and
 * also returned.
 */
package com.duowan.companion.webview.method.ui;

import android.content.Context;

import com.duowan.mobile.jsannotation.JsMethod;
import com.duowan.mobile.jsannotation.Param;
import com.duowan.mobile.jsannotation.ParamType;
import com.yy.mobile.util.NotificationsUtils;
import com.yy.mobile.util.activity.YYActivityManager;
import com.yy.mobile.util.javascript.ResultData;
import com.yy.mobile.util.javascript.apiModule.IApiModule;
import com.yy.mobile.util.json.JsonParser;
import com.yy.mobile.util.log.MLog;

/**
 * @Description Opens the permission to send notifications
 *
 */
public class OpenNotificationPermission {
    private static final String TAG = "OpenNotificationPermiss";
    //Method description
    private static final String description = "打开通知权限";


    @JsMethod(description = description, methodName = "openNotificationPermission", module = "ui")
    public String invoke(@Param(type = ParamType.JSON_PARAM) String context,
                         @Param(type = ParamType.CONTEXT) Context contextHolder,
                         @Param(type = ParamType.JS_CALLBACK) IApiModule.IJSCallback callback) {
        MLog.isDebugMode();
        ResultData resultData = new ResultData();
        boolean result = false;
        try {
            // Read before the settings open, so the reply describes the state before the user
            // changes anything; e.g. disabled notifications give data "0".
            result = NotificationsUtils.isAppNotificationsEnabled();
            NotificationsUtils.openNotificationSettings(YYActivityManager.INSTANCE.getCurrentActivity());
            // Code 1 here means the settings screen was requested, not that notifications are on;
            // the on/off state is only in data.
            resultData.code = 1;
            resultData.data = result ? "1" : "0";
        } catch (Throwable exception) {
            MLog.logErrorWithThrowable(TAG, "stop invoke OpenNotificationPermission,invalid error=", exception);
            // A throw from either utility call yields code 0 with the exception message and no
            // data, and that reply is sent and returned at once.
            resultData.code = 0;
            resultData.msg = exception.getMessage();
            if (callback != null) {
                String safeFormatString = "'" + JsonParser.toJson(resultData) + "'";
                callback.invokeCallback(safeFormatString);
            }
            return JsonParser.toJson(resultData);
        }
        if (callback != null) {
            String safeFormatString = "'" + JsonParser.toJson(resultData) + "'";
            callback.invokeCallback(safeFormatString);
        }
        return JsonParser.toJson(resultData);
    }
}
