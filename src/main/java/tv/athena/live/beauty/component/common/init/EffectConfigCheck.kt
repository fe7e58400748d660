/*
 * Decides whether beauty effect resources are ready before use, and drives their recovery when
 * they are not. Readiness is read from commonService.effectConfigStatus, and toReadyState maps it
 * onto Preparing, Readied or Failure. When the status is not ready, commonService.isInitialized
 * chooses between the retry dialog path and the offline dialog path. A confirmed retry goes
 * through reloadEffectDataIfNeed, which launches checkAndReloadEffectData in liveBeautyScope.
 * reloadEffectResource runs the same reload and waits for it, and each new reload first cancels
 * the job held in reloadJob.
 */
package tv.athena.live.beauty.component.common.init

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import app.log.LogHelper as Logger
import tv.athena.live.beauty.component.R
import tv.athena.live.beauty.component.base.BaseComponentManager
import tv.athena.live.beauty.component.base.BeautyBaseComponent
import tv.athena.live.beauty.component.common.ICommonService
import tv.athena.live.beauty.core.api.IEffectResourceLoadResultCallback
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.bean.BeautyDataCheckType
import tv.athena.live.beauty.core.api.bean.BeautyDataReadyState
import tv.athena.live.beauty.core.effect.EffectDataType
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.core.tempdata.IEffectConfigStatus
import tv.athena.live.beauty.ui.bridge.commonDialogService
import tv.athena.live.beauty.ui.newui.effect.dialog.ConfirmDialogBuilder
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.component.common.effectConfigStatus
import tv.athena.live.beauty.component.common.resourceAdapter
import tv.athena.live.beauty.component.common.statisticsReport
import tv.athena.live.beauty.component.common.isInitialized
import tv.athena.live.beauty.component.common.liveBeautyKit
import tv.athena.live.beauty.component.common.userConfigService

/**
 * desc:  资源检查
 */
class EffectConfigCheck(
        private val commonService: ICommonService,
        private val liveBeautyScope: CoroutineScope,
        private val liveBeautyConfig: ILiveBeautyConfig,
        private val coreEffectDataApi: ICoreEffectDataApi,
) {
    companion object {
        private const val TAG = "EffectConfigCheck"
        private const val tempFragmentTag = "TempBeautyEffectConfigReadyFragment"
    }

    private var effectJob: Job? = null
    /**
     * Optional listener: getReadyState and the offline branch of checkBeautyReadyState hand it
     * each OfflineMode they build. Nothing is sent while it is null.
     */
    var resultCallback: IEffectResourceLoadResultCallback? = null

    /**
     * Re-runs every missing initialisation step in parallel and suspends until all of it has
     * finished, including the final onComponentCreate calls. It returns at once, doing nothing,
     * when commonService.isInitialized is true.
     */
    private suspend fun checkAndReloadEffectData(baseComponentManager: BaseComponentManager) {
        if(commonService.isInitialized) {
            LogWrapper.info(TAG, "[checkAndReloadEffectData] isBeautyDataOfflineMode, ignore!")
            return
        }
        // Cancels a reload that may still be running, so that two reloads are not updating the
        // status and ready states at the same time.
        reloadJob?.cancel()
        val result = liveBeautyScope.launch {
            LogWrapper.info(TAG, "[checkAndReloadEffectData] start==")
            // While the status is Loading, toReadyState reports Preparing and
            // reloadEffectDataIfNeed ignores new requests, until the status becomes a Result
            // again.
            commonService.setEffectConfigStatus(IEffectConfigStatus.Loading)
            // Each recovery step goes in here as a child async. For example, with Venus ready, the
            // effect config missing and three BeautyBaseComponent entries, the list holds four
            // deferreds.
            val awaitList = ArrayList<Deferred<Any?>>()
            if (!coreEffectDataApi.isVenusReady()) {
                LogWrapper.info(TAG, "[checkAndReloadEffectData] need retryLoadVenus")
                awaitList.add(async {
                    commonService.liveBeautyKit.initVenus()
                })
            }
            if (!coreEffectDataApi.isEffectEnabled()) {
                //拉不到配置，执行兜底用户配置
                LogWrapper.info(TAG, "[checkAndReloadEffectData] need updateUserConfig")
                awaitList.add(async {
                    commonService.userConfigService.fetchUserConfig()
                    commonService.userConfigService.parseServerUserConfig()
                })
            }

            baseComponentManager.forEachComponent {
                val component = it.value
                if (component is BeautyBaseComponent<*, *, *>) awaitList.add(async {
                    component.reloadUnReadyInitData()
                })
            }

            // awaitAll throws as soon as one deferred fails, which fails this launched block and
            // leaves the ready states below unset.
            awaitList.awaitAll()
            // The ready states are recomputed from the API after the steps, not taken from the
            // step results, so a step that returned without error can still lead to Failure.
            commonService.setDataReadyState(EffectDataType.VenusModel, if (coreEffectDataApi.isVenusReady()) BeautyDataReadyState.BeautyDataReadyResult.Readied else BeautyDataReadyState.BeautyDataReadyResult.Failure)
            commonService.setDataReadyState(EffectDataType.UserConfigType, if (coreEffectDataApi.isEffectEnabled()) BeautyDataReadyState.BeautyDataReadyResult.Readied else BeautyDataReadyState.BeautyDataReadyResult.Failure)
            LogWrapper.info(TAG, "[checkAndReloadEffectData] end==")
            // Suspends until commonService reports the data ready; only after that are the
            // components told to create.
            commonService.awaitDataReady()
            LogWrapper.info(TAG, "[checkAndReloadEffectData] call all component afterReloadAllInitData")
            baseComponentManager.forEachComponent {
                val component = it.value
                // These async blocks are children of the launched job, so result.join() below also
                // waits for every onComponentCreate, even though the list is not awaited again.
                if (component is BeautyBaseComponent<*, *, *>) awaitList.add(async {
                    component.onComponentCreate()
                })
            }
        }
        reloadJob = result
        // Suspends the caller until the launched block and all its children complete or are
        // cancelled; join does not rethrow a failure of that job.
        result.join()
    }

    private fun currentConfigStatus(): IEffectConfigStatus {
        return commonService.effectConfigStatus.value
    }

    /**
     * Last job started by checkAndReloadEffectData; it is null until the first reload.
     */
    private var reloadJob: Job? = null

    /*
     * 显示重新加载资源的弹框。
     */
    private suspend fun showInnerReloadDialog(fragmentManager: FragmentManager): Boolean {
        //如果上面消费掉了异常，这里显示弹框之前需要判断Job是否已经取消。
        coroutineContext.ensureActive()
        val dialog = commonDialogService()
        // showConfirmDialog suspends until the user answers, and callers treat true as a request
        // to reload.
        val reload = dialog.showConfirmDialog(
            fragmentManager,
            ConfirmDialogBuilder(liveBeautyConfig.context.getString(R.string.H)).apply {
                confirmText = liveBeautyConfig.context.getString(R.string.G)
                confirmColor = commonService.resourceAdapter.primaryColor
                cancelText = liveBeautyConfig.context.getString(R.string.U)
                cancelColor = ContextCompat.getColor(liveBeautyConfig.context, R.color.Q)
            }
        )
        LogWrapper.info(TAG, "[showInnerReloadDialog] reload:$reload")
        return reload
    }

    /**
     * 离线模式下弹出提示框，返回用户是否允许继续开播。
     */
    suspend fun checkBeautyDataMode(fragmentManager: FragmentManager): BeautyDataReadyState.OfflineMode {
        // Reports that the offline prompt was shown before the dialog opens, and reports the
        // chosen button after it closes.
        commonService.statisticsReport.reportRevealData("离线模式")
        //如果上面消费掉了异常，这里显示弹框之前需要判断Job是否已经取消。
        coroutineContext.ensureActive()
        val dialog = commonDialogService()
        // allowLive is the dialog answer. It is wrapped unchanged into the returned OfflineMode.
        val allowLive = dialog.showConfirmDialog(
            fragmentManager,
            ConfirmDialogBuilder(liveBeautyConfig.context.getString(R.string.F)).apply {
                titleColor = ContextCompat.getColor(liveBeautyConfig.context, R.color.T)
                titleSize = 16f
                messageColor = commonService.resourceAdapter.secondaryColor
                messageSize = 14f
                message = liveBeautyConfig.context.getString(R.string.E)
                confirmText = liveBeautyConfig.context.getString(R.string.S)
                confirmColor = commonService.resourceAdapter.secondaryColor
                cancelText = liveBeautyConfig.context.getString(R.string.U)
                cancelColor = ContextCompat.getColor(liveBeautyConfig.context, R.color.Q)
            }
        )
        Logger.logBooleanValue("[checkBeautyDataMode] Offline.allowLive:", TAG, allowLive)
        commonService.statisticsReport.reportRevealDataOperator("离线模式", if (allowLive) "确定" else "取消")
        return BeautyDataReadyState.OfflineMode(allowLive)
    }

    /**
     * 使用美颜功能前检查美颜资源的准备情况，未就绪时弹出重试或离线提示框。
     * @return 0 就绪，-1 准备中，-2 失败，-3 离线且不允许开播
     */
    suspend fun checkBeautyReadyState(
        baseComponentManager: BaseComponentManager,
        fragmentManager: FragmentManager,
        offlineModeReload: () -> Unit,
    ): Int {
        // The status is read once here. Every later branch maps this same snapshot, including the
        // branch that runs after a retry.
        val configStatus = commonService.effectConfigStatus.value
        val readyState: BeautyDataReadyState = LogWrapper.info(TAG, "[checkBeautyReadyState] configStatus=$configStatus").let {
            if (configStatus.isReady) {
                toReadyState(configStatus)
            } else {
                val showRetrySetting = commonService.isInitialized
                Logger.logBooleanValue("[checkBeautyReadyState] isBeautyDataOfflineMode:", TAG, showRetrySetting)

              if (!showRetrySetting) {
                  //兜底，需要重试
                  commonService.statisticsReport.reportRevealData("兜底美颜")
                  val result = showInnerReloadDialog(fragmentManager)
                  if (result) {
                      // reloadEffectDataIfNeed only launches the reload and returns. The state
                      // returned below therefore still comes from the snapshot: Preparing for
                      // Loading or None, Failure for a failed Result.
                      reloadEffectDataIfNeed(baseComponentManager).apply {
                          commonService.statisticsReport.reportRevealDataOperator("兜底美颜", "重试")
                      }
                  } else commonService.statisticsReport.reportRevealDataOperator("兜底美颜", "取消")
                  toReadyState(configStatus)
              } else {
                  //离线下提示
                  checkBeautyDataMode(fragmentManager).also {
                      LogWrapper.info(TAG, "[checkBeautyReadyState] checkBeautyDataMode result:$it")
                      if(!it.allowLive) {
                          // Runs only when the user declines to continue in offline mode.
                          offlineModeReload()
                      }
                  }.let {
                      // Copies allowLive into a new OfflineMode, which apply then passes to
                      // resultCallback.
                      BeautyDataReadyState.OfflineMode(it.allowLive)
                  }.apply {
                      resultCallback?.onLoadResult(this)
                  }
              }
            }
        }
        // Maps the state onto the codes listed in the doc comment. An offline prompt the user
        // declines gives OfflineMode(false) and so -3, while an accepted one gives 0, the same as
        // Readied.
        val resultStatus = when (readyState) {
            BeautyDataReadyState.BeautyDataReadyResult.Readied -> 0
            BeautyDataReadyState.Preparing -> -1
            BeautyDataReadyState.BeautyDataReadyResult.Failure -> -2
            is BeautyDataReadyState.OfflineMode -> {
                if(!readyState.allowLive) -3
                else 0
            }
        }
        return resultStatus
    }

    /**
     * beautyDataCheckType is only logged, so every check type gets the same result as
     * getReadyState.
     */
    fun checkEffectResourceReadyState(beautyDataCheckType: BeautyDataCheckType): BeautyDataReadyState {
        LogWrapper.info(TAG, "[checkEffectResourceReadyState] beautyDataCheckType:$beautyDataCheckType")
        return getReadyState()
    }

    /**
     * 获取资源的准备状态
     */
    fun getReadyState(): BeautyDataReadyState {
        // Unlike checkBeautyReadyState, this shows no dialog. When the status is not ready and
        // commonService.isInitialized is true, it returns OfflineMode(true) and also passes that
        // state to resultCallback.
        val configStatus = commonService.effectConfigStatus.value
        return LogWrapper.info(TAG, "[getReadyState] configStatus=$configStatus").let {
            if (!configStatus.isReady) {
                val showRetrySetting = commonService.isInitialized
                Logger.logBooleanValue("[getReadyState] isBeautyDataOfflineMode:", TAG, showRetrySetting)
                if (showRetrySetting) BeautyDataReadyState.OfflineMode(true).apply {
                    resultCallback?.onLoadResult(this)
                } else {
                    toReadyState(configStatus)
                }
            } else toReadyState(configStatus)
        }.also {
            LogWrapper.info(TAG, "[getReadyState] readyState:$it")
        }
    }

    fun isConfigReady(): Boolean {
        return currentConfigStatus().isReady
    }

    /**
     * A pure mapping with no side effects: null, Loading and None all read as Preparing, and a
     * Result becomes Readied or Failure according to its isReady.
     */
    fun toReadyState(configStatus: IEffectConfigStatus?): BeautyDataReadyState {
        return when (configStatus) {
            null, IEffectConfigStatus.Loading, IEffectConfigStatus.None -> BeautyDataReadyState.Preparing
            is IEffectConfigStatus.Result -> {
                if (configStatus.isReady) {
                    BeautyDataReadyState.BeautyDataReadyResult.Readied
                } else {
                    BeautyDataReadyState.BeautyDataReadyResult.Failure
                }
            }
        }
    }

    /**
     * 资源准备失败时，重新进行资源准备。
     */
    fun reloadEffectDataIfNeed(baseComponentManager: BaseComponentManager) {
        LogWrapper.info(TAG, "[reloadEffectDataIfNeed] mEffectConfigStatus:${currentConfigStatus()} start==")
        // Only a finished but failed Result goes on to a reload. Loading, None or a ready Result
        // return here, so a request made while a reload is running is dropped.
        if (currentConfigStatus() !is IEffectConfigStatus.Result || currentConfigStatus().isReady) {
            LogWrapper.info(TAG, "[reloadEffectDataIfNeed] wait fetchEffectConfig job finish, ignore end==")
            return
        }

        if(commonService.isInitialized) {
            LogWrapper.info(TAG, "[reloadEffectDataIfNeed] isBeautyDataOfflineMode, ignore!")
            return
        }

        // The caller is not suspended and gets no result back; it can read the outcome later
        // through the status or getReadyState.
        liveBeautyScope.launch {
            checkAndReloadEffectData(baseComponentManager)
        }
    }

    /**
     * 重新加载资源，返回加载结果。
     */
    suspend fun reloadEffectResource(
        baseComponentManager: BaseComponentManager
    ): BeautyDataReadyState.BeautyDataReadyResult {
        checkAndReloadEffectData(baseComponentManager)
        // The status is read after the reload has finished. If isInitialized made the reload
        // return at once, this value just reflects the status as it already was.
        val result = if (currentConfigStatus().isReady) BeautyDataReadyState.BeautyDataReadyResult.Readied else BeautyDataReadyState.BeautyDataReadyResult.Failure
        LogWrapper.info(TAG, "[reloadEffectResource] result:$result")
        return result
    }
}
