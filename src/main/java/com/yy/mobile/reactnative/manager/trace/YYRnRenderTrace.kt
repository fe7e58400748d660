/*
 * Measures how long a React Native bundle takes to draw its content, and reports that cost at most
 * once per instance. startRecordRender reads the loaded bundle details from RnContainerModule and
 * opens a timing trace. It then either reports at once, when the context is not resumed or the
 * view is hidden, or registers a ReactMarker listener and a lifecycle listener. The marker
 * listener closes the trace when CONTENT_APPEARED fires for the bundle's module name, and a host
 * pause or destroy goes through exitRecordRender instead. Every report path passes through
 * tryMarkReported, so whichever path fires first wins and the rest are dropped.
 */
package com.yy.mobile.reactnative.manager.trace

import android.text.TextUtils
import android.view.View
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactMarker
import com.facebook.react.bridge.ReactMarkerConstants
import com.facebook.react.common.LifecycleState
import com.yy.mobile.reactnative.rnbridge.modules.RnContainerModule
import com.yy.mobile.reactnative.ui.view.YYReactRootView
import com.yy.mobile.reactnative.utils.RLog

class YYRnRenderTrace {
    private val tag = "YYRnRenderTrace"

    /**
     * Set to true once by tryMarkReported and never cleared, so each instance sends at most one
     * result; volatile so a write on one thread is seen by callbacks running on another.
     */
    @Volatile
    private var hasReported = false
    /**
     * Saved by startRecordRender and read by reportRenderCost; while it is null every id falls
     * back to -1, so the report is used up without calling finishResultTrace.
     */
    private var bundleInfo: RnContainerModule.LoadedBundleInfo? = null
    /**
     * Key from BundleLoadTrace.startTrace that reportRenderCost passes to finishResultTrace; it
     * stays empty until a start gets past the bundle checks.
     */
    private var costTraceKey = ""
    /**
     * Kept so exitRecordRender and a later startRecordRender can unregister it; lifecycleContext
     * is the context that lifecycleListener was added to.
     */
    private var markerListener: ReactMarker.MarkerListener? = null
    private var lifecycleListener: LifecycleEventListener? = null
    private var lifecycleContext: ReactContext? = null

    // 统计耗时 结束 render 失败统计
    fun exitRecordRender(from: String, renderType: String) {
        // getOrNull keeps an empty biz config array from throwing; biz is only logged.
        val biz = bundleInfo?.getBizConfigArray()?.getOrNull(0)?.id
        RLog.info(tag, "exitRecordRender from:$from" + ", biz:" + biz + " hasReport:" + hasReported)
        markerListener?.let {
            ReactMarker.removeListener(it)
            markerListener = null
        }
        lifecycleListener?.let {
            lifecycleContext?.removeLifecycleEventListener(it)
            lifecycleListener = null
            lifecycleContext = null
        }
        // Runs after both listeners are unregistered; if a result was already sent,
        // tryMarkReported turns this call into a no-op beyond the log above.
        reportRenderCost(from, renderType, "")
    }

    // 开始统计 rn render 耗时
    fun startRecordRender(
        reactContext: ReactContext?,
        yyReactRootView: YYReactRootView?
    ) {
        // A null context or a missing module yields null here, so recording is skipped without
        // touching any state.
        val rnContainerModule = reactContext?.getNativeModule(
            RnContainerModule::class.java
        )
        RLog.info(tag, "#bundleLoad renderCostTrace start")
        if (rnContainerModule != null) {
            val bundleInfo = rnContainerModule.getLoadedBundleInfo()
            if (bundleInfo != null) {
                try {
                    // 开始耗时统计
                    val key = BundleLoadTrace.startTrace("ct_res_render_cost_time")
                    // -1 and the empty string mark missing values. The appeared path reports only
                    // when all four are filled, so a bundle with no biz configs keeps bizId at -1
                    // and is never sent.
                    var commonId = -1
                    var commonVersion = ""
                    var bizId = -1
                    var bizVersion = ""
                    val moduleName = bundleInfo.getModuleNameValue()
                    val commonBundleConfig = bundleInfo.getCommonConfigValue()
                    if (commonBundleConfig != null) {
                        commonId = commonBundleConfig.id
                        commonVersion = commonBundleConfig.bundleVersion
                    }

                    val bizBundleConfigArray = bundleInfo.getBizConfigArray()
                    if (bizBundleConfigArray?.isNotEmpty() == true) {
                        bizId = bizBundleConfigArray[0].id
                        bizVersion = bizBundleConfigArray[0].bundleVersion
                    }
                    // Listeners from an earlier start are unregistered before new ones may be
                    // added.
                    markerListener?.let {
                        ReactMarker.removeListener(it)
                    }
                    lifecycleListener?.let {
                        lifecycleContext?.removeLifecycleEventListener(it)
                    }
                    // Stored before the early returns below, so the paused and not-visible reports
                    // carry this key and this bundle's ids.
                    costTraceKey = key
                    this.bundleInfo = bundleInfo
                    // ReactCxt 未处于resume 状态，不进入render统计
                    val lifecycleState = reactContext.lifecycleState
                    RLog.info(
                        tag,
                        "#bundleLoad renderCostTrace start, reactCxtLifecycleState:$lifecycleState"
                    )
                    if (lifecycleState != LifecycleState.RESUMED) {
                        // Sent with type 4 and the bundle's extraInfo; this uses up the single
                        // report, so later report calls on this instance do nothing.
                        reportRenderCost(
                            "pauseBeforeRNInstanceCreate",
                            RENDER_TYPE_PAUSED,
                            bundleInfo.extraInfo
                        )
                        return
                    }
                    // 本地持有的RnView已经不可见了，不再记录render时间
                    if (!isViewVisible(yyReactRootView)) {
                        RLog.info(tag, "loadButRnViewNotVisible")
                        // Sent with type 3; no listeners are added on this path.
                        reportRenderCost(
                            "loadButRnViewNotVisible",
                            RENDER_TYPE_NOT_VISIBLE,
                            bundleInfo.extraInfo
                        )
                        return
                    }
                    // 添加 容器状态， 当容器失活销毁时，不再进行render的耗时统计
                    val lifecycleEventListener: LifecycleEventListener =
                        object : LifecycleEventListener {
                            // Needs no action, because the listener is only added once the context
                            // is already resumed.
                            override fun onHostResume() {
                            }

                            // A pause or destroy ends recording through exitRecordRender, which
                            // removes both listeners and reports type 2 unless a result was
                            // already sent.
                            override fun onHostPause() {
                                exitRecordRender("PAUSE", RENDER_TYPE_HOST_EVENT)
                            }

                            override fun onHostDestroy() {
                                exitRecordRender("DESTROY", RENDER_TYPE_HOST_EVENT)
                            }
                        }
                    // The listener and its context are both kept, so exitRecordRender unregisters
                    // from the same context.
                    reactContext.addLifecycleEventListener(lifecycleEventListener)
                    lifecycleListener = lifecycleEventListener
                    lifecycleContext = reactContext
                    val markerListener: ReactMarker.MarkerListener =
                        object : ReactMarker.MarkerListener {
                            // Called for every React marker; instanceKey is only logged and does
                            // not filter.
                            override fun logMarker(marker: ReactMarkerConstants?, markerTag: String?, instanceKey: Int) {
                                // Only CONTENT_APPEARED counts, and markerTag carries the module name it
                                // fired for.
                                if (marker == ReactMarkerConstants.CONTENT_APPEARED) {
                                    RLog.info(
                                        tag,
                                        "#bundleLoad renderCostTrace ReactMarker addListener commonId:" + commonId + ", commonVersion:" + commonVersion
                                                + ",bizId:" + bizId + ",bizVersion:" + bizVersion
                                                + ",moduleName: " + moduleName + ",p0:" + marker + ", p1:" + markerTag + ", p2:" + instanceKey
                                    )

                                    if (moduleName == markerTag) { // 创建的模块名和回调的一致
                                        // If any id or version is missing, no result is sent, but
                                        // the listeners are still removed below.
                                        if (commonId != -1 && bizId != -1 && !TextUtils.isEmpty(
                                                commonVersion
                                            ) && !TextUtils.isEmpty(
                                                bizVersion
                                            )
                                        ) {
                                            // Claims the single report first, so a pause or
                                            // destroy arriving at the same time cannot send a
                                            // second result; the key captured at start is used
                                            // here.
                                            if (tryMarkReported()) {
                                                BundleLoadTrace.finishResultTrace(
                                                    key,
                                                    commonId, commonVersion, bizId,
                                                    bizVersion, moduleName, RENDER_TYPE_APPEARED,
                                                    bundleInfo.extraInfo
                                                )
                                            }
                                        }
                                        // Unregisters itself once the matching module has
                                        // appeared; markers for other module names leave it in
                                        // place.
                                        ReactMarker.removeListener(this)
                                        reactContext.removeLifecycleEventListener(lifecycleEventListener)
                                    } else {
                                        RLog.info(
                                            tag,
                                            "#bundleLoad renderCostTrace not match, component:" + moduleName + ", p1: " + markerTag
                                        )
                                    }
                                }
                            }
                        }
                    // Stored before it is added, so exitRecordRender can find it as soon as it can
                    // fire.
                    this.markerListener = markerListener
                    ReactMarker.addListener(markerListener)
                } catch (e: Throwable) {
                    // A throw from trace or listener setup is logged and recording for this start
                    // is abandoned.
                    RLog.error(tag, "#renderCostTrace ReactMarker error:", e)
                }
            }
        }
    }

    // 向上最多检查 MAX_PARENT_DEPTH 层，途经的 View 均可见则视为可见
    private fun isViewVisible(view: View?): Boolean {
        // A null view never enters the loop and counts as not visible.
        var curView: View? = view
        var depth = 0
        while (curView != null && curView.visibility == View.VISIBLE) {
            val parent = curView.parent
            // A parent that is not a View, including a null parent of a detached view, ends the
            // walk as visible.
            if (parent !is View) {
                return true
            }
            depth++
            curView = parent
            // Example: the view and its first four ancestors are checked; stepping to the fifth
            // ancestor makes depth 5 and returns true without checking it, while a GONE view
            // earlier in the chain ends the loop with false.
            if (depth >= MAX_PARENT_DEPTH) {
                return true
            }
        }
        return false
    }

    // 上报 render 耗时，只上报一次
    private fun reportRenderCost(from: String, renderType: String, extraInfo: String?) {
        // Only the caller that wins tryMarkReported logs and sends; later calls return silently.
        if (tryMarkReported()) {
            val moduleName = bundleInfo?.getModuleNameValue() ?: ""
            val commonBundleConfig = bundleInfo?.getCommonConfigValue()
            // Ids and versions are rebuilt from the stored bundleInfo, with the same -1 and empty
            // defaults as startRecordRender.
            var commonId = commonBundleConfig?.id ?: -1
            var commonVersion = commonBundleConfig?.bundleVersion ?: ""
            val bizBundleConfigArray = bundleInfo?.getBizConfigArray()
            var bizId = -1
            var bizVersion = ""
            if (bizBundleConfigArray != null && bizBundleConfigArray.isNotEmpty()) {
                bizId = bizBundleConfigArray[0].id
                bizVersion = bizBundleConfigArray[0].bundleVersion
            }
            RLog.info(
                tag, "#bundleLoad renderCostTrace end from:$from" + ", renderType:" + renderType
                        + ", commonId:" + commonId + ", commonVersion:" + commonVersion
                        + ", bizId:" + bizId + ", bizVersion:" + bizVersion + ",moduleName: " + moduleName
            )
            // Missing values skip finishResultTrace, yet the report is already marked done, so no
            // later path can send.
            if (commonId != -1 && bizId != -1 && commonVersion.isNotEmpty() && bizVersion.isNotEmpty()
            ) {
                BundleLoadTrace.finishResultTrace(
                    costTraceKey, commonId, commonVersion, bizId, bizVersion,
                    moduleName,
                    renderType,
                    extraInfo ?: ""
                )
            }
        }
    }

    /**
     * Test-and-set under the instance lock: the first caller gets true and every later caller gets
     * false, so the appeared, paused, not-visible and host-event reports exclude one another.
     */
    private fun tryMarkReported(): Boolean = synchronized(this) {
        if (hasReported) {
            false
        } else {
            hasReported = true
            true
        }
    }

    companion object {
        /**
         * Number of parent steps isViewVisible takes before it accepts the chain as visible.
         */
        private const val MAX_PARENT_DEPTH = 5
        /**
         * Render type codes sent with the result: 1 content appeared, 2 host paused or destroyed,
         * 3 view not visible, 4 context not resumed at start.
         */
        private const val RENDER_TYPE_HOST_EVENT = "2"
        private const val RENDER_TYPE_APPEARED = "1"
        private const val RENDER_TYPE_NOT_VISIBLE = "3"
        private const val RENDER_TYPE_PAUSED = "4"
    }
}
