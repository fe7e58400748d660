/*
 * Runs a full-screen front-camera preview with beauty effects: a GL surface view and its camera
 * helper, an RN preview overlay, the beauty, effect, gesture and formula panels, and a draggable
 * button that leaves the page to start a beauty video call. onCreate reads the intent extras,
 * binds the views, registers panel callbacks with BeautyManagerProxy, starts the RN preview behind
 * the preRnReady gate and asks for the camera permission. Once the permission is granted, RTC
 * video activities are finished, setupSurfaceView adds the surface and completes preRnReady, the
 * camera starts, and the requested panel opens after a 600 ms timer, or after the RN preview
 * reports it is loaded for the Formula type. The flags formulaPanelShowing and detailPanelShowing
 * are shared by the panel callbacks and decide whether the bottom panel may reappear. Leaving the
 * page runs releaseEffect at most once, from onPause while finishing or from onDestroy.
 */
package com.yy.dorlania.preview

import android.Manifest
import android.content.Intent
import android.content.res.Resources
import android.hardware.Camera
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.AutowiredDoc
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.annotation.RouteDoc
import com.alibaba.android.arouter.launcher.ARouter
import com.dorlania.campro.YYCamproUtils
import com.dorlania.rtc.RtcVideoActivity
import com.duowan.basesdk.app.CallInComingInfo
import com.duowan.basesdk.app.IRnToNativeCore
import com.valvatec.camera.BeautyManagerProxy
import com.valvatec.camera.uiproxy.VipDyNoticeView
import com.yy.android.sniper.annotation.inject.BusEvent
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.android.sniper.api.event.EventBinder
import com.yy.android.sniper.api.event.EventCompat
import com.yy.dorlania.MainActivity
import com.yy.dorlania.R
import com.yy.dorlania.beauty.BeautyModifyStatus
import com.yy.dorlania.beauty.YKLCameraImpl
import com.yy.dorlania.beauty.YLKCameraOperator
import com.yy.dorlania.event.StartBeautyVideoEvent
import com.yy.dorlania.ovogift.OvoVipEffectManager
import com.yy.dorlania.ovogift.UserBuyInfoUpdateEvent
import com.yy.dorlania.preview.new_.BeautyGLSurfaceView
import com.yy.dorlania.preview.new_.CameraHelper
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import com.yy.luoxi.framework.app.BaseAppCompatActivity
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.framework.dialog.DialogLinkManager
import com.yy.mobile.framework.dialog.OkCancelDialogListener
import com.yy.mobile.framework.dialog.OkCancelTitleDialogV2
import com.yy.mobile.framework.dialog.OkDialogListener
import com.yy.mobile.framework.dialog.OkTitleDialog
import com.yy.mobile.framework.immersion.ImmersionBar
import com.yy.mobile.framework.permission.PermissionActivityResultLauncher
import com.yy.mobile.kotlinex.setOnClickThrottled
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.toast.SingleToastUtil
import com.yy.mobile.util.ScreenUtil
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.activity.waitAllActivitiesDestroyed
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis
import tv.athena.live.beauty.core.api.bean.PanelDetailFragmentType
import tv.athena.live.beauty.innovation.adapter.api.IYLKCameraApi
import tv.athena.live.beauty.ui.newui.utils.isViewVisible
import tv.athena.live.beauty.ui.newui.utils.setViewInvisible
import tv.athena.live.beauty.ui.newui.utils.setViewVisible

@RouteDoc(desc = "打开美颜调试预览界面", eg = "dorlania://Beauty/Preview", minVer = "1.0.0")
@Route(name = "GLCameraActivity", path = "/Beauty/Preview")
class GLCameraActivity : BaseAppCompatActivity(), View.OnClickListener, EventCompat {
    /**
     * TAG is used for all logging; the two key constants are CommonPref keys, one for the last
     * time the all-files dialog was shown and one for whether the formula tip was already shown.
     */
    companion object {
        const val TAG = "GLCameraActivity"
        const val FILE_PERMISSION_KEY = "ALL_FILE_PERMISSION"
        const val FORMULA_TIP_KEY = "FORMULA_TIP_SHOWED"

        private const val CAMERA_PERMISSION_TIP = "请在设置中开启相机权限，才能拍摄照片/视频哦～"
    }

    private lateinit var rootLayout: RelativeLayout
    private var menuLayout: LinearLayout? = null
    private var topLayout: ConstraintLayout? = null
    private lateinit var bottomPanel: RelativeLayout
    internal var preRnView: BeautyPreRnView? = null
    private var formulaTipLayout: LinearLayout? = null
    /**
     * Created together with the activity rather than in onCreate, so showBeautyFormula and
     * releaseEffect can use it without a null check on the first call.
     */
    private var formulaPanelView: BeautyFormulaPanelView? = BeautyFormulaPanelView()
    private lateinit var eventBinder: EventBinder<GLCameraActivity>
    private var cameraHelper: CameraHelper? = null
    private var surfaceView: BeautyGLSurfaceView? = null
    private var bottomLayout: ConstraintLayout? = null
    private var previewImage: ImageView? = null
    /**
     * Flipped by compareAndSet in onCreate so the RN preview show coroutine is launched at most
     * once per instance.
     */
    private val createStarted = AtomicBoolean(false)
    /**
     * Set and cleared by the formula panel callbacks; while true, showBottomPanel does nothing and
     * openBeautyPanel asks the RN view to hide the formula panel.
     */
    private val formulaPanelShowing = AtomicBoolean(false)
    /**
     * Set by handleDetailPanelStatus; it blocks showBottomPanel and also stops the VIP check
     * dialog from opening over a detail panel.
     */
    private val detailPanelShowing = AtomicBoolean(false)
    /**
     * Holds the latest value of the incoming call flow; a non-null value is what makes the
     * floating button visible.
     */
    internal var callInInfo: CallInComingInfo? = null
    private var floatingButton: DraggableFloatingButton? = null
    private val viewModel by viewModels<GLPageViewModel>()
    /**
     * Holds the 600 ms panel-open timer so releaseEffect can dispose it if the page is left before
     * it fires.
     */
    private var delayDisposable: Disposable? = null

    /**
     * Built in initVipInfoObservers and handed to BeautyManagerProxy.showPanelByType; for the
     * StyleUp, Beauty and Filter types it is first removed from its current parent.
     */
    internal var vipNoticeView: VipDyNoticeView? = null

    @AutowiredDoc(desc = "风格装id/美颜配方id", eg = "", minVer = "1.5.0")
    @Autowired(name = "styleId")
    var styleId: Int = 0

    @AutowiredDoc(desc = "风格装id/美颜配方id", eg = "", minVer = "2.0.0")
    @Autowired(name = "from")
    var from: String? = null

    /**
     * 静态toast-分割
     */
    @AutowiredDoc(desc = "toast", eg = "", minVer = "2.3.0")
    @Autowired(name = "toastText")
    var toastTextFromRouter: String? = null

    /**
     * 安全启动，快速启动
     */
    @AutowiredDoc(desc = "安全启动或者快速启动", eg = "", minVer = "2.4.0")
    @Autowired(name = "startType")
    var startType: String? = ""

    /**
     * 美颜配方id
     */
    @AutowiredDoc(desc = "风格装id/美颜配方id", eg = "", minVer = "2.0.0")
    @Autowired(name = "formulaFrom")
    var formulaFrom: String? = ""


    /**
     * 打开美颜面板的类型
     */
    @AutowiredDoc(desc = "打开美颜面板的类型", eg = "", minVer = "1.5.0")
    @Autowired(name = "beautyType")
    var type: String? = null
    /**
     * Initialized in onCreate before requestCameraPermission runs, so the permission coroutine can
     * always use it.
     */
    private lateinit var permissionLauncher: PermissionActivityResultLauncher

    /**
     * Written only by requestCameraPermission; it gates startBeautyVideo, checkAndOpenBeautyPanel
     * and the camera restart in onResume.
     */
    private var hasCameraPermission = false
    /**
     * Set by the RN preview's onPreviewClosed callback; checkAndOpenBeautyPanel needs it to be
     * true before a Formula-type panel can be scheduled.
     */
    internal val preRnLoaded = AtomicBoolean(false)


    /**
     * 美颜面板显示状态变化的回调
     */
    private val beautyPanelStatusListener: (Boolean, Boolean) -> Unit =
        { show: Boolean, fromUser: Boolean ->
            MLog.logInfo(TAG, "onBeautyPanelStatusChange, show: $show fromUser: $fromUser")
        }

    /**
     * Handles the detail panel opening and closing: the bottom panel is hidden or restored through
     * handleDetailPanelStatus. When the BeautyEffectViewPageDialog opens, a pending
     * openBeautyPanelFlow state is consumed. Its toast is shown, failCode 808 additionally sends
     * ShowDiamondExchangeEvent to the RN view, and the flow is reset to null so the same state is
     * not replayed. Closing any detail panel schedules the VIP check dialog.
     */
    private val detailPanelStatusListener: (Boolean, PanelDetailFragmentType?) -> Unit =
        { show: Boolean, tag: PanelDetailFragmentType? ->
            MLog.logInfo(
                TAG,
                "onDetailBeautyPanelStatusChange, show: $show tag:$tag"
            )
            handleDetailPanelStatus(show)
            if (show) {
                if (tag == PanelDetailFragmentType.BeautyEffectViewPageDialog) {
                    val openPanelState = getPageViewModel().openBeautyPanelFlow.value
                    if (openPanelState != null) {
                        SingleToastUtil.showDefaultToast(openPanelState.toastMsg)
                        if (openPanelState.failCode == 808) {
                            preRnView?.sendEvent("ShowDiamondExchangeEvent")
                        }
                        getPageViewModel().openBeautyPanelFlow.value = null
                    }
                }
            } else {
                showVipCheckDialogIfNeeded()
            }
        }
    /**
     * Wraps the viewModels delegate; every access reaches the same activity-scoped
     * GLPageViewModel.
     */
    private fun getPageViewModel() = viewModel
    private fun hideFloatingButton() {
        MLog.logInfo(TAG, "hideDraggableFloatingButton")
        floatingButton?.visibility = View.GONE
    }

    /**
     * Shows the button and limits its drag range to a vertical band of the long screen side. With
     * a 2400 px long side, minY is 480 px and maxY is 1680 px. Each time it is shown, an exposure
     * event with cur_page_name 2 is reported to HiidoSDK.
     */
    private fun showFloatingButton() {
        MLog.logInfo(TAG, "showDraggableFloatingButton")
        floatingButton?.visibility = View.VISIBLE

        // 设置浮动按钮的移动区域为屏幕20%到70%
        val screenHeight = ScreenUtil.getInstance().getLongSidePixels().toFloat()
        val minY = screenHeight * 0.2f  // 屏幕顶部20%
        val maxY = screenHeight * 0.7f  // 屏幕顶部70%
        floatingButton?.setCustomYRange(minY, maxY)

        val property = Property()
        property.putString("cur_page_name", "2")
        HiidoSDK.instance().reportEvent(LoginUtil.getLoggedUid(), "60141824", "n2212", property)

    }

    /**
     * Only a visible tip is changed; it becomes invisible rather than gone, so the layout keeps
     * its space.
     */
    private fun hideFormulaTip() {
        formulaTipLayout?.let {
            if (it.isViewVisible()) {
                it.setViewInvisible()
            }
        }
    }

    /**
     * Hides both bottom containers with no flag check and switches the floating button to its
     * panel-shown icon and subtitle; showBottomPanel reverses this only when no panel flag is set.
     */
    private fun hideBottomPanel() {
        bottomLayout?.setViewInvisible()
        bottomPanel.setViewInvisible()
        updateFloatingButtonState(true)
    }

    /**
     * Updates the detail flag before the layout changes, because showBottomPanel reads that flag
     * and would otherwise keep the bottom panel hidden.
     */
    private fun handleDetailPanelStatus(isDetailPage: Boolean) {
        if (isDetailPage) {
            detailPanelShowing.set(true)
            hideBottomPanel()
        } else {
            detailPanelShowing.set(false)
            showBottomPanel()
        }

    }

    /**
     * The collection lives in lifecycleScope, so it stops when the activity is destroyed. If the
     * IRnToNativeCore darts service is absent, nothing is collected and the button keeps its
     * layout visibility.
     */
    private fun initFloatingButton() {
        floatingButton = findViewById<DraggableFloatingButton>(R.id.drag_floating_button)
        lifecycleScope.launch {
            val darts = DartsApi.getDartsNullable(IRnToNativeCore::class.java)
            darts?.callInComingInfoFlow?.collect {
                MLog.logInfo(TAG, "receiveCallInComingInfo: $it")
                callInInfo = it
                if (it != null) {
                    showFloatingButton()
                } else {
                    hideFloatingButton()
                }
            }
        }


        // A click goes through the same path as the start-call bar, including the permission check
        // and the PcSafe guide redirect in startBeautyVideo.
        floatingButton?.setOnClickListener {
            MLog.logInfo(TAG, "clickDragButton")
            lifecycleScope.launch {
                MLog.logInfo(TAG, "clickDragButton callInInfo: $callInInfo")
                startBeautyVideo()
            }
        }
    }

    /**
     * Refreshes VIP goods info and creates the notice view whose pay button calls clickPay. It
     * then collects three sources of the current effect id: beauty id changes, style id changes
     * and tab changes. For each, the notice is hidden when the id is whitelisted and refreshed
     * with that id otherwise. The listeners are registered with the view model only after all
     * collectors have been launched.
     */
    private fun initVipInfoObservers() {
        OvoVipEffectManager.refreshVipGoodsInfo("EntryGL")
        vipNoticeView = VipDyNoticeView(this) { clickPay() }
        vipNoticeView?.setLifecycleOwner(lifecycle)

        lifecycleScope.launch {
            BeautyModifyStatus.getBeautyEffectIdFlow().collect {
                if (getPageViewModel().isInWhiteList(it)) {
                    vipNoticeView?.hideView()
                } else {
                    vipNoticeView?.refreshData(it)
                }
            }
        }

        lifecycleScope.launch {
            BeautyModifyStatus.getStyleEffectIdFlow().collect {
                if (getPageViewModel().isInWhiteList(it)) {
                    vipNoticeView?.hideView()
                } else {
                    vipNoticeView?.refreshData(it)
                }
            }
        }

        lifecycleScope.launch {
            getPageViewModel().tabChangeFlow.collect { tabChange ->
                val effectIdValue = when (tabChange?.tabId) {
                    1 -> BeautyModifyStatus.getBeautyEffectIdFlow().value
                    2 -> BeautyModifyStatus.getStyleEffectIdFlow().value
                    else -> return@collect
                }
                if (getPageViewModel().isInWhiteList(effectIdValue)) {
                    vipNoticeView?.hideView()
                } else {
                    vipNoticeView?.refreshData(effectIdValue)
                }
            }
        }

        // Both collectors only log; the open-panel state itself is consumed in
        // detailPanelStatusListener.
        lifecycleScope.launch {
            getPageViewModel().payResultFlow.collect {
                MLog.logInfo(TAG, "getPayResultFlow callback: $it")
            }
        }

        lifecycleScope.launch {
            getPageViewModel().openBeautyPanelFlow.collect {
                if (it != null) {
                    MLog.logInfo(TAG, "openBeautyPanelFlow failCode: ${it.failCode}")
                }
            }
        }

        // Called after the collectors above are launched in lifecycleScope.
        getPageViewModel().registerChangeListeners()
    }

    private fun logOpenPanelError(e: Throwable) {
        MLog.logErrorWithThrowable(TAG, "openBeautyPanel", e)
    }
    /**
     * The other-view option starts selected until selfViewFlow emits; after that the two options
     * are always opposite. updateCameraRenderState is called before the collectors are attached.
     */
    private fun initMirrorViews() {
        val selfView = findViewById<TextView>(R.id.tv_mirror_self)
        selfView.setOnClickListener(this)
        val otherView = findViewById<TextView>(R.id.tv_mirror_other)
        otherView.isSelected = true
        otherView.setOnClickListener(this)
        val wechatMirrorView = findViewById<TextView>(R.id.tv_mirror_wechat)
        wechatMirrorView.setOnClickListener(this)
        getPageViewModel().updateCameraRenderState()
        lifecycleScope.launch {
            getPageViewModel().selfViewFlow.collect { isSelected ->
                selfView.isSelected = isSelected
                otherView.isSelected = !isSelected
            }
        }

        lifecycleScope.launch {
            getPageViewModel().wechatMirrorFlow.collect { isMirror ->
                wechatMirrorView.isSelected = isMirror
            }
        }
    }

    /**
     * Single.timer emits on RxJava's computation scheduler by default, so postSetupSurfaceView
     * moves the panel opening to the main thread. When no beautyType was passed, the bottom panel
     * is shown right away instead of waiting for the timer.
     */
    private fun scheduleSetupSurface() {
        delayDisposable = Single.timer(600, TimeUnit.MILLISECONDS)
            .subscribe(
                { postSetupSurfaceView(it) },
                { logOpenPanelError(it) }
            )

        if (type == null) {
            showBottomPanel()
        }
    }

    /**
     * Returns early while a formula panel is already showing, so repeated triggers do not stack
     * panels. The callbacks keep formulaPanelShowing in step with the visibility of the bottom
     * panel and formula tip.
     */
    private fun showBeautyFormula(id: Int = 0, formulaFrom: String?) {
        MLog.logInfo(TAG, "showBeautyFormula: id: $id")

        if (formulaPanelShowing.get()) {
            return
        }

        formulaPanelView?.showFormula(
            preRnView,
            id,
            object : Callback {
                override fun onFormulaShown() {
                    formulaPanelShowing.set(true)
                    hideBottomPanel()
                    hideFormulaTip()
                }

                override fun onFormulaHidden() {
                    formulaPanelShowing.set(false)
                    showBottomPanel()
                }

                // A formula event with a type first stores its whitelist info, then opens that
                // panel type with styleId 0 and an empty formulaFrom; a null type is ignored.
                override fun onFormulaEvent(type: String?, expand: String?) {
                    type?.let {
                        getPageViewModel().setBeautyWhiteInfo(type, expand)
                        openBeautyPanel(type, 0, "")
                    }
                }
            },
            from,
            formulaFrom ?: ""
        )
    }

    /**
     * Only acts on API 30 and above when all-files access has not been granted.
     */
    private fun showFilePermissionDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
            && !Environment.isExternalStorageManager()
        ) {
            MLog.logInfo(
                TAG,
                "showFilePermissionDialog Environment.isExternalStorageManager(): ${Environment.isExternalStorageManager()}"
            )
            val lastShowTime =
                CommonPref.getInstance().getLong(FILE_PERMISSION_KEY)
            // Shows the dialog at most once every two days: 2 × 24 × 60 × 60 × 1000 = 172,800,000
            // ms. A missing key reads as an old time, so the dialog can show.
            if (System.currentTimeMillis() - lastShowTime < 2 * 24 * 60 * 60 * 1000) {
                MLog.logInfo(
                    TAG,
                    "showFilePermissionDialog too fast"
                )
                return
            }

            // The time is saved before the dialog is shown, so a cancel also starts the two-day
            // wait.
            CommonPref.getInstance().putAndRegisterClear(
                FILE_PERMISSION_KEY,
                System.currentTimeMillis(),
                "所有文件权限弹出时间"
            )

            val dialog = OkCancelTitleDialogV2(
                "开启文件访问权限",
                " 用于访问媒体文件，优化美颜通话效果、加载美化资源",
                "去设置", 0,
                "取消", 0,
                false,
                object : OkCancelDialogListener {
                    override fun onCancel() {
                        MLog.logInfo(
                            TAG,
                            "showFilePermissionDialog onCancel"
                        )
                    }

                    override fun onOk() {
                        // Opens the system all-files access screen for this package through its
                        // settings action string.
                        val intent = Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION")
                        intent.data = Uri.fromParts("package", packageName, null)
                        startActivity(intent)
                    }

                })
            DialogLinkManager(this)
                .showDialog(dialog)
        }
    }

    /**
     * The tip becomes visible only while the stored flag is false, and the flag is written true on
     * every call, so it appears on the first visit only.
     */
    private fun showFormulaTipIfNeeded() {
        formulaTipLayout?.let {
            if (!CommonPref.getInstance().getBoolean(FORMULA_TIP_KEY, false)) {
                it.setViewVisible()
            }
            CommonPref.getInstance().putAndRegisterClear(
                FORMULA_TIP_KEY, true, FORMULA_TIP_KEY
            )
        }
    }

    /**
     * Splits the router text on "-" and toasts each part in order, skipping empty parts; for
     * example "a--b" gives two toasts, "a" and "b". Null or empty text shows nothing.
     */
    private fun showToastsFromRouter() {
        if (toastTextFromRouter != null && toastTextFromRouter!!.isNotEmpty()) {
            val toastValues = toastTextFromRouter!!.split("-")
            for (value in toastValues) {
                if (value.isNotEmpty()) {
                    SingleToastUtil.showDefaultToast(value)
                }
            }
        }
    }

    /**
     * Restores the bottom containers only when neither the formula panel nor a detail panel is
     * showing. requestLayout makes the constraint layout measure again after leaving the invisible
     * state.
     */
    private fun showBottomPanel() {
        if (!formulaPanelShowing.get() && !detailPanelShowing.get()) {
            bottomLayout?.setViewVisible()
            bottomPanel.setViewVisible()
            bottomLayout?.requestLayout()
            updateFloatingButtonState(false)
        }

    }

    /**
     * 开始音视频通话
     */
    private fun startBeautyVideo() {
        if (!hasCameraPermission) {
            requestCameraPermission()
            return
        }
        // 启动方式为 PcSafe 时先打开引导页
        val darts = DartsApi.getDartsNullable(IRnToNativeCore::class.java)
        if (darts?.textFlow?.value == "PcSafe") {
            openGuidePage()
            return
        }
        RxBus.getDefault().post(StartBeautyVideoEvent())
        finish()
    }

    /**
     * Does nothing on a destroyed activity. It clears the modified flag and asks the RN view to
     * close a visible formula panel when another type is opened, then lets BeautyManagerProxy show
     * the panel. The proxy's callback opens the formula panel with the given styleId and
     * formulaFrom.
     */
    internal fun openBeautyPanel(type: String?, styleId: Int, formulaFrom: String?) {
        if (isDestroyed) return
        // 清除美妆已保存状态
        BeautyModifyStatus.getModifiedFlow().value = false

        // 进入美颜tab的时候需要隐藏配方面板
        if (type != "Formula") {
            if (formulaPanelShowing.get()) {
                preRnView?.sendEvent("HideFormulaEvent")
            }
        }

        when (type) {
            "StyleUp", "Beauty", "Filter" -> {
                // For these three types the notice view is detached from its old parent and the
                // whitelist is reloaded from the formula before the panel is shown.
                vipNoticeView?.parent?.let {
                    (it as ViewGroup).removeView(vipNoticeView)
                }
                getPageViewModel().loadWhiteListFromFormula()
            }
        }

        val fm = supportFragmentManager
        BeautyManagerProxy.showPanelByType(type, fm, styleId, vipNoticeView) {
            showBeautyFormula(styleId, formulaFrom)
        }
    }

    /**
     * Converts the screen's short and long sides from pixels to dp, using the app context density
     * and falling back to the system density. For example, 1080 px at density 3.0 becomes 360 dp.
     * These sizes are passed in the GuidePage deeplink opened through ARouter.
     */
    private fun openGuidePage() {
        val shortSidePx = ScreenUtil.getInstance().getShortSidePixels()
        val shortSideDp = (shortSidePx / (BasicConfig.getInstance()?.appContext?.resources?.displayMetrics?.density ?: Resources.getSystem().displayMetrics.density)).toInt()
        val longSidePx = ScreenUtil.getInstance().getLongSidePixels()
        val longSideDp = (longSidePx / (BasicConfig.getInstance()?.appContext?.resources?.displayMetrics?.density ?: Resources.getSystem().displayMetrics.density)).toInt()
        MLog.logInfo(TAG, "startType width: $shortSideDp, height: $longSideDp")

        val deeplink = "dorlania://YCT/openCenterPopView?bundleId=98&componentName=GuidePage&width=${shortSideDp}&height=${longSideDp}&hideClose=1&bdAlpha=0&backgroundColor=00000000"
        val uri = Uri.parse(deeplink)
        ARouter.getInstance().build(uri).navigation(this)
    }

    /**
     * Both the RN preview and the camera permission must be ready. It is called after RN loading
     * and after surface setup, so whichever finishes last schedules the panel.
     */
    internal fun checkAndOpenBeautyPanel(from: String) {
        MLog.logInfo(
            TAG,
            "checkAndOpenBeautyPanel: from: $from isCompletePreRnLoad: ${preRnLoaded.get()} hasGrantCameraPermission: $hasCameraPermission"
        )
        if (!preRnLoaded.get()) {
            return
        }
        if (!hasCameraPermission) {
            return
        }

        scheduleSetupSurface()
    }

    /**
     * Waits 500 ms after a detail panel closes, then offers the VIP check dialog when unpaid
     * effects are selected. It is skipped if the activity is destroyed, the state is saved or a
     * detail panel reopened. The whitelist is cleared after the dialog is shown or when nothing is
     * selected, but not on that early return.
     */
    private fun showVipCheckDialogIfNeeded() {
        MLog.logInfo(TAG, "checkNeedShowVipCheckDialog by delay 500")
        lifecycleScope.launch {
            delay(500L)
            val selectedEffectItems = getPageViewModel().getSelectedEffectItems()
            if (selectedEffectItems.isNotEmpty()) {
                val fm = supportFragmentManager
                if (isDestroyed || fm.isStateSaved || detailPanelShowing.get()) {
                    MLog.logDebugMessage(
                        TAG, "showPluginUpgradeDialog fail! " +
                                "destroy:$isDestroyed  show:${detailPanelShowing.get()}"
                    )
                    return@launch
                }
                UseVipCheckDialogFragment(
                    getPageViewModel(),
                    selectedEffectItems
                ).show(fm, "UseVipCheckDialogFragment")

            }

            getPageViewModel().clearWhiteList()
        }
    }

    /**
     * Pays for the effect of the current tab only: tab 1 uses the beauty id, tab 2 the style id,
     * and a value of 0 or less is ignored.
     */
    private fun clickPay() {
        MLog.logInfo(TAG, "clickPay")
        val tabChange = getPageViewModel().tabChangeFlow.value
        if (tabChange != null) {
            if (tabChange.tabId == 1) {
                val effectIdValue = BeautyModifyStatus.getBeautyEffectIdFlow().value
                if (effectIdValue > 0) {
                    getPageViewModel().singlePay(effectIdValue, 1)
                }
            } else if (tabChange.tabId == 2) {
                val effectIdValue = BeautyModifyStatus.getStyleEffectIdFlow().value
                if (effectIdValue > 0) {
                    getPageViewModel().singlePay(effectIdValue, 2)
                }
            }
        }
    }

    /**
     * Makes releaseEffect idempotent, because both onPause while finishing and onDestroy call it.
     */
    private var effectReleased = false

    /**
     * Releases the camera helper first and then the surface renderer, resets the shared modify
     * status, cancels the pending panel timer, releases the formula panel and lets the screen turn
     * off again.
     */
    private fun releaseEffect() {
        if (effectReleased) {
            return
        }
        MLog.logInfo(TAG, "destroyEffect")
        effectReleased = true
        // 释放相机资源
        cameraHelper?.releaseCamera()
        // 释放美颜资源
        surfaceView?.releaseCamera()
        // 清理美妆保存状态
        BeautyModifyStatus.reset()
        //取消订阅回调
        delayDisposable?.dispose()
        formulaPanelView?.release()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * A logged-out user is sent to MainActivity and this page finishes before any view or camera
     * setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!LoginUtil.isLoggedIn()) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            return
        }

        // Bundle.getInt returns 0 for a missing key, so styleId defaults to 0; the string extras
        // become null when absent.
        type = intent.extras?.getString("beautyType")
        styleId = intent.extras?.getInt("styleId") ?: 0
        from = intent.extras?.getString("from") ?: null
        formulaFrom = intent.extras?.getString("formulaFrom")
        toastTextFromRouter = intent.extras?.getString("toastText")
        startType = intent.extras?.getString("startType")

        // Clears saved modify state from an earlier session before any panel can change it.
        BeautyModifyStatus.reset()

        // After recreation, restored dialog fragments are removed synchronously with commitNow, so
        // stale dialogs are gone before new panels are shown.
        if (savedInstanceState != null) {
            removeDialogFragments()
        }
        // Binds this activity for @BusEvent delivery; onDestroy unbinds it.
        onEventBind()
        //设置常亮
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_gl_camera)
        permissionLauncher = PermissionActivityResultLauncher(this)
        rootLayout = findViewById<RelativeLayout>(R.id.rl_preview_root)

        menuLayout = findViewById<LinearLayout>(R.id.ll_switch_camera)
        menuLayout?.setOnClickListener(this)

        topLayout = findViewById<ConstraintLayout>(R.id.cl_start_call)
        bottomLayout = findViewById<ConstraintLayout>(R.id.cl_bottom_layout)
        topLayout?.setOnClickListener(this)

        previewImage = findViewById<ImageView>(R.id.iv_back)
        previewImage?.setOnClickListener(this)
        bottomPanel = findViewById<RelativeLayout>(R.id.bottom_panel)

        preRnView = findViewById<BeautyPreRnView>(R.id.beauty_pre_rn_view)

        formulaTipLayout = findViewById<LinearLayout>(R.id.ll_formula_tip)

        // Each panel entry accepts at most one click per 500 ms, so double taps cannot open a
        // panel twice.
        findViewById<View>(R.id.beauty_iv).setOnClickThrottled(this, 500L)
        findViewById<View>(R.id.effect_iv).setOnClickThrottled(this, 500L)
        findViewById<View>(R.id.gesture_iv).setOnClickThrottled(this, 500L)
        findViewById<View>(R.id.formula_iv).setOnClickThrottled(this, 500L)

        // The proxy is initialized with the logged-in uid before the panel handlers and the
        // preview edit layout are set on it.
        BeautyManagerProxy.init(LoginUtil.getLoggedUid(), application, false)
        BeautyManagerProxy.setLiveBeautyPanelEventHandler(
            beautyPanelStatusListener,
            detailPanelStatusListener
        )
        val group: ViewGroup = findViewById<ViewGroup>(R.id.beauty_preview_edit_layout)
        BeautyManagerProxy.setPreviewEditLayout(group, supportFragmentManager)

        initImmersionBar()
        showFormulaTipIfNeeded()
        initMirrorViews()
        initVipInfoObservers()
        MLog.logInfo(TAG, "zpppppppp from: $from toastText: $toastTextFromRouter type: $type")

        // Launches the RN preview at most once per instance. It first waits for preRnReady, so the
        // surface view is always in the layout before preRnView.show runs. The show callback marks
        // preRnLoaded and, for the Formula type, retries opening the panel.
        if (createStarted.compareAndSet(false, true)) {
            lifecycleScope.launch {
                preRnReady.await()
                preRnView?.show(
                    styleId, from,
                    formulaFrom, object : PreViewCallback {
                    // The preview type callback is handled by a separate helper object that
                    // receives this activity.
                    override fun onPreviewType(type: String?, closeCur: Boolean) =
                        GLCameraActivityPreViewCallback(this@GLCameraActivity).onPreviewType(type, closeCur)

                    override fun onPreviewClosed() {
                    // 预览页 RN 加载完成后再尝试打开美颜面板
                    preRnLoaded.set(true)
                    if (type == "Formula") {
                        checkAndOpenBeautyPanel("preRnLoaded")
                    }
                }})
            }
        }
        // Toasts are shown and permission is requested after the RN launch is queued; the launch
        // still waits for preRnReady, which only completes once the surface exists.
        showToastsFromRouter()
        requestCameraPermission()

        initFloatingButton()
    }

    /**
     * Completed only in setupSurfaceView, so the RN preview waits until the camera permission is
     * granted and the surface is added.
     */
    private val preRnReady = CompletableDeferred<Unit>()
    /**
     * The timer value is ignored; the call only moves the panel opening onto the main thread.
     */
    private fun postSetupSurfaceView(l: Long?) {
        YYTaskExecutor.postToMainThread { openBeautyPanelFromState() }
    }

    private fun openBeautyPanelFromState() {
        openBeautyPanel(type, styleId, formulaFrom ?: "")
    }

    /**
     * Removes only DialogFragment instances; other fragments stay attached.
     */
    private fun removeDialogFragments() {
        val fm = supportFragmentManager
        fm.fragments.forEach {
            if (it is DialogFragment) {
                fm.beginTransaction()
                    .remove(it).commitNow()
            }
        }
    }

    /**
     * Suspends until the permission result arrives. A denial only records false for the RN view
     * and this activity. A grant finishes RTC video activities first, so the camera opens only
     * after they are destroyed. Then the surface is set up, the camera starts and
     * CameraPermissionGranted is sent to the RN view.
     */
    private fun requestCameraPermission() {
        lifecycleScope.launch {
            val hasPermission = permissionLauncher.requestPermissions(
                this@GLCameraActivity,
                CAMERA_PERMISSION_TIP,
                null,
                arrayOf(Manifest.permission.CAMERA)
            )
            preRnView?.hasGrantCameraPermission = hasPermission
            hasCameraPermission = hasPermission
            if (!hasPermission) {
                return@launch
            }
            finishRtcActivities()
            setupSurfaceView()
            startCamera()
            preRnView?.sendEvent("CameraPermissionGranted")
        }
    }

    /**
     * Walks the weakly held activity list, keeps only live RtcVideoActivity instances and suspends
     * until all of them are destroyed; with none, it returns at once.
     */
    private suspend fun finishRtcActivities() {
        val activityToFinish = YYActivityManager.INSTANCE.actList
            .map {
                val activity = it.get()
                if (activity is RtcVideoActivity) {
                    MLog.logInfo(TAG, "finishRtcActivity $activity")
                    activity
                } else {
                    null
                }
            }
            .filterNotNull()
        val activities = activityToFinish.toTypedArray()
        if (activities.isNotEmpty()) {
            @Suppress("SpreadOperator")
            waitAllActivitiesDestroyed(
                true,
                *activities
            )
        }
    }

    /**
     * The camera opens only when the helper lacks parameters or a camera, so calls from both the
     * permission path and onResume cannot open it twice. It always opens the front camera.
     */
    private fun startCamera() {
        val isCameraParamNull = cameraHelper?.parameters == null
        if (!isCameraParamNull && cameraHelper?.camera != null) {
            MLog.logInfo(TAG, "相机已经打开，跳过重复打开")
            return
        }

        MLog.logInfo(TAG, "startCamera, isCameraParamNull: $isCameraParamNull")
        cameraHelper?.startCamera(Camera.CameraInfo.CAMERA_FACING_FRONT)
    }

    /**
     * After switching, the surface updates its preview size so rendering follows the newly
     * selected camera.
     */
    private fun switchCamera(from: String?) {
        MLog.logInfo(TAG, "switchCamera, from: $from")
        cameraHelper?.switchCamera()
        surfaceView?.updatePreviewSize()
    }

    /**
     * Only the first call builds the surface, so the later call from onResume does nothing. It
     * adds a full-screen surface and takes its camera helper. It lets the panel's switch request
     * reach switchCamera. The Formula type waits for the RN check, and other types start the 600
     * ms timer. Finally preRnReady is released.
     */
    private fun setupSurfaceView() {
        if (surfaceView == null) {
            surfaceView = BeautyGLSurfaceView(this)
            cameraHelper = surfaceView?.cameraHelper

            // 设置布局参数，确保全屏
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            surfaceView?.setLayoutParams(layoutParams)
            (rootLayout).addView(surfaceView)

            // 注册切换相机回调
            val yklCameraImpl =
                Axis.getService(IYLKCameraApi::class.java) as? YKLCameraImpl
            yklCameraImpl?.setCameraOperator(object : YLKCameraOperator {
                override fun switchCamera() {
                    switchCamera("美颜面板调用")
                }
            })
            if (type == "Formula") {
                checkAndOpenBeautyPanel("onResume")
            } else {
                scheduleSetupSurface()
            }

            (rootLayout).height
            preRnReady.complete(Unit)
        }
    }

    /**
     * True gives the panel-shown icon with the answer-after-collapse text; false gives the
     * panel-hidden icon with the go-to-call-page text.
     */
    private fun updateFloatingButtonState(isPanelShow: Boolean) {
        if (isPanelShow) {
            floatingButton?.setIconSrc(R.drawable.ic_drag_button_panel_show)
            floatingButton?.setSubtitle("收起面板后接听")
        } else {
            floatingButton?.setIconSrc(R.drawable.ic_drag_button_panel_hide)
            floatingButton?.setSubtitle("进入美颜通话页")
        }

    }

    /**
     * Uses a transparent status bar with light text and hides the navigation bar so the camera
     * preview fills the screen.
     */
    private fun initImmersionBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(false)
            .statusBarAlpha(0.0f)
            .statusBarColor(android.R.color.transparent)
            .statusBarDarkFont(false)
            .navigationBarAlpha(1.0f).hideNavigationBar(true)
            .init()
    }

    /**
     * Reports the scene config first, then finishes at once when nothing was modified. Otherwise
     * it shows a saved-settings notice listing the changed types, and finishes only after OK
     * resets the status.
     */
    private fun showExitConfirmDialog() {
        val provider = BeautyManagerProxy.getStatisticsReportProvider()
        provider?.reportSceneConfig()
        if (!BeautyModifyStatus.hasModifications()) {
            finish()
            return
        }
        val dialog = OkTitleDialog(
            "当前参数保存成功",
            " 视频通话将自动启用已保存的${BeautyModifyStatus.getModifyTypesText()}效果",
            "知道了",
            0,
            false,
            false,
            true,
            object : OkDialogListener {
                override fun onOk() {
                    BeautyModifyStatus.reset()
                    finish()
                }
            }
        )
        DialogLinkManager(this).showDialog(dialog)
    }

    /**
     * The panel entries report their first-panel click with mode names 1 to 4, in the order
     * beauty, effect, gesture and formula.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_switch_camera -> {
                switchCamera("预览页面")
            }

            R.id.iv_back -> {
                showExitConfirmDialog()
            }

            R.id.cl_start_call -> {
                val provider = BeautyManagerProxy.getStatisticsReportProvider()
                provider?.reportSceneConfig()
                startBeautyVideo()
            }

            //美颜
            R.id.beauty_iv -> {
                openBeautyPanel("Beauty", 0, "")
                reportFirstPanelClick("1")
            }

            //特效
            R.id.effect_iv -> {
                openBeautyPanel("Effect", 0, "")
                reportFirstPanelClick("2")
            }

            //手势
            R.id.gesture_iv -> {
                openBeautyPanel("Gesture", 0, "")
                reportFirstPanelClick("3")
            }

            //美颜配方
            R.id.formula_iv -> {
                // Unlike the other entries, the formula entry passes "3" as formulaFrom.
                openBeautyPanel("Formula", 0, "3")
                reportFirstPanelClick("4")
            }
            //镜像切换
            R.id.tv_mirror_self -> {
                getPageViewModel().clickChangeLookView(true)
            }

            R.id.tv_mirror_other -> {
                getPageViewModel().clickChangeLookView(false)
            }

            // On YYCampro builds the toast is informational only; the mirror toggle still runs.
            R.id.tv_mirror_wechat -> {
                if (YYCamproUtils.isYYCampro) {
                    SingleToastUtil.showDefaultToast("该设置仅对秒颜美颜有效，YY开播美颜镜像请在YY开播中调整")
                }
                getPageViewModel().toggleWechatMirror()
            }
        }
    }

    /**
     * Reports the chosen mode name under the mde_type_name property to HiidoSDK.
     */
    private fun reportFirstPanelClick(modeTypeName: String) {
        MLog.logInfo(TAG, "firstPanelClick modeTypeName = $modeTypeName")
        val property = Property()
        property.putString("mde_type_name", modeTypeName)
        HiidoSDK.instance().reportEvent(LoginUtil.getLoggedUid(), "60139286", "n2212", property)
    }

    private fun reportPageEnter() {
        HiidoSDK.instance().reportEvent(LoginUtil.getLoggedUid(), "60140067", "n2212")
    }

    /**
     * Reports the page entry on every resume. The camera and surface resume here only when
     * permission is already known, so the first start comes from requestCameraPermission. The RTC
     * activities are finished first.
     */
    override fun onResume() {
        MLog.logInfo(TAG, "onResume onResume onResume")
        super.onResume()
        reportPageEnter()
        lifecycleScope.launch {
            finishRtcActivities()
            if (hasCameraPermission) {
                setupSurfaceView()
                startCamera()
                surfaceView?.onResume()
            }
        }
    }

    /**
     * While finishing, all resources are released and the surface and preview are not paused;
     * otherwise only the GL surface and the camera preview are paused.
     */
    override fun onPause() {
        super.onPause()
        MLog.logInfo(TAG, "onPause isFinishing: $isFinishing")
        if (isFinishing) {
            // 仅在退出页面时调用 releaseEffect
            releaseEffect()
            return
        }
        surfaceView?.onPause()
        cameraHelper?.pausePreview()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        MLog.logInfo(TAG, "onTrimMemory onTrimMemory level: $level")
    }

    /**
     * releaseEffect is a no-op when onPause already ran it. Selected but unpaid VIP effects are
     * rejected in one batch before the activity is torn down.
     */
    override fun onDestroy() {
        releaseEffect()
        val selectedItems = getPageViewModel().getSelectedEffectItems()
        if (selectedItems.isNotEmpty()) {
            MLog.logError(TAG, "before exit clear user unPay vip Effect For ActivityDestory")
            getPageViewModel().onBatchPayReject(selectedItems)
        }
        super.onDestroy()
        onEventUnBind()
        MLog.logInfo(TAG, "onDestroy")
    }

    /**
     * A visible RN preview keeps the default back behavior; otherwise back goes through the same
     * exit confirmation as the back icon.
     */
    override fun onBackPressed() {
        if (preRnView?.isVisible() == true) {
            super.onBackPressed()
            return
        }
        showExitConfirmDialog()
    }

    /**
     * The binder is created once and reused, so binding again after an unbind does not allocate a
     * new one.
     */
    override fun onEventBind() {
        if (!::eventBinder.isInitialized) {
            eventBinder = `GLCameraActivity$$EventBinder`()
        }
        eventBinder.bindEvent(this)
    }

    override fun onEventUnBind() {
        if (::eventBinder.isInitialized) {
            eventBinder.unBindEvent()
        }
    }

    /**
     * 用户购买信息更新后刷新会员提示
     */
    @BusEvent
    fun onUserBuyInfoUpdate(event: UserBuyInfoUpdateEvent) {
        MLog.logInfo(TAG, "receUserVipUpdateEvent")
        getPageViewModel().refreshAdapterIfNeeded()

        val tabChange = getPageViewModel().tabChangeFlow.value
        if (tabChange != null) {
            when (tabChange.tabId) {
                1 -> {
                    val effectIdValue = BeautyModifyStatus.getBeautyEffectIdFlow().value
                    if (getPageViewModel().isInWhiteList(effectIdValue)) {
                        vipNoticeView?.hideView()
                    } else {
                        vipNoticeView?.refreshData(effectIdValue)
                    }
                }

                2 -> {
                    val effectIdValue = BeautyModifyStatus.getStyleEffectIdFlow().value
                    if (getPageViewModel().isInWhiteList(effectIdValue)) {
                        vipNoticeView?.hideView()
                    } else {
                        vipNoticeView?.refreshData(effectIdValue)
                    }
                }

                else -> {
                    MLog.logInfo(TAG, "receUserVipUpdateEvent, tabId: ${tabChange.tabId}")
                }
            }
        }
    }
}
