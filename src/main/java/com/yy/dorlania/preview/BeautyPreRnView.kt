/*
 * Hosts the React Native beauty preview page inside a FrameLayout and relays events between it and
 * native code. show() attaches this view to IBeautyPreRnCore, keeps the PreViewCallback, builds
 * the RN view with the formula and preview packages, and adds it at full size but invisible.
 * onPreviewShow and onPreviewHide toggle that view and visibleFlag on the main thread, and
 * switchEffectType forwards to the callback there. sendEvent wraps a named event and a string map
 * into JSON and posts it on RxBus, which is how BeautyFormulaPanelView opens its panel.
 */
package com.yy.dorlania.preview

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.duowan.basesdk.beautydebug.IBeautyPreRnCore
import com.duowan.basesdk.beautydebug.IBeautyPreViewInteractCore
import com.duowan.companion.webview.event.NativeToH5orRNJsEvent
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.dorlania.preview.rnpackage.BeautyFormulaPackage
import com.yy.dorlania.preview.rnpackage.BeautyPreRnPackage
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher
import com.yy.mobile.reactnative.ui.view.YYReactNativeView
import com.yy.mobile.reactnative.ui.view.YYReactRootView
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.invisible
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import com.yy.mobile.util.visible
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject
import tv.athena.live.beauty.utils.GsonUtil

/**
 * BeautyPreRnView
 */
class BeautyPreRnView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes),
    IBeautyPreViewInteractCore {
    private var reactView: YYReactNativeView? = null
    /**
     * Public flag set from outside; isPreviewShowing reports this value, not visibleFlag.
     */
    var hasGrantCameraPermission: Boolean = false
    private var callback: PreViewCallback? = null
    /**
     * Forwarded to the main thread through YYTaskExecutor.postToMainThread. Nothing fires until show() has set the
     * callback.
     */
    override fun switchEffectType(type: String?, closeCur: Boolean) {
        YYTaskExecutor.postToMainThread {
            callback?.onPreviewType(type, closeCur)
        }
    }

    override fun isPreviewShowing(): Boolean {
        MLog.logInfo(TAG, "isHaveCameraPermission: $hasGrantCameraPermission")
        return hasGrantCameraPermission
    }

    // 预览页打开
    override fun onPreviewShow() {
        MLog.logInfo(TAG, "visible visible visible")
        YYTaskExecutor.postToMainThread {
            // reactView is null until show() runs, so an earlier call only updates visibleFlag.
            reactView?.visible()
            visibleFlag.set(true)
        }
    }

    // 预览页关闭
    override fun onPreviewHide() {
        MLog.logInfo(TAG, "invisible invisible invisible")
        YYTaskExecutor.postToMainThread {
            reactView?.invisible()
            visibleFlag.set(false)
        }
    }

    /**
     * Written only inside main-thread tasks; the atomic lets isVisible read it from any thread.
     */
    private val visibleFlag = AtomicBoolean(false)
    fun isVisible(): Boolean {
        return visibleFlag.get();
    }

    /**
     * The map is turned into a JSON string by GsonUtil and nested as a string field, so the
     * receiver decodes twice. For example, sendEvent("ShowFormulaEvent", {id=3}) gives a payload
     * of {"type":"BeautyPreViewEvent","event":"ShowFormulaEvent","data":"{\"id\":\"3\"}"}.
     */
    fun sendEvent(event: String, data: HashMap<String, String> = HashMap<String, String>()) {
        val json = JSONObject().apply {
            put("type", "BeautyPreViewEvent") // 编辑好的数据类型
            put("event", event)
            put("data", GsonUtil.toJson(data))
        }
        val evt = NativeToH5orRNJsEvent()
        evt.from = "from_default"
        evt.extra = "onBridgeEvent"
        evt.payload = json.toString()
        RxBus.getDefault().post(evt)
    }

    companion object {
        const val TAG = "BeautyPreRnView"
    }

    fun show(id: Int, from: String?, formulaFrom : String?, callBack: PreViewCallback) {
        // Attaches this view as owner before the RN view exists, so core calls can arrive while
        // reactView is still null.
        DartsApi.getDartsNullable(IBeautyPreRnCore::class.java)?.attachOwner(this@BeautyPreRnView)
        this.callback = callBack
        // The initial properties use the same id, taskFrom and formulaFrom keys that
        // BeautyFormulaPanelView later sends in ShowFormulaEvent.
        reactView = YYReactNativeLauncher
            .fromBundleId(98, "BeautyPrePageEntry")
            .setInitializeProperties(Bundle().apply {
                putInt("id", id)
                putString("taskFrom",from)
                putString("formulaFrom",formulaFrom)
            })
            .addPackage(BeautyFormulaPackage::class.java)
            .addPackage(BeautyPreRnPackage::class.java)
            .setLoadCallback(object : YYReactNativeLauncher.OnReactLoadCallback {
                override fun onLoaded(view: YYReactRootView) {
                    MLog.logInfo(TAG, "onLoadReactSuccess")
                    callBack.onPreviewClosed()
                }

                // Load errors are only logged; the callback gets nothing and the view is still
                // added below.
                override fun onError(error: Exception?) {
                    MLog.logErrorWithThrowable(TAG, "onLoadReactError", error)
                }
            })
            .createView(
                context, true
            ).origin as YYReactNativeView?

        this@BeautyPreRnView.addView(
            reactView,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // Starts hidden to match visibleFlag's initial false; only onPreviewShow makes it visible.
        reactView?.invisible()
    }
}
