/*
 * Forwards the pasteboardPwd query value of a launch intent to the RN side as an RxBus event, then
 * finishes the activity that carried that intent. observeMainActivity routes each non-null main
 * activity through receiveMainActivity to handleScheme, which SchemeLaunchActivity also calls
 * directly.
 */
package com.yy.dorlania.scheme

import android.app.Activity
import android.content.Intent
import com.duowan.companion.webview.event.NativeToH5orRNJsEvent
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.activity.ActUtils
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.log.MLog
import org.json.JSONObject

object SchemeHandler {

    private const val TAG = "SchemeHandler"

    /**
     * 处理传入的mainActivity，当主界面被成功创建时会接受此传递
     *
     * 拿到scheme信息, 转发给RN、H5或处理
     *
     * @param activity
     */
    fun handleMainActivity(activity: Activity?) {
        receiveMainActivity(activity)
    }

    /**
     * 获取最上层的Activity
     */
    private val topActivity: Activity?
        get() {
            // Falls back to the main activity when the first actList entry has been cleared or is
            // no longer alive; that fallback may itself be null.
            val curActivity = YYActivityManager.INSTANCE.actList.firstOrNull()?.get()
            return if (ActUtils.isContextAlive(curActivity)) {
                curActivity!!
            } else {
                YYActivityManager.INSTANCE.mainActivity
            }
        }

    /**
     * 接受传入主界面
     * 当主界面被创建时，将此转发到这里
     *
     * @param activity
     */
    private fun receiveMainActivity(activity: Activity?) {
        if (activity == null) {
            return
        }
        MLog.logInfo(TAG, "receive mainActivity")
        handleScheme(activity)
    }

    /**
     * 给rn侧发送剪切板事件
     * 从scheme参数中取pasteBoardPwd转发给rn
     *
     */
    private fun sendPasteboardEvent(intent: Intent) {
        // With no data URI, no event is posted. A URI without pasteboardPwd gives null, which
        // JSONObject.put drops, so the payload is "{}".
        intent.data?.also { uri ->
            val rxBus = NativeToH5orRNJsEvent().apply {
                from = "from_default"
                extra = "detectPasteboardEvent"
                payload = JSONObject()
                    .put("data", uri.getQueryParameter("pasteboardPwd"))
                    .toString()
            }
            MLog.logInfo(TAG, "send data: ${uri.getQueryParameter("pasteboardPwd")}")
            RxBus.getDefault().post(rxBus)
        }
    }

    /**
     * 处理scheme对象，并结束传入的Activity
     */
    fun handleScheme(activity: Activity) {
        MLog.logInfo(TAG, "handleScheme")
        val intent: Intent = activity.getIntent()
        // 转发给rn
        sendPasteboardEvent(intent)
        // The event is posted before the passed activity is finished, and this holds on both entry
        // paths.
        activity.finish()
    }

    /**
     * 监听mainActivity出现，出现时分发给对应的page
     *
     */
    fun observeMainActivity() {
        // observeForever has no lifecycle owner, and this code never removes the observer, so each
        // call registers one more.
        YYActivityManager.INSTANCE.mainActivityData.observeForever { activity: Activity? ->
            handleMainActivity(activity)
        }
    }


}
