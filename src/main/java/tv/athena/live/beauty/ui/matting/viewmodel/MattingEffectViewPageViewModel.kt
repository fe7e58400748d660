/*
 * Keeps the matting effect page's state: the effect groups to show, and the ordered list of
 * followed backgrounds pushed into the current matting repository. Each non-null emission of the
 * core effect groups is filtered into effectGroupsFlow and then used to rebuild the followed list.
 * Each reloadFlow emission rebuilds that list from the current snapshot of groups. Both paths
 * first wait until the component has a matting repository. Panel dialog state is read and written
 * through a cache. Green-matting checks, follow changes and background reset are passed to the
 * component's repositories and return null or do nothing when a repository is missing.
 */
package tv.athena.live.beauty.ui.matting.viewmodel

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.component.matting.cache.MattingPanelDialogCache
import tv.athena.live.beauty.component.matting.repository.GreenMattingRepository
import tv.athena.live.beauty.component.matting.repository.MattingEffectRepository
import tv.athena.live.beauty.core.api.bean.PanelDetailFragmentType
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.core.framewrok.ILoginService
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.effectGroupsToString
import tv.athena.live.beauty.ui.matting.model.MattingEffect
import tv.athena.live.beauty.ui.matting.model.MattingResType
import tv.athena.live.beauty.ui.matting.model.MineMattingItem
import tv.athena.live.beauty.ui.matting.model.ServerEffectWrapper
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.isMattingBgVideoRes
import tv.athena.live.beauty.utils.memberFlowAsStateFlow
import tv.athena.live.beauty.component.common.loginService

class MattingEffectViewPageViewModel(private val context: BeautyComponentContext, private val componentViewModel: MattingComponentViewModel) : ViewModel() {
    companion object {
        private const val TAG = "MattingEffectViewPageViewModel"
    }

    /**
     * Getters rather than stored values, so each access reads the context's current service.
     */
    private val effectDataApi: ICoreEffectDataApi
        get() = context.coreEffectDataApi

    private val loginService: ILoginService
        get() = context.commonService.loginService

    private val greenMattingRepoFlow: StateFlow<GreenMattingRepository?>
        get() = componentViewModel.greenMattingRepoFlow

    /**
     * Read fresh on every access, so it may be null or a different repository between two calls
     * inside the same method.
     */
    private val curMattingRepo: MattingEffectRepository?
        get() = componentViewModel.mattingEffectRepoFlow.value

    /**
     * Holds the groups after filtering and starts empty until the first non-null emission. It is
     * exposed read-only through getEffectGroupsFlow.
     */
    internal val effectGroupsFlow = MutableStateFlow<List<EffectGroup>>(mutableListOf())


    /**
     * Mirrors curMattingHasFollow of the current matting repository, built with
     * memberFlowAsStateFlow in viewModelScope.
     */
    val cueMattingHasFollow: StateFlow<Boolean?> =
            componentViewModel.mattingEffectRepoFlow.memberFlowAsStateFlow(viewModelScope, { curMattingHasFollow })

    /**
     * 当前抠图列表中，选中的特效资源
     */
    val curMattingEffect: StateFlow<MattingEffect?> =
            componentViewModel.mattingEffectRepoFlow.memberFlowAsStateFlow(viewModelScope, { curMattingBgRes })


    /**
     * Backs the two properties below, so their values are kept in the component's cacheRepository
     * rather than in this ViewModel.
     */
    private val panelDialogCache = MattingPanelDialogCache(componentViewModel.cacheRepository)

    /**
     * The getter always returns the cached group bid and ignores the backing field. The setter
     * writes both the field and the cache, null included.
     */
    var panelDialogKeyword: String? = null
        get() = panelDialogCache.getMattingLastChooseGroupBid()
        set(value) {
            field = value
            panelDialogCache.setMattingLastChooseGroupBid(value)
        }

    /**
     * Works like panelDialogKeyword: reads come from the cache, and writes go to both the field
     * and the cache.
     */
    var isPanelDialogShown: Boolean = false
        get() = panelDialogCache.getHasTabItemClick()
        set(value) {
            field = value
            panelDialogCache.setHasTabItemClick(value)
        }

    init {
        viewModelScope.launch {
            // filterNotNull skips null snapshots, so effectGroupsFlow is only replaced by real
            // data.
            effectDataApi.observeBeautyGroups().filterNotNull().collect {
                LogWrapper.info(TAG, "[mattingEffectDataFlow] size:" + it.size + " list:" + it.effectGroupsToString())

                val filterList = ArrayList<EffectGroup>()
                it.forEach { effectRootGroup ->
                    if ((effectRootGroup.bid != "special_effects_pack") && (effectRootGroup.bid != "green_matting_setting")) {
                        filterList.add(effectRootGroup)
                    }
                }
                effectGroupsFlow.value = filterList

                // Suspends this collector until the component has a matting repository, so
                // emissions that arrive earlier wait here.
                val mattingEffectRepo = componentViewModel.mattingEffectRepoFlow.first { it != null }
                val list = mutableListOf<ServerEffectWrapper>()
                // Built from the filtered groups. addFollowEffect reads curMattingRepo again on
                // its own, not the mattingEffectRepo captured above.
                addFollowEffect(list, filterList)

                LogWrapper.info(TAG, "mattingEffectDataFlow mattingEffectRepoFlow=$mattingEffectRepo")
                mattingEffectRepo ?: return@collect
                mattingEffectRepo.updateFollowBgResList(list)
            }
        }
        viewModelScope.launch {
            componentViewModel.reloadFlow.collect {
                // Takes the current snapshot, with null treated as empty, and passes it on
                // unfiltered, unlike the first collector.
                val it = effectDataApi.observeBeautyGroups().value.orEmpty()
                LogWrapper.info(TAG, "[updateCollectListFlow]"
                        + " size:" + it.size + " list:" + it.effectGroupsToString())
                val mattingEffectRepo = componentViewModel.mattingEffectRepoFlow.first { it != null }
                val list = mutableListOf<ServerEffectWrapper>()
                addFollowEffect(list, it)
                LogWrapper.info(TAG, "updateCollectListFlow mattingEffectRepoFlow=$mattingEffectRepo")
                mattingEffectRepo ?: return@collect
                mattingEffectRepo.updateFollowBgResList(list)
            }
        }
    }

    fun getEffectGroupsFlow(): StateFlow<List<EffectGroup>> = effectGroupsFlow

    private fun ArrayList<MineMattingItem>.toMineIds() = map { it.effect.id }
    /**
     * Fills list with the followed effects in the order of the repository's followBgResIds. If the
     * ids are null it returns early and leaves list empty, and the caller then pushes that empty
     * list. Ids of server effects are matched against the groups, while negative numeric ids are
     * looked up among local mine items.
     */
    private suspend fun addFollowEffect(list: MutableList<ServerEffectWrapper>, targetList: List<EffectGroup>?) {
        val flowIds = curMattingRepo?.followBgResIds ?: run {
            LogWrapper.info(TAG, "addFollowEffect: ignore, user flow ids is null")
            return
        }
        val allFollow = arrayListOf<ServerEffectWrapper>()
        targetList?.forEach { effectRootGroup ->
            val list = effectRootGroup.emoticonsList
            if (list.isNotEmpty()) {
                list.forEach { effect ->
                    var curEffect: ServerEffectWrapper? = null
                    // An effect is followed when its id, as a string, equals a flow id. A group
                    // with bid "backgroundeffect" gives THREED_EFFECT. Any other group gives
                    // VIDEO_RES or IMAGE_RES, depending on isMattingBgVideoRes.
                    curEffect = flowIds.firstOrNull { flowIdEntry -> flowIdEntry == "${effect.id}" }?.let {
                        val resType = if (effectRootGroup.bid == "backgroundeffect") {
                            MattingResType.THREED_EFFECT
                        } else {
                            if (effect.isMattingBgVideoRes()) {
                                MattingResType.VIDEO_RES
                            } else {
                                MattingResType.IMAGE_RES
                            }
                        }
                        LogWrapper.info(TAG, "addFollowEffect resType=${resType} effect=${effect.toSimpleString()}")
                        val serverEffectWrapper = ServerEffectWrapper(effect, resType)
                        return@let serverEffectWrapper
                    }
                    curEffect ?: return@forEach
                    // The same effect id can appear in several groups. Only the first wrapper
                    // found is kept.
                    val follow = allFollow.firstOrNull { wrapper ->
                        wrapper.serverEffect.id == curEffect.serverEffect.id
                    }
                    follow ?: allFollow.add(curEffect)
                }
            }
        }
        //add mine items
        val mineItems: ArrayList<MineMattingItem>? = curMattingRepo?.getMineDataRepo()?.itemsFlow?.first()
        //负数id对应本地mine素材，本地找不到的id记录下来以便移除
        val notExistLocalIds = mutableSetOf<String>()
        // Ids that do not parse as integers are skipped here. For flow ids ["12", "-3", "x"], only
        // "-3" is looked up among the mine items, and it goes into notExistLocalIds if no item has
        // that id.
        flowIds.forEach {
            it.toIntOrNull()?.let { itInt ->
                if (itInt < 0) {
                    val mineItem = mineItems?.firstOrNull { it.effect.id == itInt }
                    if (mineItem != null) {
                        val mineWrapper = ServerEffectWrapper(mineItem.effect, mineItem.resType)
                        allFollow.add(mineWrapper)
                    } else {
                        notExistLocalIds.add(it)
                    }
                }
            }
        }
        LogWrapper.info(TAG, "addFollowEffect: all ids=$flowIds, localMineIds=${mineItems?.toMineIds()}, notExistLocalIds=$notExistLocalIds")
        // Drops the negative ids that have no local mine item, so they are not looked up again.
        curMattingRepo?.removeInvalidMineFlowIds(notExistLocalIds)
        //按flowIds的顺序把收藏的特效加入列表
        flowIds.forEach { flowId ->
            val follow = ArrayList(allFollow).firstOrNull { wrapper ->
                "${wrapper.serverEffect.id}" == flowId
            }
            // Adding in flowIds order gives the saved order. For flowIds ["7", "5"] and allFollow
            // [5, 7], list becomes [7, 5]. Removing the match stops a repeated id from adding the
            // same wrapper twice.
            follow?.apply {
                list.add(this)
                allFollow.remove(this)
            }
        }
        LogWrapper.info(TAG, "addFollowEffect: finish, flowIds=$list")
    }

    fun updateIsEditEffect(isEdit: Boolean) {
        LogWrapper.info(TAG, "[updateIsEditEffect] isEdit=$isEdit")
        // Shows the matting page detail when isEdit is true and passes false otherwise.
        context.commonService?.showPanelDetail(isEdit, PanelDetailFragmentType.MattingEffectViewPageDialog)
    }

    /**
     * 从当前收藏列表 改变已经收藏的特效
     */
    suspend fun changeFollowEffect() {
        // Captured once, so the null check and the call use the same repository.
        val repo = curMattingRepo
        if (repo == null) {
            LogWrapper.error(TAG, "changeFollowEffect: ignore, repo is null")
            return
        }
        repo.changeFollowEffect()
    }


    fun reloadIfNecessary(isReloadIfNecessaryDataUnready: Boolean) {
        // Passes the flag on to the common service, which decides whether to load components.
        context.commonService.loadComponentsWhenReady(context.componentManager, isReloadIfNecessaryDataUnready)
    }

    suspend fun checkLiveRoomHasGreenBg(mattingEffect: MattingEffect, fragmentManager: FragmentManager): Boolean? {
        val repo = greenMattingRepoFlow.value ?: run {
            LogWrapper.error(TAG, "checkLiveRoomHasGreenBg: ignore, repo is null")
            return null
        }
        // Returns the repository's result, or null when the repository is missing or it returns
        // null itself.
        return repo.checkLiveRoomHasGreenBg(mattingEffect, fragmentManager) ?: run {
            LogWrapper.error(TAG, "checkLiveRoomHasGreenBg: ignore, repo is null")
            null
        }
    }

    suspend fun checkSetLastGreenMattingOpenSwitch(fragmentManager: FragmentManager): Boolean? {
        val repo = greenMattingRepoFlow.value
        if (repo != null) {
            // Returns the green repository's answer, and null when there is no green repository.
            return repo.checkSetLastGreenMattingOpenSwitch(fragmentManager)
        } else {
            LogWrapper.error(TAG, "checkSetLastGreenMattingOpenSwitch: ignore, repo is null")
        }
        return null
    }

    suspend fun loadMattingEffectList() {
        LogWrapper.info(TAG, "loadMattingEffectList")
        // Loads the groups from disk first, then the local groups, one call after the other.
        effectDataApi.loadEffectGroupsFromDisk()
        effectDataApi.loadLocalEffectGroups()
    }

    suspend fun resetCurMattingBgRes() {
        LogWrapper.info(TAG, "[resetCurMattingBgRes] mCurMattingRepo:${curMattingRepo}")
        val mattingEffectRepo = curMattingRepo ?: return
        // Passes null as the background resource file of the current repository, and does nothing
        // when no repository is set.
        mattingEffectRepo.updateMattingBgResFile(null)
    }
}
