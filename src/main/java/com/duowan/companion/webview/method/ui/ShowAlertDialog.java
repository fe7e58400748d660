/*
 * Answers the page's "showAlertDialog" call in the "ui" module by showing a one- or two-button
 * dialog on the activity behind the JS parameter's context holder. invoke checks the holder and
 * calls showAlertOnActivity. That method parses the JSON on the UI thread, builds the dialog with
 * DialogLinkManager and reports the clicked button index to the callback. Failures set code -1 on
 * the ResultData passed down from invoke and send it. Click results reach the page only through
 * the callback, never through invoke's return value.
 */
package com.duowan.companion.webview.method.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;

import com.duowan.companion.webview.jsInterface.UiJsParam;
import com.duowan.mobile.jsannotation.JsMethod;
import com.duowan.mobile.jsannotation.Param;
import com.duowan.mobile.jsannotation.ParamType;
import com.yy.mobile.framework.dialog.DialogLinkManager;
import com.yy.mobile.util.ScreenUtil;
import com.yy.mobile.util.javascript.ResultData;
import com.yy.mobile.util.javascript.apiModule.IApiModule;
import com.yy.mobile.util.json.JsonParser;
import com.yy.mobile.util.log.MLog;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description Displays the warning dialog box
 *
 * Parameters (JSON):
 * message - content (required)
 * buttons - button texts (required), at most 2 are used
 * title
 * cancelable - whether it can be cancelled, default false
 * cancelOnTouchOutside - whether a touch outside the dialog cancels it, default false
 * tipCancel - default true
 */
public class ShowAlertDialog {
    private static final String TAG = "ShowAlertDialog";

    //Method description
    private static final String description = "显示一个alert提示框";

    /**
     * Runs the dialog only while the weak holder still points to an Activity; a cleared reference
     * or a non-Activity context takes the else branch and reports code -1.
     */
    private void showAlertOnActivity(final String par, final ResultData data, final IApiModule.IJSCallback callback,
                                     final WeakReference<? extends android.content.Context> contextHolder) {
        Activity context = contextHolder.get() instanceof Activity ? (Activity) contextHolder.get() : null;
        if (context != null) {
            // Parsing and dialog creation run inside runOnUiThread, so their errors are caught and
            // reported from the UI thread rather than thrown back to invoke.
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        final JSONObject jsonObject = new JSONObject(par);
                        // Defaults when a key is absent: not cancelable, touches outside do not
                        // cancel, tipCancel true.
                        final boolean cancelable = jsonObject.optBoolean("cancelable", false);
                        boolean cancelOnTouchOutside = jsonObject
                                .optBoolean("cancelOnTouchOutside", false);
                        boolean tipCancel = jsonObject.optBoolean("tipCancel", true);

                        String title = jsonObject.optString("title", "");
                        // A missing message becomes "", which then fails the length check below.
                        final String message = jsonObject.optString("message", "");

                        JSONArray buttons = jsonObject.optJSONArray("buttons");

                        MLog.logInfo(TAG, "handleShowLocalAlertDialog message: " + message);
                        // Needs both a non-empty message and at least one button; otherwise the
                        // else branch reports index -1.
                        if (message.length() > 0 && buttons != null && buttons.length() > 0) {
                            // Extra buttons are dropped: e.g. three texts give realButtonsLen 2,
                            // so only entries 0 and 1 are used.
                            int realButtonsLen = buttons.length() > 2 ? 2 : buttons.length();
                            DialogLinkManager dialogLinkManager = new DialogLinkManager(context);
                            switch (realButtonsLen) {
                                // One button: null goes in the second text slot and entry 0 in the
                                // third, and a press on it reports index 0.
                                case 1:
                                    MLog.logInfo(TAG, "show 1 button");
                                    //Create 1 button
                                    dialogLinkManager.showOkCancelDisDialog(message,
                                            null,
                                            buttons.optString(0),
                                            cancelOnTouchOutside,
                                            cancelable,
                                            new DialogLinkManager.OkExitDialogListener() {
                                                @Override
                                                public void onOk() {
                                                    try {
                                                        // Report the index of the clicked button
                                                        JSONObject result = new JSONObject();
                                                        result.put("index", 0);
                                                        result.put("error", "");

                                                        if (callback != null) {
                                                            // JSONObject.quote makes a double-quoted JSON string
                                                            // such as "{\"index\":0,\"error\":\"\"}", unlike the
                                                            // single-quote wrapping used on the error paths.
                                                            String safeFormatString = JSONObject.quote(result.toString());
                                                            callback.invokeCallback(safeFormatString);
                                                        }
                                                    } catch (Exception e) {
                                                        MLog.logExceptionError(TAG, e);
                                                        // If building the reply fails, the callback gets the
                                                        // ResultData JSON with code -1, unwrapped.
                                                        data.code = -1;
                                                        if (callback != null) {
                                                            callback.invokeCallback(JsonParser.toJson(data));
                                                        }
                                                    }
                                                }
                                            });
                                    break;
                                // Two buttons: entry 0 goes in the second slot and entry 1 in the
                                // third; onOk reports 1 and onCancel reports 0, so each index
                                // matches the array position of the text in that slot, as in the
                                // one-button case.
                                case 2:
                                    MLog.logInfo(TAG, "show 2 button");
                                    //Create 2 buttons
                                    dialogLinkManager.showOkCancelDisDialog(message,
                                            buttons.optString(0),
                                            buttons.optString(1),
                                            cancelOnTouchOutside,
                                            cancelable,
                                            new DialogLinkManager.OkExitDialogListener() {
                                                @Override
                                                public void onOk() {
                                                    try {
                                                        // Report the index of the clicked button
                                                        JSONObject result = new JSONObject();
                                                        result.put("index", 1);
                                                        result.put("error", "");

                                                        if (callback != null) {
                                                            String safeFormatString = JSONObject.quote(result.toString());
                                                            callback.invokeCallback(safeFormatString);
                                                        }
                                                    } catch (Exception e) {
                                                        MLog.logExceptionError(TAG, e);
                                                        data.code = -1;
                                                        if (callback != null) {
                                                            callback.invokeCallback(JsonParser.toJson(data));
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onCancel() {
                                                    try {
                                                        // Report the index of the clicked button
                                                        JSONObject result = new JSONObject();
                                                        result.put("index", 0);
                                                        result.put("error", "");

                                                        if (callback != null) {
                                                            String safeFormatString = JSONObject.quote(result.toString());
                                                            callback.invokeCallback(safeFormatString);
                                                        }
                                                    } catch (Exception e) {
                                                        MLog.logExceptionError(TAG, e);
                                                        data.code = -1;
                                                        if (callback != null) {
                                                            callback.invokeCallback(JsonParser.toJson(data));
                                                        }
                                                    }
                                                }
                                            });
                                    break;
                            }
                            // Runs only after a dialog was created; in landscape with a soft
                            // navigation bar the dialog window is switched to immersive mode.
                            Dialog dialog = dialogLinkManager.dialog;
                            if (dialog != null && dialog.getWindow() != null) {
                                int orientation = context.getResources().getConfiguration().orientation;
                                if (orientation == Configuration.ORIENTATION_LANDSCAPE && ScreenUtil.hasSoftNavigationBar(context)) {
                                    MLog.logInfo(TAG, "landscape&has navigationbar");
                                    ScreenUtil.setImmersiveMode(dialogLinkManager.dialog.getWindow());
                                }
                            }
                        } else {
                            if (callback != null) {
                                // Reports index -1 with an error text; code and data are also set
                                // on the ResultData, but only the quoted object is sent, and with
                                // no callback the ResultData stays unchanged.
                                JSONObject result = new JSONObject();
                                result.put("index", -1);
                                result.put("error", "Error: message and buttons is required.");

                                data.code = -1;
                                data.data = result;

                                MLog.logInfo(TAG, "callback invoke Error: message and buttons is required.");
                                callback.invokeCallback(JSONObject.quote(result.toString()));
                            }
                        }

                    } catch (Exception e) {
                        // Any exception, including malformed JSON in par, sends the ResultData
                        // with code -1 and msg "invalid param", wrapped in single quotes.
                        MLog.logExceptionError(TAG, e);
                        data.code = -1;
                        data.msg = "invalid param";
                        if (callback != null) {
                            String safeFormatString = "'" + JsonParser.toJson(data) + "'";
                            // Return value
                            callback.invokeCallback(safeFormatString);
                        }

                    }
                }
            });
        } else {
            MLog.logDebugMessage(TAG, "stop show alert dialog, invalid context.");
            // No usable activity: code -1 is set before invoke serializes the ResultData, so the
            // returned string also carries -1.
            data.code = -1;
            if (callback != null) {
                String safeFormatString = "'" + JsonParser.toJson(data) + "'";
                // Return value
                callback.invokeCallback(safeFormatString);
            }
        }
    }


    @JsMethod(description = description, methodName = "showAlertDialog", module = "ui")
    public String invoke(@Param(type = ParamType.JSON_PARAM) String context,
                         @Param(type = ParamType.JS_PARAM) UiJsParam jsParam,
                         @Param(type = ParamType.JS_CALLBACK) IApiModule.IJSCallback callback) {

        ResultData resultData = new ResultData();

        // Requires both jsParam and its context holder; either one missing gives code -1 without
        // touching any activity.
        if (jsParam != null &&  jsParam.getContextHolder() != null) {
            MLog.logInfo(TAG, "handleShowLocalAlertDialog: " + context);
            showAlertOnActivity(context, resultData, callback, jsParam.getContextHolder());
        } else {
            resultData.code = -1;
            resultData.msg = "invalid js_param or jsParam.getContextHolder is null";
            if (callback != null) {
                // This path quotes resultData.toString() rather than its JsonParser form, so what
                // the page gets depends on ResultData's toString.
                callback.invokeCallback(JSONObject.quote(resultData.toString()));
            }
        }
        // Returned synchronously, e.g. code -1 when jsParam, holder or activity is missing; button
        // indices arrive later through the listeners and never appear here.
        return JsonParser.toJson(resultData);
    }
}
