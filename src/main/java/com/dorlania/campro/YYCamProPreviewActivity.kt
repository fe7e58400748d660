/*
 * Shows a camera preview page whose views follow the view model's status flow. Each status value
 * sets the visibility and texts of the status, video, button and tip views, and is reported as an
 * exposure event. In the INIT status, the main button requests permissions and waits for other
 * camera preview activities to be destroyed. It then attaches the preview view and asks the view
 * model to connect and start the video engine. An incoming-call flow drives a draggable floating
 * button. The page closes on any view-model message and on kick-off bus events bound in onCreate
 * and unbound in onDestroy.
 */
package com.dorlania.campro

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.annotation.RouteDoc
import com.dorlania.thunder.IBeautyThunderDelegate
import com.duowan.basesdk.app.CallInComingInfo
import com.duowan.basesdk.app.IRnToNativeCore
import com.duowan.companion.webview.event.NativeToH5orRNJsEvent
import com.pelmezo.livesdk.video.ThunderPreviewView
import com.yy.android.sniper.annotation.inject.BusEvent
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.android.sniper.api.event.EventProxy
import com.yy.dorlania.R
import com.yy.dorlania.env.EnvThunderRtcVideoInfoWatcher
import com.yy.dorlania.preview.DraggableFloatingButton
import com.yy.dorlania.preview.GLCameraActivity
import com.yy.dorlania.preview.GLSurfaceCameraActivity
import com.yy.hiidostatis.defs.obj.Property
import com.yy.luoxi.framework.app.BaseAppCompatActivity
import com.yy.luoxi.framework.service.CoreFactory
import com.yy.luoxi.framework.service.cores.IBaseHiidoStatisticCore
import com.yy.mobile.framework.immersion.ImmersionBar
import com.yy.mobile.framework.permission.PermissionActivityResultLauncher
import com.yy.mobile.framework.sniper.BusEventErrorHandler
import com.yy.mobile.plugin.main.events.IAuthClient_onKickOff_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onPreKickOff_EventArgs
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher
import com.yy.mobile.reactnative.ui.style.SystemBarStyle
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.toast.SingleToastUtil
import com.yy.mobile.util.ScreenUtil
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.activity.waitAllActivitiesDestroyed
import com.yy.mobile.util.log.MLog
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog

/**
 * Registers the page under the /Campro/Preview route, so it is opened by path rather than by
 * class.
 */
@RouteDoc(desc = "Acme开播插件的预览页面", eg = "dorlania://Campro/Preview", minVer = "1.0.0")
@Route(name = "YYCamProPreviewActivity", path = "/Campro/Preview")
class YYCamProPreviewActivity : BaseAppCompatActivity() {

    companion object {
        private const val TAG = "YYCamProPreviewActivity"

        private const val permissionTip = "请在设置中开启相关权限，才能视频通话哦～"
    }

    /**
     * Back presses are swallowed. The page closes through explicit finish() calls: buttons,
     * view-model messages, denied permissions, the floating button or kick-off.
     */
    override fun onBackPressed() {
    }

    /**
     * Latest value from the incoming-call flow. The floating button's click handler reads it, and
     * does nothing while it is null.
     */
    private var callInComingInfo : CallInComingInfo? = null

    /**
     * All three views are looked up once in bindViews and stay null until then.
     */
    private var previewContainer: ViewGroup? = null
    private var previewFrame : FrameLayout? = null
    private var thunderPreview : ThunderPreviewView ? = null

    private lateinit var permissionResultLauncher: PermissionActivityResultLauncher

    /**
     * Creation time of this page. Incoming calls created after it trigger toasts, and older ones
     * are shown silently.
     */
    private var  startTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        // Recorded before super.onCreate, so the cut-off for toasts is as early as possible.
        startTime = System.currentTimeMillis()

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_campro_preview)
        EnvThunderRtcVideoInfoWatcher.checkActivity(this)
        initImmersionBar()
        bindViews()
        // Messages are collected only while the page is at least STARTED. Any emission, null
        // included, closes the page; a non-null one is first shown as a toast.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.messages.collectLatest {
                    MLog.logInfo(TAG, "receive finish event: $it")
                    if (it != null) {
                        SingleToastUtil.showDefaultToast(it)
                    }
                    finish()
                }
            }
        }

        // The binder is created once per activity instance. Its own guard makes a repeated
        // bindEvent a no-op.
        if (eventBinder == null) {
            eventBinder = ProjectEventBinder()
        }
        eventBinder?.bindEvent(this)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the bus subscriptions so events no longer reach this finished activity.
        eventBinder?.unBindEvent()
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Shared by the main, cancel, customer-service and switch buttons. Each branch may set a
     * click-type code, and a non-null code is reported once at the end with the current page type.
     */
    private val clickListener = View.OnClickListener {
        var clickType : String? = null
        // 点击事件处理逻辑
        when (it?.id) {
            // Cancel asks the view model to cancel the connection before closing, and reports code
            // "2".
            R.id.cancel_button -> {
                // 点击取消，直接关闭页面
                viewModel.cancelConnect()
                finish()
                clickType = "2"
            }
            R.id.customer_service_button -> {
                YYReactNativeLauncher
                    .fromBundleId(98, "CustomerServicePage")
                    .createActivityLauncher(this)
                    .withStatusBar(SystemBarStyle.TRANSPARENT_DARK)
                    .launch()
                clickType = "4"
            }
            // The switch button only reverses the camera. It reports its own event and leaves
            // clickType null, so no click-type report follows.
            R.id.switch_button -> {
                retryConnection()
                CoreFactory.getService(IBaseHiidoStatisticCore::class.java)
                    .reportEventId("60141858")
            }
            // What the main button does depends on the status at click time. Statuses other than
            // INIT, SUC and CONNECTING do nothing and report nothing.
            R.id.main_button -> {
                // 点击主按钮
                clickType = when (viewModel.status.value) {
                    PreviewStatus.INIT -> {
                        // 初始页面，主动申请权限
                        initPermission()
                        "1"
                    }
                    // Once connecting or connected, the main button ends the connection and closes
                    // the page with code "3".
                    PreviewStatus.SUC, PreviewStatus.CONNECTING -> {
                        // 接通页面，点击关闭页面
                        viewModel.finishConnect()
                        finish()
                        "3"
                    }
                    else -> null
                }
            }
        }

        // For example, a main-button click in INIT reports click_type "1" with that status's page
        // type.
        clickType?.let { type ->
            val hiidoCore = CoreFactory.getService(IBaseHiidoStatisticCore::class.java)
            val property = Property()
            property.putString("page_id_ste", viewModel.status.value.hiidoExposePageType)
            property.putString("click_type", type)
            hiidoCore.reportEvent("60141857", property)
        }
    }

    /**
     * Retrying a connection currently means reversing the camera through the view model.
     */
    private fun retryConnection() {
        viewModel.reverseCamera()
    }

    /**
     * 等待本app的预览页面都结束一次后，继续走通话流程
     */
    private suspend fun finishOtherPreviewActivities() {
        // Activity references are weak, so collected entries are dropped first. Only the two GL
        // camera activity types are kept.
        val finishList = YYActivityManager.INSTANCE.actList
            .mapNotNull { it.get() }
            .filter {
                it is GLCameraActivity || it is GLSurfaceCameraActivity
            }
        finishList.forEach {
            KLog.info(TAG, "finishPreviewActivity $it")
        }
        // With nothing to wait for, the call flow continues at once.
        if (finishList.isEmpty()) {
            return
        }
        val finishArr = finishList.toTypedArray()
        // Suspends until every listed activity has been destroyed. Only after that does the caller
        // attach and start the preview here.
        waitAllActivitiesDestroyed(true, *finishArr)
    }

    /**
     * Hidden and shown by the incoming-call flow, and looked up in initDragButton.
     */
    private var floatingButton: DraggableFloatingButton? = null


    /**
     * Hiding happens when the call is answered or otherwise settled (values 1 or 2). The toast is
     * shown only for calls created after this page opened.
     */
    private fun hideDraggableFloatingButton(needShowToast : Boolean) {
        MLog.logInfo(TAG, "hideDraggableFloatingButton")
        floatingButton?.visibility = View.GONE
        if (needShowToast) {
            SingleToastUtil.showDefaultToast("未及时接听，好友来电结束")
        }
    }

    private fun initDragButton() {
        floatingButton = findViewById<DraggableFloatingButton>(R.id.drag_button)

        // Collected for the whole lifecycle scope. Each new call info replaces callInComingInfo
        // before the button is shown or hidden.
        lifecycleScope.launch {
            DartsApi.getDartsNullable(IRnToNativeCore::class.java)
                .callInComingInfoFlow
                .collect {
                    // 数据更新了
                    callInComingInfo = it
                    // A null info or null time counts as 0, so no toast appears. For example,
                    // startTime 1000 and create time 1500 give true, while 900 gives false.
                    val needShowToast = (it?.getCreateTimeMillis() ?: 0L) > startTime
                    MLog.logInfo(TAG, "update callInComingInfo: $it， needShowToast： $needShowToast")
                    val acceptValue = callInComingInfo?.getAcceptValue()
                    // Accept value 0 shows the button, and 1 or 2 hide it. Null or any other value
                    // leaves the button as it is.
                    when (acceptValue) {
                        0 -> {
                            showDraggableFloatingButton(needShowToast)
                        }
                        1, 2 -> {
                            hideDraggableFloatingButton(needShowToast)
                        }
                    }
                }
        }
        floatingButton?.setOnClickListener {
            MLog.logInfo(TAG, "clickDragButton")
            lifecycleScope.launch {
                // Waits 500 ms and then re-reads callInComingInfo. A call cleared during the delay
                // therefore skips the event, the report and finish().
                delay(500)

                callInComingInfo?.let {
                    MLog.logInfo(TAG, "clickDragButton. goToRtcVideoPage: $it")
                    RxBus.getDefault().post(NativeToH5orRNJsEvent().apply {
                        extra = "CallFloatViewClick"
                    })
                    val hiidoCore = CoreFactory.getService(IBaseHiidoStatisticCore::class.java)
                    val property = Property()
                    property.putString("cur_page_name", "3")
                    hiidoCore.reportEvent("60141825", property)
                    finish()
                }
            }
        }
    }

    /**
     * A new launcher is built on every INIT main-button click. A denied request closes the page.
     */
    private fun initPermission() {
        permissionResultLauncher = PermissionActivityResultLauncher(this)
        lifecycleScope.launch {
            val permissionGot = permissionResultLauncher.requestPermissions(
                this@YYCamProPreviewActivity,
                "请在设置中开启相机权限，才能进行通话哦～",
                null,
                IBeautyThunderDelegate.requiredPermissions,
            )

            if (!permissionGot) {
                KLog.info(TAG, "request permission fail ")
                finish()
                return@launch
            }
            // 先结束else所有的预览页面，然后开启预览界面
            finishOtherPreviewActivities()
            attachPreviewView()
            startThunderPreview()
        }

    }

    private fun attachPreviewView() {
        // The view is attached only after the container has been laid out. Until its width is
        // non-zero and its height positive, the check is re-posted to the container's message
        // queue, repeating until layout completes. The preview view is placed full size in the
        // video frame, replacing any previous child.
        previewContainer?.let { container ->
            if (container.width != 0 && container.height > 0) {
                val playerView = thunderPreview ?: return
                val previewFrame = previewFrame ?: return
                previewFrame.removeAllViews()
                val layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
                previewFrame.addView(playerView, layoutParams)
                viewModel.renderPreview(playerView, 2)
            } else {
                // 等待布局完成后再启动
                container.post { attachPreviewView() }
            }
        }
    }

    /**
     * Looks up the same thunder_preview view that bindViews stored, and hands it to the view model
     * with the activity.
     */
    private fun startThunderPreview() {
        val playerView = findViewById<ThunderPreviewView>(R.id.thunder_preview)
        viewModel.connectPcAndInitThunder(this, playerView, 2)
    }

    /**
     * Must run in onCreate after setContentView, because the subscriptions below look up views by
     * id.
     */
    private fun bindViews() {
        previewContainer = findViewById<ViewGroup>(R.id.preview_container)
        thunderPreview = findViewById<ThunderPreviewView>(R.id.thunder_preview)
        previewFrame = findViewById<FrameLayout>(R.id.video_container)

        subscribePreviewStatus()

        initDragButton()
    }

    /**
     * Transparent status bar with light icons, and the navigation bar hidden. Content is not
     * fitted to system windows, so it draws under the bars.
     */
    private fun initImmersionBar() {
        // 透明沉浸式状态栏
        ImmersionBar
            .with(this)
            .fitsSystemWindows(false)
            .statusBarAlpha(0f)
            .statusBarColor(android.R.color.transparent)
            .statusBarDarkFont(false)
            .navigationBarAlpha(1f)
            .hideNavigationBar(true)
            .init()
    }

    /**
     * Each showing sets the drag range, optionally toasts, and reports an exposure event.
     */
    private fun showDraggableFloatingButton(needShowToast : Boolean) {
        MLog.logInfo(TAG, "showDraggableFloatingButton")
        floatingButton?.visibility = View.VISIBLE
        // The button's vertical drag range spans 20% to 70% of the screen's long side. For
        // example, 2400 px gives 480 to 1680.
        val longSide = ScreenUtil.getInstance().getLongSidePixels()
        val minY = longSide * 0.2f
        val maxY = longSide * 0.7f
        floatingButton?.setCustomYRange(minY, maxY)

        if (needShowToast) {
            SingleToastUtil.showDefaultToast("微信好友发来视频通话邀请，请及时接听")
        }
        val hiidoCore = CoreFactory.getService(IBaseHiidoStatisticCore::class.java)
        val property = Property()
        property.putString("cur_page_name", "4")
        hiidoCore.reportEvent("60141824", property)
    }

    /**
     * Null until onCreate creates it.
     */
    private var eventBinder: ProjectEventBinder? = null

    /**
     * Scoped to this activity, so it survives configuration changes along with its flows.
     */
    private val viewModel : CamproPreviewViewModel by viewModels()

    /**
     * Binds click listeners and maps each status to the views. The status object itself supplies
     * every visibility and text.
     */
    private fun subscribePreviewStatus() {
        // 连接状态和视图主动的对应
        val statusContainer = findViewById<ConstraintLayout>(R.id.status_container)
        val connectStatusContainer = findViewById<ConstraintLayout>(R.id.connect_status_container)
        val tvConnectStatus = findViewById<TextView>(R.id.tv_connect_status)
        val tvConnectStatusDesc = findViewById<TextView>(R.id.tv_connect_status_desc)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val mainButton = findViewById<TextView>(R.id.main_button)
        mainButton.setOnClickListener(clickListener)
        val cancelButton = findViewById<TextView>(R.id.cancel_button)
        cancelButton.setOnClickListener(clickListener)
        val failTipsContainer = findViewById<LinearLayout>(R.id.fail_tips_container)
        val customerService = findViewById<TextView>(R.id.customer_service_button)
        customerService.setOnClickListener(clickListener)
        val switchButton = findViewById<ImageView>(R.id.switch_button)
        switchButton.setOnClickListener(clickListener)
        val tvConnectedTips = findViewById<TextView>(R.id.tv_connected_tips)

        // Unlike the message flow, this collection is not paused when the page stops. It runs for
        // the whole lifecycle scope.
        lifecycleScope.launch {
            viewModel.status.collect {
                MLog.logInfo(TAG, "previewStatus is: $it")
                connectStatusContainer.visibility = it.csConnectStatusVisibility
                previewFrame?.visibility = it.videoContainerVisibility
                tvConnectedTips.visibility = it.videoContainerVisibility
                switchButton.visibility = it.videoContainerVisibility
                mainButton.visibility = it.mainButtonVisibility
                cancelButton.visibility = it.cancelButtonVisibility
                failTipsContainer.visibility = it.failTipsVisibility
                tvTitle.text = it.title
                mainButton.text = it.mainButtonText
                tvConnectStatus.text = it.connectStatusText
                tvConnectStatusDesc.text = it.connectStatusDescText

                // The timer is restarted each time INIT is emitted.
                if (PreviewStatus.INIT == it) {
                    viewModel.startTimer()
                }

                // Every status emission, repeats included, reports an exposure event with its page
                // type.
                val hiidoCore = CoreFactory.getService(IBaseHiidoStatisticCore::class.java)
                val property = Property()
                property.putString("page_id_ste", it.hiidoExposePageType)
                hiidoCore.reportEvent("60141861", property)
            }
        }
    }


    /**
     * Routes kick-off bus events to this activity's handlers. A flag set on bind gates both
     * subscription and delivery.
     */
    private class ProjectEventBinder :
        EventProxy<YYCamProPreviewActivity>() {

        /**
         * compareAndSet lets only the first call subscribe. Later calls return without adding
         * duplicate subscriptions.
         */
        override fun bindEvent(target: YYCamProPreviewActivity?) {
            if (!invoke.compareAndSet(false, true)) {
                return
            }


            this.target = target

            // Pre-kick-off and kick-off events go to the same consumer, which tells them apart by
            // type.
            mSniperDisposableList.add(
                RxBus.getDefault().observe(
                    IAuthClient_onPreKickOff_EventArgs::class.java,
                    true,
                    true
                ).subscribe(
                    mProjectConsumer
                )
            )
            mSniperDisposableList.add(
                RxBus.getDefault().observeDeprecated(IAuthClient_onKickOff_EventArgs::class.java, true)
                    .subscribe(
                        mProjectConsumer
                    )
            )

        }

        /**
         * Events arriving while the binder is not bound are ignored. Types other than the two
         * kick-off events fall through untouched.
         */
        override fun projectEventConsume(event: Any?) {
            if (!invoke.get()) {
                return
            }
            // Records which handler was entered, so an error report can name it.
            var _method = ""

            try {
                if (event is IAuthClient_onPreKickOff_EventArgs) {
                    _method = "onPreKickOff"

                    target.onPreKickOff(event)
                    return
                }
                if (event is IAuthClient_onKickOff_EventArgs) {
                    _method = "onKickOff"

                    target.onKickOff(event)
                    return
                }

            } catch (t: Throwable) {
                // Handler exceptions are reported here rather than thrown back into the bus.
                BusEventErrorHandler.reportError(target, _method, event, t)
            }
        }

    }

    /**
     * A kick-off closes the page.
     */
    @BusEvent
    fun onKickOff(busEventArgs: IAuthClient_onKickOff_EventArgs?) {
        MLog.logInfo(TAG, "onKickOff")
        finish()
    }

    /**
     * Delivered synchronously, and only logged.
     */
    @BusEvent(sync = true)
    fun onPreKickOff(event: IAuthClient_onPreKickOff_EventArgs) {
        KLog.info(TAG, "onPreKickOff")
    }
}
