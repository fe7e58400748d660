/*
 * Wraps a live beauty service behind IBeautyManager: initialize builds its config, creates the
 * service and keeps a thread engine used for rendering. The uid is kept current by merging the
 * login uid flow and channel state changes into one state flow; the service's uid is updated only
 * after initialize has run and the user is logged in. release and stop pair up through an atomic
 * flag that gates every texture and capture frame dispatch. Panel, hold-on and effect calls each
 * look up a component of the service and do nothing while the service is null.
 */
package com.yy.dorlania.beauty

import android.content.Context
import com.duowan.companion.beauty.R
import com.renvaza.Hydra
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.VersionUtil
import com.yy.mobile.util.domain.DomainFactory
import com.yy.mobile.util.log.MLog
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.live.api.IAthLiveRoom
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.api.ILiveBeautyService
import tv.athena.live.beauty.api.ILiveBeautyServiceFactory
import tv.athena.live.beauty.bean.ModifyType
import tv.athena.live.beauty.component.beauty.api.FilterEffectState
import tv.athena.live.beauty.component.beauty.api.IBeautyComponentApi
import tv.athena.live.beauty.component.beauty.api.StyleUpEffectState
import tv.athena.live.beauty.component.effect.api.IEffectComponentApi
import tv.athena.live.beauty.component.gesture.api.IGestureComponentApi
import tv.athena.live.beauty.core.api.AbsLiveBeautyConfig
import tv.athena.live.beauty.core.api.IImageUploadProvider
import tv.athena.live.beauty.core.api.ILogDelegate
import tv.athena.live.beauty.core.api.IStatisticsReportProvider
import tv.athena.live.beauty.core.api.ResourceAdapter
import tv.athena.live.beauty.core.api.bean.BeautyEnv
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.api.bean.OutBoundServerEffect
import tv.athena.live.beauty.extension.DefaultFileDownloadProvider
import tv.athena.live.beauty.extension.DefaultHttpRequestProvider
import tv.athena.live.beauty.extension.DefaultImageLoadProvider
import tv.athena.live.beauty.extension.DefaultImageUploadProvider
import tv.athena.live.beauty.innovation.adapter.api.IAthThunderEngineApi
import tv.athena.live.beauty.tool.IBeautyExtendService
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.streambase.services.Service
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.bean.CaptureFrameData
import tv.athena.live.videoeffect.api.bean.EffectTexture
import tv.athena.live.videoeffect.api.callback.ITrigger

/**
 * 美颜实现，封装 ILiveBeautyService
 */
@ServiceRegister(
    serviceInterface = IBeautyManager::class
)
class BeautyManager : IBeautyManager {

    /**
     * Last uid given to the service; set by initialize and again each time the collector in init
     * pushes a new uid.
     */
    private var uid = 0L
    /**
     * Becomes true only at the end of initialize; until then uid updates and counter triggers are
     * skipped.
     */
    private var hasInitBeautyService = false
    private val tag = "BeautyManager"
    /**
     * True between a release call and the next stop call; gates processTexture and onCaptureFrame.
     */
    private val hasInit = AtomicBoolean(false)
    /**
     * SupervisorJob keeps one failing coroutine from cancelling the other collectors in this
     * scope.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    override val statisticsReportProvider = MiaoYanStatisticsReportProvider()

    override var liveBeautyService: ILiveBeautyService? = null
    private var athThunderEngine: AthThunderEngineImpl? = null

    private var hydraState: Hydra.State = Hydra.getState()

    /**
     * Starts with a null uid, so the first pair seen by the collector never triggers an update.
     */
    private val uidStateFlow = MutableStateFlow<Pair<Long?, Hydra.State>>(null to hydraState)

    init {
        // Each channel state change rebuilds the pair with the current logged uid, so a state
        // change alone can trigger an update.
        Service.getInstance().setChannelStateListener { state -> onHydraStateChanged(state) }
        scope.launch {
            // Pairs each new login uid with the most recently seen channel state.
            LoginUtil.getLoginUidFlow().collect {
                MLog.logInfo(tag, "收集到 uid 变化: $it, 当前状态: $hydraState")
                uidStateFlow.value = (it to hydraState)
            }
        }
        scope.launch {
            // StateFlow drops a value equal to the current one, so a pair that came before
            // initialize is not replayed afterwards; the next different pair is needed.
            uidStateFlow.collect {
                val localUid = it.first
                val state = it.second
                MLog.logInfo(tag, "处理 uidUpdateFlow: uid=$localUid, state=$state, hasInitBeautyService=$hasInitBeautyService")
                // Example: pair (123, LoggedIn) after initialize calls updateUid(123, true); (0,
                // LoggedIn), (null, any) or (123, any other state) change nothing.
                if (hasInitBeautyService && localUid != null && localUid != 0L && state == Hydra.State.LoggedIn) {
                    withContext(Dispatchers.IO) {
                        MLog.logInfo(tag, "执行 updateUid: 从 $uid 更新到 $localUid")
                        liveBeautyService?.updateUid(localUid, true)
                        uid = localUid
                    }
                }
            }
        }
    }

    /**
     * Returns PRODUCT when the second element of the domain config pair is true, else TEST. In
     * both cases the first two entries of the first element are passed in order. A missing entry
     * becomes null, so a one-entry list yields a null resource.
     */
    private fun getBeautyEnv(from: String): BeautyEnv {
        //根据域名配置区分正式/测试环境
        KLog.i(tag, "getBeautyEnv from = $from")
        val pair = DomainFactory.getDomainConfig(
            DomainFactory.ServerIdentifier.BEAUTY_SDK
        )
        val product = pair.second
        val env = pair.first
        val svc = env.getOrNull(0)
        val resource = env.getOrNull(1)
        return if (product) {
            BeautyEnv.PRODUCT(svc, resource)
        } else {
            BeautyEnv.TEST(svc, resource)
        }
    }

    /**
     * 创建美颜服务并监听美颜修改状态
     */
    override fun initialize(targetUid: Long, context: Context, useLocalUserConfig: Boolean) {
        // Builds the config from the arguments, creates the service from the factory, then starts
        // collecting modify status.
        uid = targetUid
        val appContext = context
        val userUid = targetUid
        val localUserConfig = useLocalUserConfig
        val config = object : AbsLiveBeautyConfig() {

            override val context: Context
                get() = appContext

            override val hostName: String
                get() = "miaoyan_yy"

            override val beautyMode: BeautyMode
                get() = BeautyMode.YY

            override val venusAssetsPath: String
                get() = "vn2"

            override val logDelegate: ILogDelegate by lazy {
                BeautyDelegate()
            }

            // Unlike the getters around it, env is computed once, when the config object is built.
            override val env: BeautyEnv = getBeautyEnv("init config")

            override val renderEffectEnable: Boolean
                get() = true


            override val hdid: String
                get() = ""

            override val restoreLastEffectEnable: Boolean
                get() = true

            // Example: with filesDir /data/x/files this yields /data/x/files/orangefilter/vn2.
            override val venuesDirPath: String
                get() = "${appContext.filesDir.absolutePath}/orangefilter/$venusAssetsPath"


            override val fileDownloadProvider: DefaultFileDownloadProvider by lazy {
                DefaultFileDownloadProvider()
            }

            override val httpRequestProvider: DefaultHttpRequestProvider by lazy {
                DefaultHttpRequestProvider()
            }

            override val webLoadProvider: MyWebLoadProvider by lazy {
                MyWebLoadProvider()
            }

            override val imageLoadProvider: DefaultImageLoadProvider by lazy {
                DefaultImageLoadProvider()
            }

            override val statisticsReportProvider: IStatisticsReportProvider by lazy {
                // Hands the service the same report provider this manager exposes, so both report
                // through one instance.
                this@BeautyManager.statisticsReportProvider
            }

            override val imageUploadProvider: IImageUploadProvider? by lazy {
                DefaultImageUploadProvider()
            }

            override val liveRoom: IAthLiveRoom?
                get() = null

            override val uid: Long?
                get() = userUid

            override val useLocalUserConfig: Boolean
                get() = localUserConfig

            override val isDebuggable: Boolean get() {
                return BasicConfig.getInstance().isDebuggable
            }

            override val isDevelopingPackage: Boolean get() {
                return true
            }

            override val isSupportOvoSvc: Boolean get() {
                return false
            }

            // A new ResourceAdapterImpl is created on every read of this property.
            override val resourceAdapter: ResourceAdapter?
                get() = ResourceAdapterImpl(context)

            override val clientVersion: String
                get() {
                    return VersionUtil.getLocalVer(BasicConfig.getInstance().appContext).versionNameWithoutSnapshot
                }
            override val bottomDialogAnimationStyle: Int
                get() = R.style.styleFirst

            override val landscapeDialogAnimationStyle: Int
                get() = -1


            override val vn2ABValue: Int
                get() = 1

            override val showIntelligentGuide: Boolean
                get() = false
            // Only these three component types are registered; the getBeautyComponentApi lookups
            // below use them.
            override var components: ArrayList<Class<out IComponentApi>>? = arrayListOf(
                IBeautyComponentApi::class.java,
                IEffectComponentApi::class.java,
                IGestureComponentApi::class.java,
            )
        }
        // The !! throws if no factory is registered, so initialize fails before the service is
        // set.
        liveBeautyService =
            Axis.getService(ILiveBeautyServiceFactory::class.java)!!.createLiveBeautyService(config)
        // The cast throws if the service is missing or is another type.
        athThunderEngine = Axis.getService(IAthThunderEngineApi::class.java) as AthThunderEngineImpl
        KLog.i(
            tag,
            "createLiveBeautyService uid = ${targetUid}, useLocalUserConfig = $useLocalUserConfig"
        )
        // Set only after the service and engine are in place, so the uid collector and
        // setCounterTrigger never see a half-built state.
        hasInitBeautyService = true
        scope.launch {
            liveBeautyService?.liveBeautyPanelApi
            // Each modify type is recorded in BeautyModifyStatus, and a Beauty change also marks
            // the report provider as modified.
            liveBeautyService?.beautyModifyStatus?.collect {
                KLog.i(tag, "getBeautyModifyStatus  = $it")
                BeautyModifyStatus.markModified(it)
                if (it == ModifyType.Beauty) {
                    statisticsReportProvider.updateModifyBeauty(true)
                }
            }
        }
    }

    /**
     * Creates the render producers; compareAndSet makes repeated calls do nothing until stop
     * resets the flag.
     */
    override fun release() {
        KLog.i(tag, "onInitRender hasInit = ${hasInit.get()}")
        if (hasInit.compareAndSet(false, true)) {
            athThunderEngine?.initRenderProducers()
        }
    }

    /**
     * Destroys the render producers only if release ran before; a second stop, or a stop without
     * release, does nothing.
     */
    override fun stop() {
        KLog.i(tag, "onDestroyRender hasInit: ${hasInit.get()}")
        if (hasInit.compareAndSet(true, false)) {
            athThunderEngine?.destroyRenderProducers()
            KLog.i(tag, "onDestroyRender mAthThunderEngineImpl $athThunderEngine -> onDestroyRender")
        }
    }

    fun getReportProvider(): MiaoYanStatisticsReportProvider {
        return statisticsReportProvider
    }

    fun getBeautyService(): ILiveBeautyService? {
        return liveBeautyService
    }

    override fun setBeautyHoldOn(holdOn: Boolean) {
        liveBeautyService?.getBeautyComponentApi(IBeautyComponentApi::class.java)
            ?.holdOnComponentAllRender(holdOn = holdOn)
    }

    override fun setFilterHoldOn(holdOn: Boolean) {
        liveBeautyService?.getBeautyComponentApi(IGestureComponentApi::class.java)
            ?.holdOnRender(holdOn = holdOn)
    }

    override fun setStyleUpHoldOn(holdOn: Boolean) {
        liveBeautyService?.getBeautyComponentApi(IEffectComponentApi::class.java)
            ?.holdOnRender(holdOn = holdOn)
    }

    override fun exportUserConfig(): String? {
        return liveBeautyService?.exportUserConfig()
    }

    /**
     * Each call returns a new flow holding true, so writes to it reach no other caller.
     */
    override fun getBeautyEnabledFlow(): MutableStateFlow<Boolean> {
        return MutableStateFlow(true)
    }

    override fun isFrontCamera(): MutableStateFlow<Boolean> {
        return MutableStateFlow(true)
    }

    /**
     * Does nothing until initialize has finished or when no video effect service is registered.
     */
    override fun setCounterTrigger(captureTrigger: ITrigger, drawTrigger: ITrigger) {
        if (hasInitBeautyService) {
            Axis.getService(IVideoEffectService::class.java)
                ?.setCounterTrigger(captureTrigger, drawTrigger)
        }
    }

    /**
     * A null config is ignored, leaving the current user config in place.
     */
    override suspend fun updateUserConfig(userConfig: String?, localConfig: Boolean) {
        if (userConfig != null) {
            liveBeautyService?.updateUserConfig(userConfig, localConfig)
        }
    }

    /**
     * Each call returns a new flow holding 0.
     */
    override fun getVideoCaptureOrientation(): MutableStateFlow<Int> {
        return MutableStateFlow(0)
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        KLog.i(tag, "width= $width, height = $height")
    }

    /**
     * Suspends until effectConfigStatus first holds true, then applies the given id through
     * applyStyleUpEffectById. With no service the wait is skipped and nothing is applied.
     */
    override fun removeEffect(id: Int) {
        scope.launch {
            liveBeautyService?.effectConfigStatus?.first { it }
            KLog.i(tag, "applyStyleUpEffectById $id = $id ; ${liveBeautyService?.effectConfigStatus?.value}")
            liveBeautyService?.getBeautyComponentApi(IBeautyComponentApi::class.java)
                ?.applyStyleUpEffectById(id)
        }
    }

    override fun getCurrentFilterEffectState(): FilterEffectState? {
        return liveBeautyService?.getBeautyComponentApi(IBeautyComponentApi::class.java)?.currentFilterEffectState
    }

    override fun getCurrentStyleUpEffectState(): StyleUpEffectState? {
        return liveBeautyService?.getBeautyComponentApi(IBeautyComponentApi::class.java)?.currentStyleUpEffectState
    }

    /**
     * Asynchronously clears the common filter, forwarding the flag to clearCommonFilter.
     */
    override fun disableServiceSync(isSyncService: Boolean) {
        MLog.logInfo(tag, "clearCommonFilter")
        scope.launch {
            liveBeautyService?.getBeautyComponentApi(IBeautyComponentApi::class.java)
                ?.clearCommonFilter(isSyncService)
        }
    }

    /**
     * Asynchronously clears the style-up effect, forwarding the flag to clearStyleUp.
     */
    override fun enableServiceSync(isSyncService: Boolean) {
        MLog.logInfo(tag, "clearStyleUp")
        scope.launch {
            liveBeautyService?.getBeautyComponentApi(IBeautyComponentApi::class.java)
                ?.clearStyleUp(isSyncService)
        }
    }

    /**
     * Computes the environment again on each call and returns null when no IBeautyExtendService is
     * registered.
     */
    override suspend fun fetchOutBoundEffects(clientVersion: String, hdid: String): StateFlow<List<OutBoundServerEffect>?>? {
        val beautyEnv = getBeautyEnv("getStyleUpData")
        KLog.i(tag, "getStyleUpData $beautyEnv, $clientVersion ,$hdid")
        return Axis.getService(IBeautyExtendService::class.java)
            ?.getStyleUpData(beautyEnv, clientVersion, hdid)
    }

    /**
     * Shows the gesture component's panel.
     */
    override fun togglePanel(panelShowParams: PanelShowParams) {
        liveBeautyService?.getBeautyComponentApi(IGestureComponentApi::class.java)?.showPanel(panelShowParams)
        KLog.i(tag, "showGesturePanel $panelShowParams")
    }

    /**
     * showPanel, updatePanel and hidePanel pass the same three tab names and differ only in the
     * final argument: 1, 0 and 2.
     */
    override fun showPanel(panelShowParams: PanelShowParams) {
        liveBeautyService?.getBeautyComponentApi(IBeautyComponentApi::class.java)
            ?.showSpecificEffectFragment(
                listOf(
                    "beauty",
                    "styleup",
                    "filter"
                ),
                panelShowParams,
                1
            )
        KLog.i(tag, "showStyleUpPanel $panelShowParams")
    }

    override fun updatePanel(panelShowParams: PanelShowParams) {
        liveBeautyService?.getBeautyComponentApi(IBeautyComponentApi::class.java)
            ?.showSpecificEffectFragment(
                listOf(
                    "beauty",
                    "styleup",
                    "filter"
                ),
                panelShowParams,
                0
            )
        KLog.i(tag, "showBeautySecondPanel $panelShowParams")
    }

    /**
     * Shows the effect component's panel.
     */
    override fun refreshPanel(panelShowParams: PanelShowParams) {
        liveBeautyService?.getBeautyComponentApi(IEffectComponentApi::class.java)?.showPanel(panelShowParams)
        KLog.i(tag, "showEmojiPanel $panelShowParams")
    }

    override fun hidePanel(panelShowParams: PanelShowParams) {
        liveBeautyService?.getBeautyComponentApi(IBeautyComponentApi::class.java)
            ?.showSpecificEffectFragment(
                listOf(
                    "beauty",
                    "styleup",
                    "filter"
                ),
                panelShowParams,
                2
            )
        KLog.i(tag, "showFilterEffectPanel $panelShowParams")
    }

    /**
     * Frames arriving before release, or after stop, are logged and dropped instead of drawn.
     */
    override fun processTexture(inputTexture: EffectTexture, outputTexture: EffectTexture) {
        if (hasInit.get()) {
            athThunderEngine?.dispatchDraw(inputTexture, outputTexture)
        } else {
            KLog.w(tag, "onRenderEffect not hasInit but use onRenderEffect")
        }
    }

    /**
     * Like processTexture, capture frames are forwarded only while hasInit is true.
     */
    override fun onCaptureFrame(captureFrameData: CaptureFrameData) {
        if (hasInit.get()) {
            athThunderEngine?.dispatchCaptureFrame(captureFrameData)
        } else {
            KLog.w(tag, "onProcessImage not hasInit but use onProcessImage")
        }
    }

    /**
     * Null until initialize has created the service.
     */
    override fun isUserConfigReady(): StateFlow<Boolean>? {
        return liveBeautyService?.isUserConfigReady
    }

    /**
     * Runs from the channel state listener set in init; storing hydraState first means later uid
     * emissions are paired with this state.
     */
    private fun onHydraStateChanged(state: Hydra.State) {
        MLog.logInfo(tag, "hydra change $state")
        hydraState = state
        uidStateFlow.value = LoginUtil.getLoggedUid() to hydraState
    }

}
