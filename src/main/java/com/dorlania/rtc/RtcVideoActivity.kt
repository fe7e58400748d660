/*
 * Runs a routed video-call screen that switches from an invitation state to an in-call state as
 * RtcViewModel.liveStatus changes, showing CallInvitingView or CallingOperateView and resizing the
 * preview container. onCreate sets things up in a fixed order: inflate the layout, read views and
 * intent extras, pick the beauty type, register observers, then start a coroutine that asks for
 * permissions. Only after a grant does that coroutine close camera preview activities, initialize
 * the Thunder views and enable the accept button. layoutVideoViews derives all sizes from the
 * root's measured size, beauty type and render mode, and stores the in-call preview geometry for
 * updatePreviewLayout. Preview and player views swap containers through a posted runnable, and a
 * heartbeat coroutine runs for each call phase.
 */
package com.dorlania.rtc

import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.AutowiredDoc
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.annotation.RouteDoc
import com.dorlania.campro.YYCamProPreviewActivity
import com.dorlania.rtc.view.CallInvitingView
import com.dorlania.rtc.view.CallingOperateView
import com.dorlania.rtc.widget.mask.LiveBottomMaskLayer
import com.dorlania.thunder.IBeautyThunderDelegate
import com.duowan.basesdk.app.BeautyType
import com.duowan.basesdk.live.ILiveCore
import com.duowan.basesdk.live.LiveStatus
import com.duowan.companion.webview.event.NativeToH5orRNJsEvent
import com.pelmezo.livesdk.video.ThunderPlayerView
import com.pelmezo.livesdk.video.ThunderPreviewView
import com.yy.android.sniper.annotation.inject.BusEvent
import com.yy.android.sniper.api.event.EventBinder
import com.yy.dorlania.R
import com.yy.dorlania.beauty.BeautyBridge
import com.yy.dorlania.env.EnvThunderRtcVideoInfoWatcher
import com.yy.dorlania.preview.GLCameraActivity
import com.yy.dorlania.preview.GLSurfaceCameraActivity
import com.yy.hiidostatis.defs.obj.Property
import com.yy.luoxi.framework.app.BaseAppCompatActivity
import com.yy.luoxi.framework.service.CoreFactory
import com.yy.luoxi.framework.service.cores.IBaseHiidoStatisticCore
import com.yy.mobile.framework.immersion.ImmersionBar
import com.yy.mobile.framework.permission.PermissionActivityResultLauncher
import com.yy.mobile.kotlinex.setOnClickThrottled
import com.yy.mobile.plugin.main.events.IAuthClient_onKickOff_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onPreKickOff_EventArgs
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.toast.SingleToastUtil
import com.yy.mobile.util.DensityUtils
import com.yy.mobile.util.ScreenUtil
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.activity.waitAllActivitiesDestroyed
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import org.json.JSONObject
import tv.athena.klog.api.KLog
import kotlin.math.max

/**
 * PC方案的视频通话页面
 */
@RouteDoc(
    desc = "PC方案的视频通话页面",
    eg = "dorlania://Beauty/VideoChat",
    minVer = "1.0.0",
)
/**
 * View fields are nullable and filled in initViews, and the methods that read them use safe calls
 * or early returns, so a view id missing from the layout skips that step.
 */
@Route(name = "RtcVideoActivity", path = "/Beauty/VideoChat")
class RtcVideoActivity : BaseAppCompatActivity() {

    companion object {
        private const val TAG = "RtcVideoActivity"
        private const val PERMISSION_TIP = "请在设置中开启相关权限，才能视频通话哦～"
    }

    // =========================================================================
    // Fields
    // =========================================================================

    // Views
    private var rootContainer: ViewGroup? = null
    /**
     * Target size and margins for mainVideoContainer during a live call. Each layoutVideoViews
     * pass rewrites it, and it stays null until a pass finds a measured root.
     */
    private var previewLayoutParams: ViewGroup.MarginLayoutParams? = null
    /**
     * Holds one of previewView or playerView at a time, and reverseVideoPosition swaps which.
     * While LIVING, updatePreviewLayout shrinks it to previewLayoutParams and it accepts clicks;
     * otherwise it is full-size and not clickable.
     */
    private var mainVideoContainer: FrameLayout? = null
    /**
     * Other parent in the swap. layoutVideoViews sets its height (tall screens) or width (wide
     * screens) to the 9:16 call area.
     */
    private var smallVideoContainer: FrameLayout? = null
    private var previewView: ThunderPreviewView? = null
    private var playerView: ThunderPlayerView? = null
    private var headerView: View? = null
    private var invitingView: CallInvitingView? = null
    private var operateView: CallingOperateView? = null
    /**
     * Stays null when the layout has no live_bottom_mask, and initThunderViews then skips mask
     * setup.
     */
    private var maskLayer: LiveBottomMaskLayer? = null
    private var contentLayout: ConstraintLayout? = null
    private var beautySwitchLayout: LinearLayout? = null

    // Permission
    private lateinit var permissionLauncher: PermissionActivityResultLauncher

    // Heartbeat
    private var heartJob: Job? = null

    // ViewModel
    private val viewModel: RtcViewModel by viewModels()

    // Thunder
    private var reverseRunnable: Runnable? = null

    // EventBinder
    private var eventBinder: EventBinder<RtcVideoActivity>? = null

    // =========================================================================
    // Lifecycle
    // =========================================================================

    internal fun getViewModel(): RtcViewModel = viewModel

    internal fun getMaskView(): View? = maskLayer

    /**
     * Looked up on every call rather than cached. It is the same tip view that layoutVideoViews
     * positions and onLiveStatusChanged shows for YYCAMPRO.
     */
    internal fun getPcHintView(): View? = findViewById(R.id.yycampro_tip)

    /**
     * Empty override without super, so back never finishes this screen. Leaving goes through
     * reject, minimize, kick-off, permission denial or moving the task to back.
     */
    override fun onBackPressed() {
        // 禁止返回
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before initViews, because every view field is found with findViewById on this
        // content.
        setContentView(R.layout.activity_rtc_video)

        EnvThunderRtcVideoInfoWatcher.checkActivity(this)

        initImmersionBar()
        viewModel.initTimeoutToast()
        initViews()
        // Observers are registered synchronously here. The permission request and Thunder setup
        // run later inside initPermission's coroutine.
        observeStatusChanges()
        initPermission()
        // Re-runs the layout on each beauty-type emission while at least STARTED, because
        // adjustMarginForPreview reads the beauty type. The collector is cancelled on stop and
        // restarted on start.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.beautyTypeFlow.collect {
                    layoutVideoViews()
                }
            }
        }
        observeRtcState()
        lifecycleScope.launch { observeLiveEnd() }
        // The binder is created once per instance. bindEvent attaches the @BusEvent handlers
        // below, and onDestroy detaches them.
        if (eventBinder == null) eventBinder = `RtcVideoActivity$$EventBinder`()
        eventBinder?.bindEvent(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        eventBinder?.unBindEvent()
    }

    // =========================================================================
    // BusEvent
    // =========================================================================

    @BusEvent
    fun onKickOff(event: IAuthClient_onKickOff_EventArgs?) {
        MLog.logInfo(TAG, "onKickOff")
        finish()
    }

    /**
     * Runs with sync = true. It reads ILiveCore's current status: STATUE_LIVING leads to
     * startLive, and every other status to cancelInvite.
     */
    @BusEvent(sync = true)
    fun onPreKickOff(event: IAuthClient_onPreKickOff_EventArgs) {
        KLog.info(TAG, "onPreKickOff")
        val core = CoreFactory.getService(ILiveCore::class.java)
        if (core.getStatus() == LiveStatus.STATUE_LIVING) {
            core.startLive()
        } else {
            core.cancelInvite()
        }
    }

    // =========================================================================
    // Intent Fields (with aligned docs)
    // =========================================================================

    @AutowiredDoc(
        desc = "被邀请好友图片信息",
        eg = "",
        minVer = "2.4.0",
    )
    /**
     * This field and the other Autowired fields are reassigned from the intent extras with the
     * same keys in initViews. A missing extra gives null, an empty string or false.
     */
    @Autowired(name = "img")
    var invitingImg: String? = null

    @AutowiredDoc(
        desc = "接听模式",
        eg = "",
        minVer = "2.4.0",
    )
    /**
     * Compared against "auto" and "manual". Any other value, including the empty default, gives an
     * empty page_type in reports, hides the beauty switch and selects MIAOYAN.
     */
    @Autowired(name = "mode")
    var mode: String = ""

    @AutowiredDoc(
        desc = "wx版本号",
        eg = "",
        minVer = "2.4.0",
    )
    @Autowired(name = "clientVersion")
    var pcWxVer: String? = null

    @AutowiredDoc(
        desc = "thunder的渲染模式，对齐ThunderVideoRenderMode",
        eg = "",
        minVer = "3.1.0",
    )
    /**
     * getRenderMode parses this with a fallback of 2. initMaskView parses it separately without a
     * fallback, so null or non-numeric text there is simply not 1.
     */
    @Autowired(name = "thunderRenderMode")
    var thunderRenderMode: String? = null

    @AutowiredDoc(
        desc = "为true 选中yy开播美颜",
        eg = "",
        minVer = "3.3.0",
    )
    /**
     * YYCAMPRO is chosen only when this flag, isYYCamera and mode "auto" are all true.
     */
    @Autowired(name = "canUseYYCameraPara")
    var canUseYYCameraPara: Boolean = false

    @AutowiredDoc(
        desc = "为true 接听页显示切换美颜按钮",
        eg = "",
        minVer = "3.3.0",
    )
    /**
     * Together with mode "auto" this alone makes initBeautySwitch show the switch, even when
     * canUseYYCameraPara is false.
     */
    @Autowired(name = "isYYCamera")
    var isYYCamera: Boolean = false

    // =========================================================================
    // Event Binders
    // =========================================================================

    private fun observeStatusChanges() {
        // Main driver of the invite/call UI, through onLiveStatusChanged.
        viewModel.liveStatus.observe(this) { status ->
            onLiveStatusChanged(status)
        }
    }

    private fun observeLiveStatus() {
        // Second observer of liveStatus, registered from initViews. On each LIVING value,
        // mirror_tip is shown only when the boolean preference (default true) is set and the
        // render mode is 1; other statuses leave it as is.
        viewModel.liveStatus.observe(this) { status ->
            if (status == LiveStatus.STATUE_LIVING) {
                val showMirror = CommonPref.getInstance().getBoolean("WECHAT_MIRROR_SP_KEY", true)
                val isGroupChat = getRenderMode() == 1
                findViewById<TextView>(R.id.mirror_tip).visibility =
                    if (showMirror && isGroupChat) View.VISIBLE else View.GONE
            }
        }
    }

    private fun observeRtcState() {
        // Empty messages are skipped, so the view model can emit an empty string without showing a
        // toast.
        viewModel.toastLiveData.observe(this) { msg ->
            if (msg.length > 0) {
                SingleToastUtil.showDefaultToast(msg)
            }
        }
    }

    // =========================================================================
    // Customization Hooks
    // =========================================================================

    private fun initImmersionBar() {
        // Transparent status bar with light icons and a hidden navigation bar.
        // fitsSystemWindows(false) lets the content draw under the status bar.
        ImmersionBar.with(this)
            .fitsSystemWindows(false)
            .statusBarAlpha(0f)
            .statusBarColor(android.R.color.transparent)
            .statusBarDarkFont(false)
            .navigationBarAlpha(1f)
            .hideNavigationBar(true)
            .init()
    }

    // =========================================================================
    // Views
    // =========================================================================

    private fun initViews() {
        rootContainer = findViewById(R.id.root_container)
        previewView = findViewById(R.id.thunder_preview)
        playerView = findViewById(R.id.thunder_player)
        mainVideoContainer = findViewById(R.id.main_video_container)
        smallVideoContainer = findViewById(R.id.small_video_container)
        headerView = findViewById(R.id.video_header)
        invitingView = findViewById(R.id.calling_inviting_view)
        operateView = findViewById(R.id.calling_operate_view)
        // Clicks swap the two videos and report the click. onLiveStatusChanged keeps this
        // container clickable only while LIVING.
        mainVideoContainer?.setOnClickThrottled({ reverseVideoPosition(true) })
        val bottomMask = findViewById<LiveBottomMaskLayer>(R.id.live_bottom_mask)
        if (bottomMask != null) {
            maskLayer = bottomMask
        }
        // Intent extras overwrite the injected fields here, before any code below reads them.
        invitingImg = intent?.getStringExtra("img")
        mode = intent?.getStringExtra("mode") ?: ""
        pcWxVer = intent?.getStringExtra("clientVersion")
        thunderRenderMode = intent?.getStringExtra("thunderRenderMode")
        isYYCamera = intent?.getBooleanExtra("isYYCamera", false) ?: false
        canUseYYCameraPara = intent?.getBooleanExtra("canUseYYCameraPara", false)
            ?: false
        // Order matters. Mode and flags must be read first, and initBeautyType must seed the
        // beauty type before layoutVideoViews and initInvitingView read its replay cache.
        initBeautyType()
        initInvitingView(invitingView)
        bindOperateListener(operateView)
        layoutVideoViews()
        observeLiveStatus()
        initBeautySwitch()
    }

    /**
     * Computes a centered 9:16 call area inside the root container and positions the header, mask,
     * tip and small container around it. It also stores the floating preview geometry in
     * previewLayoutParams.
     */
    private fun layoutVideoViews() {
        val root = rootContainer ?: return
        val containerW = root.width
        val containerH = rootContainer?.height ?: 0
        // The root is not measured yet, so the method retries after the next layout pass via post.
        // It keeps reposting until both sizes are positive.
        if (containerW == 0 || containerH <= 0) {
            root.post(::layoutVideoViews)
            return
        }
        val screenRatio = containerW.toFloat() / containerH
        val commonContainerRatio = 9 / 16f
        // A ratio at or below 9/16 means the screen is taller than 9:16. The call area then takes
        // the full width and is centered vertically; otherwise it takes the full height and is
        // centered horizontally.
        if (screenRatio <= commonContainerRatio) {
            // Example with a 1080x2340 root: ratio about 0.46, so this branch runs. Preview width
            // is about 249 and height about 442.7. mainContainerH is 1920, the vertical margin is
            // 210, top margin is 120+210=330 and right margin is 19.5.
            val prViewW = 0.23055555f * containerW
            val prViewH = prViewW * 16f / 9f
            val mainContainerH = 16f * containerW / 9f
            val mainContainerMarginY = (containerH - mainContainerH) / 2
            val prMarginTop = 80f * mainContainerH / 1280f + mainContainerMarginY
            val prMarginRight = containerW * 13f / 720f
            // The right margin is replaced by the negative preview width for render mode 1 or
            // YYCAMPRO.
            val prMarginRightAdjust = adjustMarginForPreview(prMarginRight, prViewW)
            val prLP = ViewGroup.MarginLayoutParams(prViewW.toInt(), prViewH.toInt())
            prLP.setMargins(0, prMarginTop.toInt(), prMarginRightAdjust.toInt(), 0)
            previewLayoutParams = prLP

            // The header sits at the call area's top edge (210 in the example). Its height is
            // 60/1280 of the area height, 90 in the example.
            headerView?.apply {
                val marginLP = layoutParams as? ViewGroup.MarginLayoutParams
                marginLP?.apply {
                    setMargins(0, mainContainerMarginY.toInt(), 0,0)
                    height = (60f * mainContainerH / 1280f).toInt()
                }
                layoutParams = marginLP
            }
            // Uses findViewById rather than the smallVideoContainer field; both point to
            // small_video_container.
            findViewById<View>(R.id.small_video_container)?.apply {
                val marginLP = layoutParams
                marginLP.height = mainContainerH.toInt()
                layoutParams = marginLP
            }
            maskLayer?.apply {
                var marginLP = layoutParams as? ViewGroup.MarginLayoutParams
                marginLP?.apply {
                    // The bottom margin aligns the mask with the call area's bottom edge, 210 in
                    // the example.
                    setMargins(0, 0, 0, (containerH - mainContainerH.toInt()) / 2)
                    val liveFuncMaskHeight = 400f * mainContainerH / 1280f
                    // The mask covers 400/1280 of the area plus the empty band below it, with
                    // 280dp as a floor. In the example max(600+210, 280dp) is 810 or 280dp,
                    // whichever is larger.
                    height = max((liveFuncMaskHeight + mainContainerMarginY).toInt(), DensityUtils.dpToPx(280f))
                }
                layoutParams = marginLP
            }
            operateView?.apply {
                var marginLP = layoutParams as? ViewGroup.MarginLayoutParams
                marginLP?.apply {
                    setMargins(0,0,0,(containerH - mainContainerH.toInt())/2)
                }
                layoutParams = marginLP
            }
            findViewById<View>(R.id.yycampro_tip)?.apply {
                var marginLP = layoutParams as? ViewGroup.MarginLayoutParams
                marginLP?.apply {
                    // The tip is placed 44dp below the call area's top edge and 16dp from the
                    // left.
                    val tipMarginTop = ScreenUtil.getInstance().dpToPxInt(44) + mainContainerMarginY.toInt()
                    setMargins(ScreenUtil.getInstance().dpToPxInt(16), tipMarginTop, 0, 0)
                }
                layoutParams = marginLP
            }
        } else {
            // Example with a 1200x1600 root: ratio 0.75. Preview height is about 355.6 and width
            // about 200. mainContainerW is 900, the horizontal margin is 150 and the right margin
            // is 20+150=170.
            val prViewH = 0.22222658f * containerH
            val prViewW = prViewH * 9f / 16f
            val mainContainerW = 9f * containerH / 16f
            val mainContainerMarginX = (containerW - mainContainerW) / 2
            val prMargin = 16f * mainContainerW / 720f + mainContainerMarginX
            val prMarginAdjust = adjustMarginForPreview(prMargin, prViewW)
            val prLP = ViewGroup.MarginLayoutParams(prViewW.toInt(), prViewH.toInt())
            // The top margin scales with the full height here, because the call area spans it:
            // 80*1600/1280=100 in the example.
            prLP.setMargins(0, (80f * containerH / 1280f).toInt(), prMarginAdjust.toInt(), 0)
            previewLayoutParams = prLP

            headerView?.apply {
                val lp = layoutParams
                // With no vertical band in this branch, the header keeps its margins and only its
                // height changes: 75 for a 1600 root.
                lp?.height = (containerH * 60f / 1280f).toInt()
                layoutParams = lp
            }
            maskLayer?.apply {
                val lp = layoutParams
                lp?.height = max((400f * containerH / 1280f).toInt(), DensityUtils.dpToPx(280f))
                layoutParams = lp
            }
            findViewById<View>(R.id.small_video_container)?.apply {
                val lp = layoutParams
                lp.width = mainContainerW.toInt()
                layoutParams = lp
            }
        }

        // The geometry can change during a call, for example on a beauty-type emission, so the new
        // previewLayoutParams are applied at once. While inviting, the container stays full-size.
        if (viewModel.liveStatus.value == LiveStatus.STATUE_LIVING) {
            updatePreviewLayout(true)
        }
    }

    /**
     * Leaves the margin unchanged unless the render mode is 1 or the last cached beauty type is
     * YYCAMPRO.
     */
    private fun adjustMarginForPreview(lastMargin: Float, previewWidth: Float): Float {
        val isGroupChat = getRenderMode() == 1
        val isYYCampro = viewModel.beautyTypeFlow.replayCache.lastOrNull() == BeautyType.YYCAMPRO
        if (!(isGroupChat || isYYCampro)) {
            return lastMargin
        }
        MLog.logInfo(TAG, "moveoutPreviewLayout, isGroupChat: $isGroupChat, isYYCampro:$isYYCampro, videoWidth: $previewWidth")
        // A negative right margin equal to the preview width shifts the preview window by its
        // whole width from where a zero margin would place it.
        return -previewWidth
    }

    private fun ensurePreviewAttached() {
        val main = mainVideoContainer ?: return
        val preview = previewView ?: return
        // A null parent also triggers the swap, which happens while a swap runnable is still
        // pending. The else branch of reverseVideoPosition then puts the preview into main.
        if (preview.parent != main)
            reverseVideoPosition()
    }

    // =========================================================================
    // Preview Position
    // =========================================================================

    private fun updatePreviewLayout(isLiving: Boolean) {
        // Without MarginLayoutParams on the main container nothing changes, not even header
        // visibility.
        val lp = mainVideoContainer?.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        // The preview is moved back into main first, because main is the container this method
        // resizes.
        ensurePreviewAttached()
        if (isLiving.not()) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            lp.setMargins(0, 0, 0, 0)
            headerView?.visibility = View.GONE
        } else {
            // Before any layout pass previewLayoutParams is null, so the container keeps its
            // current size and the header its visibility.
            previewLayoutParams?.let {
                lp.width = it.width
                lp.height = it.height
                lp.setMargins(0, it.topMargin, it.rightMargin, 0)
                headerView?.visibility = View.VISIBLE
            }
        }
        mainVideoContainer?.layoutParams = lp
    }

    /**
     * Walks the tree depth first and sets the media-overlay flag on the first SurfaceView found
     * directly in each container. The return ends only the current level's scan; the parent keeps
     * looping over its remaining children.
     */
    private fun setSurfaceOverlay(container: ViewGroup, overlay: Boolean) {
        for (view in container.children) {
            when (view) {
                is SurfaceView -> {
                    view.setZOrderMediaOverlay(overlay)
                    return
                }
                is ViewGroup -> setSurfaceOverlay(view, overlay)
                else -> {}
            }
        }
    }

    /**
     * Swaps which container holds the preview and which holds the player. The views are detached
     * at once and re-added in a runnable posted to the small container.
     */
    private fun reverseVideoPosition(reportHiido: Boolean=false) {
        val main = mainVideoContainer ?: return
        val small = smallVideoContainer ?: return
        val preview = previewView ?: return
        val player = playerView ?: return
        // Cancels a swap still pending from a fast earlier call, so a view is never added twice.
        // Adding a view that already has a parent throws IllegalStateException.
        small.removeCallbacks(reverseRunnable)
        val displayType: String
        // Preview in main means it moves to small (click_type "0"); otherwise, including a
        // detached preview, it moves to main (click_type "1").
        if (preview.parent == main) {
            main.removeAllViews()
            small.removeAllViews()
            reverseRunnable = Runnable {
                small.addView(preview)
                main.addView(player)
            }
            small.post(reverseRunnable)
            // The flags are set while the views are detached, before the posted runnable re-adds
            // them. The view going into main is marked as the overlay.
            setSurfaceOverlay(preview, false)
            setSurfaceOverlay(player, true)
            displayType = "0"
        } else {
            main.removeAllViews()
            small.removeAllViews()
            reverseRunnable = Runnable {
                small.addView(player)
                main.addView(preview)
            }
            small.post(reverseRunnable)
            setSurfaceOverlay(player, false)
            setSurfaceOverlay(preview, true)
            displayType = "1"
        }
        // The canvases are rebound with both views and the render mode after every swap, including
        // the automatic swap from ensurePreviewAttached.
        viewModel.rebindCanvas(preview, player, getRenderMode())

        // Only the user click on the main container passes true. Automatic swaps are not reported.
        if (reportHiido) {
            CoreFactory.getService(IBaseHiidoStatisticCore::class.java).let { core ->
                val property = Property()
                property.putString("click_type", displayType)
                core.reportEvent("60141621", property)
            }
        }
    }


    // =========================================================================
    // Lifecycle Observers
    // =========================================================================

    private fun onLiveStatusChanged(status: LiveStatus?) {
        // LIVING restarts the heartbeat as a call, shrinks the preview and shows the call
        // controls. The YYCAMPRO tip follows the first cached beauty type, and an empty cache
        // hides it.
        if (status == LiveStatus.STATUE_LIVING) {
            CoreFactory.getService(IBaseHiidoStatisticCore::class.java).run {
                reportEventId("60140761")
            }
            startHeartbeat(isLiving = true)
            updatePreviewLayout(isLiving = true)
            invitingView?.visibility = View.GONE
            operateView?.visibility = View.VISIBLE
            val visible = if (viewModel.beautyTypeFlow.replayCache.getOrNull(0) == BeautyType.YYCAMPRO) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.yycampro_tip).apply {
                setVisibility(visible)
            }
        } else if (status == LiveStatus.STATUE_INVITED) {
            startHeartbeat(isLiving = false)
            CoreFactory.getService(IBaseHiidoStatisticCore::class.java).run {
                val property = Property()
                val pageType = if (mode == "manual") "2"
                        else if (mode == "auto") "1"
                        else ""
                property.putString("page_type", pageType)
                property.putString("bty_type", getBeautyTypeCode())
                reportEvent("60140759", property)
            }
            updatePreviewLayout(isLiving = false)
            invitingView?.visibility = View.VISIBLE
            operateView?.visibility = View.GONE
        }
        // Any other status changes only clickability, which turns off the swap-on-click.
        mainVideoContainer?.isClickable = status == LiveStatus.STATUE_LIVING
    }


    // =========================================================================
    // Business
    // =========================================================================

    private fun startHeartbeat(isLiving: Boolean) {
        // Cancelling the old job keeps one heartbeat per phase. A LIVING status arriving during an
        // invite replaces the inviting session.
        heartJob?.cancel()
        val startTime = System.currentTimeMillis()
        // Session ids look like "Calling_<millis>" or "Inviting_<millis>", using the start time
        // also used for durations.
        val sessionId = if (isLiving) "Calling_$startTime" else "Inviting_$startTime"
        val reportEvent: (String) -> Unit = { type ->
            MLog.logInfo(
                TAG,
                "heart session:$sessionId, type:$type, duration:${System.currentTimeMillis() - startTime}, " +
                    "bty_type:${getBeautyTypeCode()}, wxVer:$pcWxVer"
            )
        }
        // Logs a type "0" entry with duration near 0 at once. Later ticks come from runHeartbeat
        // with the reporter below.
        reportEvent("0")
        heartJob = lifecycleScope.launch {
            runHeartbeat(RtcVideoActivityHeartReporter(sessionId, startTime, this@RtcVideoActivity))
        }
    }

    /**
     * Maps YYCAMPRO to "2" and anything else, including an empty replay cache, to "1".
     */
    internal fun getBeautyTypeCode(): String {
        val beautyType = viewModel.beautyTypeFlow.replayCache.getOrNull(0)
        return if (beautyType == BeautyType.YYCAMPRO) {
            "2"
        } else {
            "1"
        }
    }

    private fun getRenderMode(): Int {
        // Example: "1" gives 1, while null, "" or "abc" give 2. Every call logs the result.
        val mode = thunderRenderMode?.toIntOrNull() ?: 2
        MLog.logInfo(TAG, "getThunderRenderMode: $mode")
        return mode
    }

    private fun initBeautySwitch() {
        beautySwitchLayout = findViewById(R.id.beauty_switch_layout)
        contentLayout = findViewById(R.id.content_layout)
        // The switch shows only for isYYCamera together with mode "auto"; otherwise it is hidden
        // and no listeners are set.
        if (!isYYCamera || mode != "auto") {
            beautySwitchLayout?.visibility = View.GONE
            return
        }
        beautySwitchLayout?.visibility = View.VISIBLE
        val tvBeautyYYCampro = findViewById<TextView>(R.id.yycampro_beauty)
        val tvBeautyMiaoYan = findViewById<TextView>(R.id.miaoyan_beauty)
        // Both buttons share this timestamp, so the 1000 ms guard covers switching either way. A
        // click at 10 000 ms followed by the other button at 10 600 ms is ignored; one at 11 000
        // ms is accepted.
        var lastClickTime = 0L
        tvBeautyYYCampro.setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - lastClickTime < 1000L) {
                MLog.logInfo(TAG, "switch beauty too fast, ignore")
                return@setOnClickListener
            }
            lastClickTime = now
            CoreFactory.getService(IBaseHiidoStatisticCore::class.java).run {
                val property = Property()
                property.putString("click_type", "2")
                property.putString("chnl_name", "1")
                reportEvent("60141856", property)
            }
            // The click only posts a request with payload {"data":{"beautyParam":"2"}}. The
            // selected state changes only when beautyTypeFlow emits.
            RxBus.getDefault().post(NativeToH5orRNJsEvent().apply {
                extra = "ChangeBeautyParamEvent"
                payload = (JSONObject().run {
                    put("data", JSONObject().apply { put("beautyParam", "2") })
                }.toString())
            })
        }
        tvBeautyMiaoYan.setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - lastClickTime < 1000L) {
                MLog.logInfo(TAG, "switch beauty too fast, ignore")
                return@setOnClickListener
            }
            lastClickTime = now
            CoreFactory.getService(IBaseHiidoStatisticCore::class.java).run {
                val property = Property()
                property.putString("click_type", "1")
                property.putString("chnl_name", "1")
                reportEvent("60141856", property)
            }
            RxBus.getDefault().post(NativeToH5orRNJsEvent().apply {
                extra = "ChangeBeautyParamEvent"
                payload = (JSONObject().run {
                    put("data", JSONObject().apply { put("beautyParam", "1") })
                }.toString())
            })
        }
        // Runs in lifecycleScope without repeatOnLifecycle, so it keeps collecting until the
        // activity is destroyed.
        lifecycleScope.launch {
            viewModel.beautyTypeFlow.collect { type ->
                tvBeautyYYCampro.isSelected = type == BeautyType.YYCAMPRO
                tvBeautyMiaoYan.isSelected = type != BeautyType.YYCAMPRO
            }
        }
    }


    private fun initBeautyType() {
        MLog.logInfo(TAG, "initBeautyType mode:$mode, isYYCamera:$isYYCamera, canUseYYCameraPara:$canUseYYCameraPara")
        val isAutoMode = mode == "auto"
        // YYCAMPRO needs all three conditions; any false one gives MIAOYAN.
        val beautyType = if (isYYCamera && canUseYYCameraPara && isAutoMode) {
            BeautyType.YYCAMPRO
        } else {
            BeautyType.MIAOYAN
        }
        viewModel.initBeautyType(beautyType)
    }

    /**
     * Collects live instances of the three camera preview activities from the weak-reference list
     * and suspends in waitAllActivitiesDestroyed until they are destroyed. It returns at once when
     * none are found.
     */
    private suspend fun closePreviewActivities() {
        YYActivityManager.INSTANCE.actList.map { weakRef ->
            weakRef.get()?.let { act ->
                when (act) {
                    is GLCameraActivity, is GLSurfaceCameraActivity, is YYCamProPreviewActivity -> {
                        KLog.info(TAG, "finishPreviewActivity $act")
                        act
                    }
                    else -> null
                }
            }
        }.filterNotNull().let { preActList ->
            if (preActList.isEmpty()) return
            waitAllActivitiesDestroyed(true, *preActList.toTypedArray())
        }
    }

    private fun initPermission() {
        // The launcher is created on the main thread before the coroutine, since the coroutine
        // needs it as soon as it starts.
        permissionLauncher = PermissionActivityResultLauncher(this)
        lifecycleScope.launch {
            val permissions = IBeautyThunderDelegate.requiredPermissions
            val granted = permissionLauncher.requestPermissions(
                this@RtcVideoActivity,
                "请在设置中开启相机和麦克风权限，才能进行通话哦～",
                null,
                permissions
            )
            // A denial finishes the screen and skips Thunder setup, so the accept button stays
            // disabled.
            if (!granted) {
                KLog.info(TAG, "request permission fail ")
                finish()
                return@launch
            }
            // The preview activities are gone before initThunderViews binds the preview and player
            // views.
            closePreviewActivities()
            initThunderViews()
            // Accept is enabled only here, after permissions and Thunder setup; initInvitingView
            // disabled it.
            invitingView?.setEnabled(true)
        }
    }

    private fun initThunderViews() {
        // The views are passed by a fresh id lookup; they are the same views as previewView and
        // playerView.
        viewModel.initThunder(
            this,
            findViewById(R.id.thunder_preview),
            findViewById(R.id.thunder_player),
            getRenderMode()
        )
        val maskLayer = maskLayer
        if (maskLayer != null) {
            initMaskView(maskLayer)
        }

        // With no beauty status, the BeautyBridge flows are not fed and the operate view is not
        // bound.
        viewModel.getBeautyStatus()?.run {
            enableVideoLive.observe(this@RtcVideoActivity) { enable ->
                BeautyBridge.startPreviewFlow.value = enable
            }
            cameraFrontLive.observe(this@RtcVideoActivity) { front ->
                BeautyBridge.frontCameraFlow.value = front
            }
            operateView?.bindStatus(this@RtcVideoActivity, this)
        }
    }

    private fun initInvitingView(view: CallInvitingView?) {
        if (view == null) return
        // Disabled until initPermission finishes, so accept cannot start a call before the Thunder
        // views exist.
        view.setEnabled(false)
        view.setOnAgreeListener {
            // Disabled again on tap so a second tap cannot report or start checkInvitingAccept
            // twice.
            view.setEnabled(false)
            CoreFactory.getService(IBaseHiidoStatisticCore::class.java).run {
                val property = Property()
                property.putString("page_type", if (mode == "manual") "2" else if (mode == "auto") "1" else "")
                property.putString("click_type", "1")
                property.putString("bty_type", getBeautyTypeCode())
                reportEvent("60140760", property)
            }
            lifecycleScope.launch {
                checkInvitingAccept(view)
            }
        }
        // Reject reports click_type "0", tells the view model, and finishes without waiting.
        view.setOnRejectListener {
            CoreFactory.getService(IBaseHiidoStatisticCore::class.java).run {
                val property = Property()
                property.putString("page_type", if (mode == "manual") "2" else if (mode == "auto") "1" else "")
                property.putString("click_type", "0")
                property.putString("bty_type", getBeautyTypeCode())
                reportEvent("60140760", property)
            }
            viewModel.rejectCall()
            finish()
        }
        // True only for mode "auto". Only auto mode subscribes the view to non-null beauty-type
        // emissions.
        view.showCallingState(mode == "auto", invitingImg)
        if (mode == "auto") {
            lifecycleScope.launch {
                viewModel.beautyTypeFlow.filterNotNull().collect(RtcVideoActivityInvitingCollector(view))
            }
        }
    }

    private fun bindOperateListener(view: CallingOperateView?) {
        // Each callback forwards to a view model call. Only minimize finishes the screen, and
        // flip-camera moves the task to back without finishing.
        view?.listener = (object : CallingOperateView.CallingOperateListener {
            override fun onMicToggled(enable: Boolean) = viewModel.setBeautyEnabled(enable)
            override fun onSpeakerToggled(enable: Boolean) = viewModel.setBeautyActive(enable)
            override fun onHangUp() = viewModel.stopBeautyThunder()
            override fun onCameraToggled(enable: Boolean) = viewModel.setBeautyBypass(enable)
            override fun onFlipCamera() {
                moveTaskToBack(true)
            }
            override fun onMinimize() {
                // lianmai_dr carries the call's elapsed seconds from the view model and is
                // reported before stopLive.
                CoreFactory.getService(IBaseHiidoStatisticCore::class.java).run {
                    val property = Property()
                    property.putString("lianmai_dr", viewModel.getElapsedSeconds().toString())
                    reportEvent("60140763", property)
                }
                viewModel.stopLive()
                finish()
            }
        })
    }

    private fun initMaskView(view: LiveBottomMaskLayer) {
        val renderMode = thunderRenderMode?.toIntOrNull()
        // Render mode 1 hides the mask and registers neither observer below.
        if (renderMode == 1) {
            MLog.logInfo(TAG, "hide maskView with groupVideo call..")
            view.visibility = View.GONE
            return
        }
        // Shows the mask with the current beauty bitmap when maskLayerLiveData is true, and hides
        // it otherwise.
        viewModel.maskLayerLiveData.observe(this) { visible ->
            if (visible) {
                view.showMask(viewModel.getBeautyBitmap())
            } else {
                view.hide()
            }
        }
        lifecycleScope.launch {
            // getBeautyFrameFlow receives 5000L; a null flow means nothing is collected.
            viewModel.getBeautyFrameFlow(5000L)?.collect(RtcVideoActivityMaskCollector(view))
        }
    }
}
