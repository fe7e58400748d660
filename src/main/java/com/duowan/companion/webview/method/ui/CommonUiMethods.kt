/*
 * Implements the JS-bridge methods of the "ui" module: clipboard copy, orientation query, status
 * bar height, pull-refresh flag, a keyboard input dialog, share, toasts and native logging. Each
 * method reads the page's JSON argument string, acts on it, and usually both invokes the JS
 * callback and returns a serialized result. Results are built in a ResultData whose code field
 * signals the outcome and are serialized with JsonParser; many callbacks wrap that text in single
 * quotes. The class keeps no state besides its log tag, so the methods can be called independently
 * and in any order.
 */
package com.duowan.companion.webview.method.ui

import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.duowan.companion.webview.jsInterface.UiJsParam
import com.duowan.companion.webview.keyboard.KeyboardInputDialogFragment
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.luoxi.framework.service.CoreFactory
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.share.IShareApi
import com.yy.mobile.toast.SingleToastUtil
import com.yy.mobile.util.ClipboardUtil
import com.yy.mobile.util.FP
import com.yy.mobile.util.ScreenUtil
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule.IJSCallback
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import org.jetbrains.anko.runOnUiThread
import org.json.JSONObject

public class CommonUiMethods {
    private val logTag = "jsMethods-Ui"

    @JsMethod(description = "设置内容到粘贴板上", methodName = "copyText", module = "ui")
    fun copyText(@Param(ParamType.JSON_PARAM) param: String?,
                 @Param(ParamType.CONTEXT) context: Context?,
                 @Param(ParamType.JS_CALLBACK) callback: IJSCallback): String? {
        // The returned JSON comes from this untouched ResultData, so only the callback's "1" or
        // "0" tells the page whether the copy worked.
        val data = ResultData()
        try {
            val json = JSONObject(param)
            // getString throws when "text" is missing, and the catch then sends "0"; a null or
            // malformed param also ends there.
            val text = json.getString("text")
            // Falls back to the application context when the bridge supplies none.
            ClipboardUtil.copyToClipboard(context
                    ?: BasicConfig.getInstance().appContext, text)
            callback.invokeCallback("1")
        } catch (e: Exception) {
            callback.invokeCallback("0")
            MLog.logErrorWithThrowable(logTag, "copyText error:", e)
        }
        return JsonParser.toJson(data)
    }


    @JsMethod(description = "获取横竖屏状态", methodName = "getOrientation", module = "ui")
    fun getOrientation(@Param(ParamType.CONTEXT) context: Context?,
                       @Param(ParamType.JS_CALLBACK) callback: IJSCallback?): String? {
        val jsonObject = JSONObject()
        try {
            context?.let {
                // Only ORIENTATION_LANDSCAPE gives 1. Portrait, an undefined orientation and a
                // null context all give {"isLandscape":0}.
                if (it.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    jsonObject.put("isLandscape", 1);
                } else {
                    jsonObject.put("isLandscape", 0);
                }
            } ?: run {
                jsonObject.put("isLandscape", 0);

            }
            callback?.invokeCallback("'${jsonObject}'")
        } catch (e: Exception) {
            MLog.logExceptionError(logTag, e)
        }
        // The object text is quoted as a JSON string literal before it goes to JsonParser, so the
        // page receives a string rather than an object.
        return JsonParser.toJson(JSONObject.quote(jsonObject.toString()))
    }


    @JsMethod(description = "获取状态栏高度", methodName = "getStatusBarHeight", module = "ui")
    fun getStatusBarHeight(@Param(ParamType.JSON_PARAM) param: String?,
                           @Param(ParamType.JS_CALLBACK) callback: IJSCallback?): String {
        val statusBarHeight = ScreenUtil.getStatusBarHeight()
        // The callback gets the dp value, while the return stays in pixels. For example, if 72 px
        // converts to 24 dp on a density-3 screen, the callback sees '24' and the method returns
        // "72".
        val finalHeight = ScreenUtil.getInstance().pxToDpInt(statusBarHeight)
        MLog.logInfo(logTag, "getStatusBarHeight statusBarHeight: $statusBarHeight, finalHeight: $finalHeight")
        callback?.invokeCallback("'${finalHeight}'")
        //statusBarHeight 原样返回
        return statusBarHeight.toString()
    }

    @JsMethod(description = "设置下拉刷新", methodName = "setPullRefreshEnable", module = "ui")
    fun invoke(@Param(ParamType.JSON_PARAM) param: String?,
               @Param(ParamType.JS_PARAM) uiJsParam: UiJsParam?,
               @Param(ParamType.JS_CALLBACK) callback: IJSCallback?): String? {
        MLog.logInfo(logTag, "setPullRefreshEnable $param")
        val data = ResultData()
        try {
            // A null or empty param skips the delegate and still reports the default code. A
            // non-empty "{}" parses, and optBoolean defaults to false, so onFlagChanged(false) is
            // called.
            if (!FP.isEmptyText(param)) {
                val params = JSONObject(param!!)
                // A null uiJsParam or uiDelegate skips the change silently and still reports
                // success.
                uiJsParam?.uiDelegate?.onFlagChanged(params.optBoolean("isRefresh"))
            }
        } catch (e: Throwable) {
            MLog.logErrorWithThrowable(logTag, "setPullRefreshEnable error", e)
            // Only a parse or delegate exception marks failure. The same data then feeds both the
            // callback and the return.
            data.code = -1
        }

        callback?.invokeCallback("'${JsonParser.toJson(data)}'")

        return JsonParser.toJson(data)
    }

    @JsMethod(description = "打开编辑输入", methodName = "openEditKeyboard", module = "ui")
    fun openEditKeyboard(@Param(ParamType.JSON_PARAM) jsParam: String?,
                         @Param(ParamType.CONTEXT) context: Context?,
                         @Param(ParamType.JS_CALLBACK) callback: IJSCallback?,
                         @Param(ParamType.JS_PARAM) uiJsParam: UiJsParam?): ResultData {
        val data = ResultData()
        try {
            // Any context that is not a FragmentActivity skips the dialog and returns the default
            // data without invoking the callback.
            if (context is FragmentActivity) {
                MLog.logInfo(logTag, "open openEditKeyboard")
                with(KeyboardInputDialogFragment()) {
                    // A null or malformed jsParam throws here, landing in the catch. Missing keys
                    // fall back to an empty hint and content, ime_style 0, and true for both
                    // flags.
                    with(JSONObject(jsParam)) {
                        val hint = this.optString("hint", "")
                        val content = this.optString("content", "")
                        val imeType = this.optInt("ime_style", 0)
                        val closeWhenClickSend = this.optBoolean("closeWhenClickSend", true)
                        val enterFullscreen = this.optBoolean("enterFullscreen", true)
                        setHint(hint)
                        setContent(content)
                        setImeType(imeType)
                        setCloseWhenClickSend(closeWhenClickSend)
                        setEnterFullscreen(enterFullscreen)
                    }

                    // The listener is attached after show(). onSend writes into the same data
                    // object this method returns, so the caller's ResultData can change later when
                    // the user sends.
                    show(context.supportFragmentManager, "webview_editor")
                    setCallback(object : KeyboardInputDialogFragment.KeyboardInputEnterCallback {
                        override fun onSend(content: String) {
                            data.data = content
                            var param = JsonParser.toJson(data)
                            if(!TextUtils.isEmpty(param)){
                                // Single quotes are escaped because the payload is wrapped in
                                // single quotes for the callback. For example, content it's
                                // arrives as it\'s.
                                if (param.contains("'")) {
                                    param = param.replace("'", "\\'")
                                }
                            }
                            MLog.logInfo(logTag,"param==${param}")
                            callback?.invokeCallback("'${param}'")
                        }

                        // Cancelling and typing are not reported to the page; only a send invokes
                        // the callback.
                        override fun onCancel() {}
                        override fun onContentChanged(content: String) {}

                    })
                }
            }

        } catch (e: Throwable) {
            MLog.logExceptionError(logTag, e)
            data.code = -1
            data.msg = e.toString()
            // Unlike onSend, the error payload is passed without surrounding quotes.
            callback?.invokeCallback(JsonParser.toJson(data))
        }
        return data
    }

    @JsMethod(description = "分享", methodName = "share", module = "ui")
    fun share(@Param(ParamType.JSON_PARAM) param: String?,
              @Param(ParamType.JS_CALLBACK) callback: IJSCallback?): String? {
        // A null or empty param returns null and never invokes the callback.
        if (param == null || param.isEmpty()) {
            return null
        }

        val data = ResultData()
        try {
            val json = JSONObject(param)
            // shareType, title, desc and imgUrl are required, because getString throws when one is
            // absent and the catch reports code 1. shareUrl is optional and becomes null when
            // missing.
            val shareType = json.getString("shareType")
            val title = json.getString("title")
            val desc = json.getString("desc")
            val imgUrl = json.getString("imgUrl")
            val shareUrl = if (json.has("shareUrl")) json.getString("shareUrl") else null
            val shareApi = CoreFactory.getService(IShareApi::class.java)
            // Codes 0 and 1 pass through, and any other code becomes 2. The method returns data as
            // it stands when share() returns, so a result delivered later reaches only the
            // callback.
            shareApi.share(title, desc, imgUrl, shareUrl, shareType) { code, message ->
                when (code) {
                    0 -> data.code = 0
                    1 -> data.code = 1
                    else -> data.code = 2
                }
                data.msg = message
                MLog.logInfo(logTag,"share callback: "+JsonParser.toJson(data))
                callback?.invokeCallback("'${JsonParser.toJson(data)}'")
            }
        } catch (e: Exception) {
            // Bad input reuses code 1, so the page sees the same code as a share that reported 1.
            data.code = 1
            callback?.invokeCallback("'${JsonParser.toJson(data)}'")
            MLog.logErrorWithThrowable(logTag, "share error message: ", e)
        }

        return JsonParser.toJson(data)
    }

    @JsMethod(description = "显示一个文字提示", methodName = "toast", module = "ui")
    fun showToast(@Param(ParamType.JSON_PARAM) param: String?,
                  @Param(ParamType.JS_PARAM) uiJsParam: UiJsParam?,
                  @Param(ParamType.JS_CALLBACK) callback: IJSCallback?): String? {
        val data = ResultData()
        // Uses the application context, so this works without an activity.
        val context = BasicConfig.getInstance().appContext
        try {
            val json = JSONObject(param)
            val msg = json.optString("msg", "")
            val duration = json.optInt("duration", 1)
            // An empty or missing msg sets -1 with "invalid msg" and shows nothing. A null or
            // malformed param throws instead and gets -1 without a message.
            if (TextUtils.isEmpty(msg)) {
                data.code = -1
                data.msg = "invalid msg"
            }

            if (context != null && !TextUtils.isEmpty(msg)) {
                MLog.logInfo(logTag, "js call show toast : $msg")
                // Showing is posted to the UI thread, so the code and callback reflect only input
                // validation, not whether the toast appeared.
                context.runOnUiThread {
                    SingleToastUtil.showDefaultToast(msg)
                }
            }
        } catch (e: Exception) {
            MLog.logErrorWithThrowable(logTag, "showToast error", e)
            data.code = -1
        }
        var jsonMessage = JsonParser.toJson(data)
        callback?.invokeCallback("'${jsonMessage}'")
        return jsonMessage
    }

    @JsMethod(description = "显示一个文字提示", methodName = "toastCenter", module = "ui")
    fun showToastCenter(@Param(ParamType.JSON_PARAM) param: String?,
                  @Param(ParamType.JS_PARAM) uiJsParam: UiJsParam?,
                  @Param(ParamType.JS_CALLBACK) callback: IJSCallback?): String? {
        val data = ResultData()
        val context = BasicConfig.getInstance().appContext
        try {
            val json = JSONObject(param)
            val msg = json.optString("msg", "")
            val duration = json.optInt("duration", 1)
            if (TextUtils.isEmpty(msg)) {
                data.code = -1
                data.msg = "invalid msg"
            }

            if (context != null && !TextUtils.isEmpty(msg)) {
                MLog.logInfo(logTag, "js call show toast : $msg")
                context.runOnUiThread {
                    // Centering is switched on just for this toast and then replaced by a fresh
                    // non-centered config within the same UI task. Toasts shown afterwards
                    // therefore use a default config with centered false, whatever config was set
                    // before.
                    with(SingleToastUtil.ToastConfig()) {
                        centered = true
                        SingleToastUtil.setConfig(this)
                    }
                    SingleToastUtil.showDefaultToast(msg)
                    with(SingleToastUtil.ToastConfig()) {
                        centered = false
                        SingleToastUtil.setConfig(this)
                    }
                }
            }
        } catch (e: Exception) {
            MLog.logErrorWithThrowable(logTag, "showToast error", e)
            data.code = -1
        }
        // Validation follows the same rules as showToast: -1 for an empty msg or unparseable
        // input.
        var jsonMessage = JsonParser.toJson(data)
        callback?.invokeCallback("'${jsonMessage}'")
        return jsonMessage
    }

    @JsMethod(description = "打印日志到原生log", methodName = "webViewLog", module = "ui")
    fun webViewLog(@Param(ParamType.JSON_PARAM) jsonParam: String,
                          @Param(ParamType.JS_CALLBACK) callback: IJSCallback?): String? {
        val data = ResultData()
        MLog.logInfo(logTag, "webViewLog  = $jsonParam")
        // The JSON check runs inside the posted task, so its result reaches only the callback. The
        // return value is built from data as it stands when YYTaskExecutor.post returns.
        YYTaskExecutor.post {
            try {
                // The object is built only to validate the text. A JSON array or any non-object
                // string counts as invalid.
                JSONObject(jsonParam)
            } catch (e: Exception) {
                data.code = -1
                data.msg = "invalid json string"
                MLog.logError(logTag, "invalid json string")
            }
            // The callback receives the serialized result quoted as a JSON string literal,
            // carrying -1 and "invalid json string" when validation failed.
            callback?.invokeCallback(JSONObject.quote(JsonParser.toJson(data)))
        }
        return JsonParser.toJson(data)
    }

}
