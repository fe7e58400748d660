/*
 * Builds the UI state for the face-adjust beauty panel and turns the user's clicks into updates on
 * shared component repositories. Two combined flows merge server or downloaded effects, pending
 * effects, effect groups and the intelligent/simple effect pair into FaceAdjustData. Both flows
 * drop whole-body effects and empty groups, and both ask the parent page view model to finish
 * fetching before collection starts. The face, body, beauty and edit-item repositories belong to
 * BeautyComponentViewModel, so this class mostly reads their current values and calls their update
 * methods. A face click tries the current face, then the self face effect, then the cache of
 * active face effects, then a fresh file load; one-time guides are remembered in default shared
 * preferences.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.faceadjust

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onStart
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.effect.data.BeautyEffect
import tv.athena.live.beauty.ui.business.effect.data.BodyEffect
import tv.athena.live.beauty.ui.business.effect.data.EditEffectItem
import tv.athena.live.beauty.ui.business.effect.data.EffectParam
import tv.athena.live.beauty.ui.business.effect.data.FaceEffect
import tv.athena.live.beauty.ui.business.effect.data.isSelfFaceEffect
import tv.athena.live.beauty.ui.business.effect.effecttips.TipsType
import tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.BeautyEffectViewPageViewModel
import tv.athena.live.beauty.ui.business.utils.LoadEffectUtils
import tv.athena.live.beauty.ui.business.utils.loadFaceEffectFile
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.FaceSimpleIconCacheManage
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences
import tv.athena.live.beauty.utils.isBody811GroupBid
import tv.athena.live.beauty.utils.isWholeBody
import tv.athena.live.beauty.utils.memberFlowAsStateFlow
import tv.athena.live.beauty.utils.memberStateFlow

/**
 * 脸效果模块的 ViewModel
 */
class FaceAdjustEffectViewModel(
        private val componentContext: BeautyComponentContext,
        private val componentViewModel: BeautyComponentViewModel,
        private val parentViewModel: BeautyEffectViewPageViewModel?,
) : ViewModel() {

    companion object {
        private const val TAG = "FaceAdjustEffectViewModel"
    }

    /**
     * Kept as a field so clickIntelligentEffect loads its files through the shared LoadEffectUtils
     * object.
     */
    private val loadEffectUtils = LoadEffectUtils

    /**
     * combine emits only after all four sources have emitted at least once, then again whenever
     * any of them changes. Every branch filters out whole-body effects and passes the groups
     * through groupsOf. Intelligent shaping entries are added only in BDGASSIST mode, and only
     * when checkEffectUpdate() returns false and the effect pair has a first element. For example,
     * BDGASSIST with checkEffectUpdate() returning true yields data without intelligents, even
     * when the pair is present.
     */
    private val faceAdjustEffectDataFlow = combine(
            getServerEffectFlow(),
            getCoreEffectDataApi().observePendingEffects(),
            getEffectGroupFlow(),
            getCoreEffectDataApi().observeEffectPair()
    ) { faceEffects, queryEffects, effectGroups, intelligentAndSimpleEffect ->
        val faceEffects = faceEffects?.filterNot { it.isWholeBody() }
        // The mode is read on every emission rather than once, so a config change only shows up
        // when one of the sources next emits.
        if (componentContext.getLiveBeautyConfig().beautyMode == BeautyMode.BDGASSIST) {
            if (getCoreEffectDataApi().checkEffectUpdate()) {
                FaceAdjustData(
                        faceEffects = faceEffects, queryEffects = queryEffects, filtergroups = groupsOf(effectGroups)
                )
            } else {
                // The first element of the pair is the intelligent effect; it is wrapped as a
                // one-element list for FaceAdjustData.
                val intelligentEffectDataFlow = intelligentAndSimpleEffect?.first
                if (intelligentEffectDataFlow != null) {
                    val intelligents = listOf(intelligentEffectDataFlow)
                    LogWrapper.info(TAG, "[FaceAdjustEffectViewModel] intelligents $intelligents")
                    FaceAdjustData(
                            faceEffects = faceEffects,
                            intelligents = intelligents,
                            queryEffects = queryEffects,
                            filtergroups = groupsOf(effectGroups)
                    )
                } else {
                    LogWrapper.info(TAG,"[FaceAdjustEffectViewModel] [not found intelligentEffectFlow ]")
                    FaceAdjustData(
                            faceEffects = faceEffects, queryEffects = queryEffects, filtergroups = groupsOf(effectGroups)
                    )
                }
            }
        } else {
            //非魔镜模式下不展示智能塑形特效
            FaceAdjustData(
                    faceEffects = faceEffects, queryEffects = queryEffects, filtergroups = groupsOf(effectGroups)
            )
        }
    }.onStart {
        LogWrapper.info(TAG, "faceAdjustEffectDataFlow onStart")
        // onStart runs before the four sources are collected, so any fetch the parent page still
        // has running is awaited first. When there is no parent view model, collection starts at
        // once.
        parentViewModel?.ensureFetchFinish()
    }
    /**
     * This variant serves the new beauty UI. It reads downloaded effects instead of all server
     * effects, and cached effect groups instead of filter groups. It ignores the beauty mode and
     * lets the channel config decide whether intelligent shaping is shown.
     */
    private val newBeautyFaceAdjustEffectDataFlow = combine(
            getServerEffectCandidatesFlow(),
            getCoreEffectDataApi().observePendingEffects(),
            getEmoticonGroupFlow(),
            getCoreEffectDataApi().observeEffectPair()
    ) { faceEffects, queryEffects, effectGroups, intelligentAndSimpleEffect ->
        val channelConfig = getCommonDataService().channelConfig
        // Only a value of exactly 1 disables intelligents. A null channel config or any other
        // value falls through, and intelligents are then included whenever the pair's first
        // element exists.
        if (channelConfig != null && channelConfig.disableIntelligentShape == 1) {
            LogWrapper.info(TAG,"[FaceAdjustEffectViewModel] [is HostApp not include intelligentEffectFlow]")
            val faceEffects = faceEffects?.filterNot { it.isWholeBody() }
            return@combine FaceAdjustData(
                    faceEffects = faceEffects,
                    queryEffects = queryEffects,
                    filtergroups = groupsOf(effectGroups)
            )
        }

        val intelligentEffectDataFlow = intelligentAndSimpleEffect?.first
        if (intelligentEffectDataFlow != null) {
            val intelligents = listOf(intelligentEffectDataFlow)
            LogWrapper.info(TAG, "[FaceAdjustEffectViewModel] intelligents $intelligents")
            val faceEffects = faceEffects?.filterNot { it.isWholeBody() }
            FaceAdjustData(
                    faceEffects = faceEffects,
                    intelligents = intelligents,
                    queryEffects = queryEffects,
                    filtergroups = groupsOf(effectGroups)
            )
        } else {
            LogWrapper.info(TAG,"[FaceAdjustEffectViewModel] [not found intelligentEffectFlow ]")
            val faceEffects = faceEffects?.filterNot { it.isWholeBody() }
            FaceAdjustData(
                    faceEffects = faceEffects,
                    queryEffects = queryEffects,
                    filtergroups = groupsOf(effectGroups)
            )
        }
    }.onStart {
        LogWrapper.info(TAG, "newBeautyFaceAdjustEffectDataFlow onStart")
        parentViewModel?.ensureFetchFinish()
    }
    /**
     * The ovoId of this effect is the id that isCurFaceEffect compares against and that
     * getCurFaceEffectId returns.
     */
    val curFaceEffect = componentViewModel.faceEffectRepository
            .memberFlowAsStateFlow(viewModelScope) { curFaceEffect }//当前 【选中】 的脸型

    /**
     * checkBodyParamTip compares each click against this item to decide which tips to remove.
     */
    val curEditEffectItem = componentViewModel.editEffectItemRepository
            .memberFlowAsStateFlow(viewModelScope) { currentEffectItem } //当前设置美型的信息
    private val curFaceEffectUseParams = componentViewModel.faceEffectRepository
            .memberFlowAsStateFlow(viewModelScope) { curFaceEffectUseParams } //当前脸型具体参数信息

    private val mCurBodyEffect: StateFlow<BodyEffect?> = componentViewModel.bodyEffectManage //当前身形信息
            .memberFlowAsStateFlow(viewModelScope) { bodyEffectRepository.curBodyEffect }
    /**
     * When no body effect is selected, an empty map flow stands in, so collectors always receive a
     * map and never null.
     */
    private val mBodyEffectUseParams: StateFlow<Map<String, EffectParam>> =
            mCurBodyEffect.memberStateFlow(viewModelScope) { it?.useParams ?: MutableStateFlow(emptyMap()) }

    /**
     * With a selected face, the face's OPV parameter is appended to the body parameters. For
     * example, {"a" to p1} becomes {"a" to p1, OPV_PARAM_NAME to opvEffectParam}. toMap keeps the
     * later pair when keys repeat, so the face value wins if the body map already holds that name.
     * Without a face, the body map passes through unchanged.
     */
    val curBodyEffectUseParams = mBodyEffectUseParams.combine(curFaceEffect) { effectUseParams, faceEffect ->
        if (faceEffect != null) {
            val params = effectUseParams.map { it.key to it.value }.toMutableList()
            params.add(FaceEffect.OPV_PARAM_NAME to faceEffect.opvEffectParam)
            params.toMap()
        } else {
            effectUseParams
        }
    }

    /**
     * 美肤参数
     */
    val adjustTypeBeautyDataFlow: StateFlow<Map<String, MutableStateFlow<BeautyEffect>>?> =
            componentViewModel.getBeautyEffectRepositoryFlow().memberFlowAsStateFlow(viewModelScope) { adjustableEffectsFlow }
    /**
     * 美颜参数的透明度项
     */
    private val opacityTopic: StateFlow<MutableStateFlow<BeautyEffect>?> = componentViewModel.getBeautyEffectRepositoryFlow()
            .memberFlowAsStateFlow(viewModelScope) { opacityTopicFlow }

    private fun getEffectGroupFlow() = getCoreEffectDataApi().observeFilterGroups()
    /**
     * These getters read .value at call time, so they may return null until the component view
     * model holds the repository; callers therefore go through ?. or return early.
     */
    private fun getEditEffectItemRepository() = componentViewModel.editEffectItemRepository.value
    private fun getEffectConfigStatusFlow() = componentContext.getCommonService()
            .getEffectConfigStatus()

    private fun getEffectTipsRepository() = componentContext.getCommonService()
            .getEffectTipsRepository()

    private fun getFileDownloadProvider() = componentContext.getLiveBeautyConfig()
            .fileDownloadProvider

    private fun getBeautyConfig() = componentContext.getLiveBeautyConfig()

    private fun getBeautyEffectRepository() =
            componentViewModel.getBeautyEffectRepositoryFlow().value

    private fun getBodyEffectManage() =
            componentViewModel.bodyEffectManage.value

    private fun getFaceEffectRepository() =
            componentViewModel.faceEffectRepository.value

    private fun getEmoticonGroupFlow() = getCoreEffectDataApi().observeCachedEffectGroups()

    private fun getServerEffectCandidatesFlow() = getCoreEffectDataApi().observeDownloadedEffects()

    private fun getServerEffectFlow() = getCoreEffectDataApi().observeServerEffects()

    private fun getVideoEffectService() = componentContext.getCommonService()
            .getVideoEffectService()

    /**
     * Returns false when no face is selected. A self face effect (other than id -10086) counts as
     * current only while face adjust is active. Any other effect counts as current only when its
     * id equals the selected ovoId and face adjust is inactive. For example, with selected ovoId 7
     * and face adjust inactive, an effect with id 7 returns true.
     */
    private fun isCurFaceEffect(effect: ServerEffect): Boolean {
        val curId = curFaceEffect.value?.ovoId
        if (curId != null) {
            // -10086 的特效不按自有脸效果处理
            return if (effect.isSelfFaceEffect() && effect.id != -10086) {
                isFaceAdjustActive()
            } else if (effect.id == curId && isFaceAdjustActive().not()) {
                true
            } else false
        } else {
            return false
        }
    }

    /**
     * 过滤掉内容为空的分类和滤镜
     */
    private fun groupsOf(groups: List<EffectGroup>?): List<EffectGroup>? {
        // Groups and emoticons are kept only if they have content. An emoticon survives when its
        // topicName is non-null and its non-emptiness matches whether the range is non-zero. So
        // "Slim" with range 0..1 stays, "Slim" with 0..0 is dropped, and an empty name with 0..0
        // stays.
        return groups?.filter { it.emoticonsList.isNotEmpty() }
                ?.map { group ->
                    group.copy(emoticons = group.emoticonsList.filter {
                        val topicName = it.topicName
                        topicName != null && topicName.isNotEmpty() == !(it.minValue == 0f && it.maxValue == 0f)
                    })
                }
                ?.filter { it.emoticonsList.isNotEmpty() }
                ?.takeIf { it.isNotEmpty() }
    }

    private fun getCommonDataService() = componentContext.getCommonService()
            .getCommonDataService()

    private fun getCoreEffectDataApi() = componentContext.coreEffectDataApi

    /**
     * Returns null when no face effect is selected.
     */
    fun getCurFaceEffectId() = curFaceEffect.value?.ovoId

    fun getCurFaceEffectUseParamsFlow() = curFaceEffectUseParams

    fun getFaceAdjustEffectDataFlow() = faceAdjustEffectDataFlow

    fun getCurTopicNameFlow() = componentViewModel.getLastServerChooseParam()

    fun getNewFaceAdjustEffectDataFlow() = newBeautyFaceAdjustEffectDataFlow

    fun getOpacityTopicFlow() = opacityTopic

    fun getBodyTipsVisibleFlow() = componentContext.getCommonService().getEffectBubbleTipsManager().getBodySlimTipsVisibleFlow()

    /**
     * Shows the shrink-head guide only on the first use of the ShrinkHeadIntensity parameter in
     * the body 811 group. The flag is written right after the tip is added, so later calls skip
     * it. The log prints the value read before the write, so it shows false on the first call.
     */
    fun handleGuideWhenBodyParam(effect: ServerEffect) {
        LogWrapper.info(TAG, "[handleGuideWhenBodyParam] effect:${effect}")
        if (effect.isBody811GroupBid() && effect.topicName == "ShrinkHeadIntensity") {
            val hasGuide = getDefaultSharedPreferences().getBoolean("sp_key_shrink_head_body_use_guide", false)
            if (!hasGuide) {
                getEffectTipsRepository().addTips(TipsType.ShrinkHeadFirstUseGuide)
                getDefaultSharedPreferences().edit().putBoolean("sp_key_shrink_head_body_use_guide", true).apply()
            }
            LogWrapper.info(TAG, "[handleGuideWhenBodyParam] topicName:${effect.topicName}, hasGuide:$hasGuide")
        }
    }

    /**
     * Stays false until recordBodySlimScrolled stores true under the same key.
     */
    fun isBodySlimScrolled() = getDefaultSharedPreferences().getBoolean("sp_key_body_slim_already_scroll", false)

    /**
     * Treated as inactive when the face repository is not yet available.
     */
    fun isFaceAdjustActive() = getFaceEffectRepository()?.isCurSelfEffect() ?: false

    fun isBeautyEnabled() = componentViewModel.newBeautyStateFlow.value

    /**
     * 记录身形是否滑动过一次
     */
    fun recordBodySlimScrolled() {
        LogWrapper.info(TAG, "[recordBodySlimAlreadyScroll]")
        getDefaultSharedPreferences().edit().putBoolean("sp_key_body_slim_already_scroll", true).apply()
    }

    fun recordBodySlimBubbleTipsFinish() {
        LogWrapper.info(TAG, "[recordBodySlimBubbleTipsFinish]")
        componentContext.getCommonService().getEffectBubbleTipsManager().recordBodySlimBubbleTipsFinish()
    }

    suspend fun clearBodyEditTopic() {
        // Overwrites the last chosen server topic that getCurTopicNameFlow exposes.
        componentViewModel.updateLastServerChooseParam("")
    }

    fun resetShrinkHeadGuideStatus() {
        LogWrapper.info(TAG, "[resetShrinkHeadFirstUseGuideTipsStatus]")
        getEffectTipsRepository().removeTips(TipsType.ShrinkHeadFirstUseGuide)
    }

    suspend fun updateCurEditItemIsNull() {
        LogWrapper.info(TAG, "[updateCurEditItemIsNull]")
        getEditEffectItemRepository()?.updateCurEditEffectItem(null)
    }

    /**
     * For the self face effect there is no single mixed slider, so the edit item is cleared.
     * Otherwise the selected face's mixed value and range become the edit item. Nothing happens
     * when no face is selected.
     */
    suspend fun updateCurEditItemIsSimple() {
        LogWrapper.info(TAG, "[updateCurEditItemIsSimple] curFaceEffect:${curFaceEffect.value}")
        val faceEffect = curFaceEffect.value ?: return
        if (isFaceAdjustActive()) {
            getEditEffectItemRepository()?.updateCurEditEffectItem(null)
        } else {
            // The param name and type mark the item as the whole-face mixed strength, not a single
            // face parameter.
            val editItem = EditEffectItem(
                    faceEffect.id,
                    faceEffect.name,
                    "Mixed_Config",
                    "faceList",
                    faceEffect.curMixedValue,
                    faceEffect.minMixedValue,
                    faceEffect.maxMixedValue
            )
            getEditEffectItemRepository()?.updateCurEditEffectItem(editItem)
        }
    }

    /**
     * Unlike updateCurEditItemIsSimple, this leaves the edit item untouched while face adjust is
     * active.
     */
    suspend fun updateCurFaceToCurEditItem() {
        LogWrapper.info(TAG, "[updateCurFaceToCurEditItem] curFaceEffect:${curFaceEffect.value}")
        val faceEffect = curFaceEffect.value ?: return
        if (isFaceAdjustActive().not()) {
            val editItem = EditEffectItem(
                    faceEffect.id,
                    faceEffect.name,
                    "Mixed_Config",
                    "faceList",
                    faceEffect.curMixedValue,
                    faceEffect.minMixedValue,
                    faceEffect.maxMixedValue
            )
            getEditEffectItemRepository()?.updateCurEditEffectItem(editItem)
        }
    }

    fun cacheEffect(faceEffect: FaceEffect) {
        LogWrapper.info(TAG, "[cacheEffect] faceEffect:${faceEffect}")
        // Keyed by ovoId as a string, for example 12 becomes "12". applyCacheFaceEffect looks
        // entries up by the server effect id, so a hit needs ovoId to equal that id.
        getFaceEffectRepository()?.getActiveFaceEffects()
                ?.put(faceEffect.ovoId.toString(), faceEffect)
    }

    fun showSimpleFaceIcons(scope: CoroutineScope, fragment: Fragment, simpleFaceEffectList: List<ServerEffect>?) {
        // The cache is cleared before new drawables are requested, so icons from an earlier list
        // are not kept alongside the new ones.
        FaceSimpleIconCacheManage.clearCache()
        FaceSimpleIconCacheManage.cacheSimpleDrawables(
                scope,
                fragment,
                componentContext.getCommonService().getImageLoadProvider(),
                simpleFaceEffectList
        )
    }

    /**
     * 点击美型参数时移除不再相关的特效提醒。
     */
    fun checkBodyParamTip(clickEffect: ServerEffect) {
        // Acts only when a body parameter is being edited and the click targets a different effect
        // id or topic name. Clicking the same body parameter again leaves the tips as they are.
        val curEditItem = curEditEffectItem.value
        if (curEditItem?.isBody == true) {
            LogWrapper.info(TAG, "[checkBodyParamTipHandle] cur is body param:${curEditItem.paramName}, clickEffect:${clickEffect}")
            if (clickEffect.id != curEditItem.effectId || clickEffect.topicName != curEditItem.paramName) {
                getEffectTipsRepository().run {
                    // 点击了其它参数时，取消参数档位过高提醒
                    val tipType = TipsType.BodyParamsTooHigh
                    if (isTipsShowing(tipType)) {
                        LogWrapper.info(TAG, "[checkBodyParamTipHandle] remove BodyParamsTooHigh")
                        // The tip type is tagged with the previously edited parameter name before
                        // removal.
                        tipType.paramName = curEditItem.paramName
                        removeTips(tipType)
                    }
                    if (isTipsShowing(TipsType.SlimFirstUseGuide)) {
                        LogWrapper.info(TAG, "[checkBodyParamTipHandle] remove SlimFirstUseGuide")
                        getEffectTipsRepository().removeTips(TipsType.SlimFirstUseGuide)
                    }
                    if (isTipsShowing(TipsType.LongLegFirstUseGuide)) {
                        LogWrapper.info(TAG, "[checkBodyParamTipHandle] remove LongLegFirstUseGuide")
                        getEffectTipsRepository().removeTips(TipsType.LongLegFirstUseGuide)
                    }
                    if (isTipsShowing(TipsType.ShrinkHeadFirstUseGuide)) {
                        LogWrapper.info(TAG, "[checkBodyParamTipHandle] remove ShrinkHeadFirstUseGuide")
                        getEffectTipsRepository().removeTips(TipsType.ShrinkHeadFirstUseGuide)
                    }
                }
            }
        }
    }

    /**
     * Sets the edit item for a clicked topic, choosing the repository by effect kind: beauty, then
     * body 811 group, then face. It returns early if the edit-item repository, or for beauty
     * effects the beauty repository, is missing.
     */
    suspend fun chooseTopicItem(effect: ServerEffect) {
        LogWrapper.info(TAG, "[chooseTopicItem] effect:$effect")

        val editItemRef = getEditEffectItemRepository() ?: return

        if (effect.isBeauty) {
            val beautyDataRef = getBeautyEffectRepository() ?: return
            // The opacity item is chosen and the items refreshed before the edit item is fetched,
            // so the fetched item reflects that choice.
            beautyDataRef.chooseOpacityItem(effect)
            beautyDataRef.refreshEffectItems()
            beautyDataRef.getBeautyEditEffectItem(effect.id, effect.topicName.orEmpty())?.let {
                editItemRef.updateCurEditEffectItem(it)
            }
        } else if (effect.isBody811GroupBid()) {
            // When the body manager cannot build an item, only a log line is written and the edit
            // item keeps its old value.
            getBodyEffectManage()
                    ?.getBodyEditEffectItem(effect)
                    ?.let { editItemRef.updateCurEditEffectItem(it) }
                    ?: LogWrapper.info(TAG, "chooseTopicItem: ignore, getBodyEditEffectItem is null")
        } else {
            // The slider starts at the selected face's current value for this topic, or 0f when no
            // face is selected or no value is found.
            val curValue = curFaceEffect.value?.getParamValue(effect.topicName.orEmpty()) ?: 0f
            LogWrapper.info(TAG, "chooseTopicItem updateCurEditEffectItem: topicName=${effect.topicName}, curValue=$curValue")
            val editItem = EditEffectItem(
                    effectId = effect.id,
                    title = effect.name,
                    paramName = effect.topicName.orEmpty(),
                    effectType = if (effect.isPartLight)
                        "partiallyLight"
                    else // 目前只有 [partiallyLight 局部打光]、[其它脸特效] 两类
                        "faceList",
                    delValue = curValue,
                    minValue = effect.minValue,
                    maxValue = effect.maxValue
            )
            editItemRef.updateCurEditEffectItem(editItem)
        }
    }

    /**
     * Tries each path in order and stops at the first that succeeds. Re-clicking the current face
     * only refreshes the edit item. A self face effect (other than id -10086) is applied directly
     * and clears the edit item. Otherwise a cached copy is used if present, then a freshly loaded
     * file; failure is reported only when the file cannot be loaded.
     */
    suspend fun clickFaceEffect(effect: ServerEffect): Result<Unit> {
        LogWrapper.info(TAG, "[applyEffect] effect=$effect")
        if (isCurFaceEffect(effect)) {
            updateCurEditItemIsSimple()
            return Result.Success(Unit)
        } else if (effect.id != -10086 && effect.isSelfFaceEffect()) {
            getFaceEffectRepository()?.applySelfFaceEffect()

            getEditEffectItemRepository()?.updateCurEditEffectItem(null)
            return Result.Success(Unit)
        }
        if (applyCacheFaceEffect(effect)) {
            return Result.Success(Unit)
        }
        if (applyNewFaceEffect(effect)) {
            return Result.Success(Unit)
        }
        return Result.Failure(errorMessage = "资源加载出错~")
    }

    /**
     * Both halves of the current effect pair must exist, or a failure is returned before any
     * loading. Re-clicking the current effect succeeds without loading anything. Otherwise both
     * Shape files are loaded one after the other, and success needs both to be non-null. This
     * method applies no effect itself.
     */
    suspend fun clickIntelligentEffect(effect: ServerEffect): Result<Unit> {
        LogWrapper.info(TAG, "[FaceAdjustEffectViewModel] [clickIntelligentEffect] effect = $effect")
        val intelligentEffectAndSimpleEffect = getCoreEffectDataApi().observeEffectPair().value
        val intelligentEffect = intelligentEffectAndSimpleEffect?.first
        val simpleEffect = intelligentEffectAndSimpleEffect?.second
        if (intelligentEffect == null) {
            return Result.Failure(errorMessage = "资源加载出错~")
        }
        if (simpleEffect == null) {
            return Result.Failure(errorMessage = "资源加载出错~")
        }
        if (isCurFaceEffect(effect)) {
            return Result.Success(Unit)
        }
        val thinEffectFile = loadEffectUtils.loadEffectFile(
                EffectCacheType.Shape,
                intelligentEffect.id.toString(),
                intelligentEffect.name,
                intelligentEffect.url,
                intelligentEffect.md5,
                getVideoEffectService(), getFileDownloadProvider()
        )
        val normalEffectFile = loadEffectUtils.loadEffectFile(
                EffectCacheType.Shape,
                simpleEffect.id.toString(),
                simpleEffect.name,
                simpleEffect.url,
                simpleEffect.md5,
                getVideoEffectService(), getFileDownloadProvider()
        )
        return if (thinEffectFile != null && normalEffectFile != null) {
            Result.Success(Unit)
        } else {
            Result.Failure(errorMessage = "资源加载出错~")
        }
    }

    /**
     * 应用一个新的脸效果
     */
    private suspend fun applyNewFaceEffect(effect: ServerEffect): Boolean {
        // Loads the effect file first; a null file means failure, so clickFaceEffect moves on to
        // its error result.
        val videoEffectService = getVideoEffectService()
        val coreEffectDataApi = getCoreEffectDataApi()
        val beautyMode = componentContext.getLiveBeautyConfig().beautyMode
        val fileDownloadProvider = componentContext.getLiveBeautyConfig()
                .fileDownloadProvider
        val normalEffectFile = effect.loadFaceEffectFile(
                videoEffectService, coreEffectDataApi, beautyMode, fileDownloadProvider
        )
        if (normalEffectFile == null) {
            return false
        }
        val faceEffectRepoRef = getFaceEffectRepository() ?: return true
        val faceEffect = FaceEffect(
                effect.id, effect.id, effect.name, normalEffectFile
        )
        // The server's default mixed value and range are set first, so an effect with no saved
        // user value starts at the server default.
        faceEffect.initMixedValue(effect.faceDelValue, effect.minValue, effect.maxValue)
        LogWrapper.info(TAG, "[applyNewFaceEffect] face:$faceEffect")

        //用户配置里有数据 取其中的 mixValue
        componentViewModel.getUserConfigHandler()?.getOvoValue(effect.id)
                ?.let { lastValue ->
                    LogWrapper.info(TAG, "[applyNewFaceEffect] is:${effect.id}, name:${effect.name}, lastValue：$lastValue")
                    // A value stored in the user config for this effect id replaces the server
                    // default.
                    faceEffect.updateMixedValue(lastValue)
                }

        faceEffectRepoRef.applyFaceEffect(faceEffect)
        return true
    }

    /**
     * 应用缓存中的脸效果
     *
     * @return true 表示缓存中有该效果并已应用，false 表示缓存中没有
     */
    private suspend fun applyCacheFaceEffect(effect: ServerEffect): Boolean {
        // Returns true only when the active-effect map holds an entry under the clicked effect's
        // id string.
        LogWrapper.info(TAG, "[applyCacheFaceEffect] curCacheBeautyEffect:${getFaceEffectRepository()?.getActiveFaceEffects()}")
        val faceEffectRepoRef = getFaceEffectRepository() ?: return false
        val face = faceEffectRepoRef.getActiveFaceEffects()?.get(effect.id.toString())
        if (face != null) {
            LogWrapper.info(TAG, "[applyCacheFaceEffect] face:$face")
            getFaceEffectRepository()?.apply {
                // A new FaceEffect is built from the cached fields and the cached current mixed
                // value, so the user's last strength is restored without reloading the file.
                applyFaceEffect(
                    FaceEffect(
                            face.id, face.ovoId, face.name, face.effectFile
                    ).also { it.curMixedValue = face.curMixedValue }
                )
            }
            return true
        }
        return false
    }
}
