/*
 * Shows a list dialog built from a JavaScript call and reports the index of the chosen button
 * through the callback. showActionSheet parses "title" and "buttons" and builds a ButtonItem per
 * entry, whose action calls reportButtonSelected with that entry's position. If at least one
 * button was built and the context is a FragmentActivity, it shows the dialog in a coroutine on
 * the activity's lifecycleScope. The method returns JSON true at once, whether or not a dialog
 * appears.
 */
package com.duowan.companion.webview.method.ui

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.duowan.companion.webview.jsInterface.UiJsParam
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.framework.dialog.ButtonItem
import com.yy.mobile.framework.dialog.DialogLinkManager
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.json.JSONObject

/** 列表弹窗  */
class ShowActionSheet {

    private val logTag = "ShowActionSheet"

    @JsMethod(
            methodName = "showActionSheet",
            description = "列表弹窗，比如按钮可能是buttons:[‘拍照’,‘相册’]",
            module = "ui")
    fun showActionSheet(@Param(type = ParamType.JSON_PARAM) jsonParam: String?,
                        @Param(type = ParamType.JS_PARAM) uiJsParam: UiJsParam?,
                        @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback): String? {
        var title = ""
        // If parsing fails partway, the buttons added before the failure are kept and can still be
        // shown.
        val buttonList = ArrayList<ButtonItem>()

        val ctx = uiJsParam?.contextHolder?.get()
        val fragmentCtx = ctx as? FragmentActivity

        try {
            val jsonObject = JSONObject(jsonParam)
            title = jsonObject.optString("title", "")

            /** 按钮列表 */
            val jsonList = jsonObject.optJSONArray("buttons")
            // optJSONArray returns null when "buttons" is missing or is not an array. Calling
            // length() on that null throws, the catch logs it, and with no buttons no dialog is
            // shown.
            val len = jsonList.length()
            for (i in 0 until len) {
                val idx = i
                // Each action captures its own position: buttons ['拍照','相册'] report 0 and 1.
                buttonList.add(ButtonItem(jsonList.getString(i)) { reportButtonSelected(callback, idx) })
            }
        } catch (e: Throwable) {
            MLog.logExceptionError(logTag, e)
        }

        if (buttonList.size > 0 && fragmentCtx != null) {
            // The handler logs exceptions thrown while showing the dialog instead of letting them
            // propagate.
            fragmentCtx.lifecycleScope.launch(object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    MLog.logErrorWithThrowable(logTag, "showDialogError", exception)
                }

            }) {
                // An empty title is passed as null. "取消" is the label for cancelling.
                DialogLinkManager(fragmentCtx).showCommonTextPopupDialog(if (TextUtils.isEmpty(title)) null else title, buttonList, "取消", true, true)
            }
        }

        return JsonParser.toJson(true)
    }

    private fun reportButtonSelected(callback: IApiModule.IJSCallback, i: Int) {
        // The index is sent as a bare JSON number without quotes: choosing the second button sends
        // 1.
        callback.invokeCallback(JsonParser.toJson(i))
    }
}
