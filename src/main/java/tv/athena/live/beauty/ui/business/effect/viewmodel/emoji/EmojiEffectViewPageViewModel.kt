/*
 * Holds state for the emoji effect pager by pairing the core effect-group list with the user's
 * followed emoji ids. In init, one coroutine handles each non-null group list: it rebuilds the
 * ordered followed-effect list, passes it to the repository and then emits the list to
 * emojiListState. A second coroutine rebuilds only the followed list whenever reloadFlow fires,
 * reading the core list's current value. The repository is read fresh from
 * emojiRepositoryStateFlow on each access, so repository calls are skipped while it is null. The
 * last chosen group id is stored in, and read back from, an EffectPanelDialogCache.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.emoji

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.effect.EffectComponentViewModel
import tv.athena.live.beauty.component.effect.panel.EffectPanelDialogCache
import tv.athena.live.beauty.core.api.bean.PanelDetailFragmentType
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.core.framewrok.ILoginService
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.effect.kind.EmojiEffectRepository
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences
import tv.athena.live.beauty.utils.memberFlowAsStateFlow
import tv.athena.live.beauty.component.common.loginService
import tv.athena.live.beauty.component.common.promotionStateService

class EmojiEffectViewPageViewModel(
    private val beautyComponentContext: BeautyComponentContext,
    private val effectComponentViewModel: EffectComponentViewModel
) : ViewModel() {
    companion object {
        private const val TAG = "EmojiEffectViewModel"
    }

    private val coreDataApi: ICoreEffectDataApi
        get() = beautyComponentContext.coreEffectDataApi

    private val loginService: ILoginService?
        get() = beautyComponentContext.commonService.loginService

    /**
     * Built by memberFlowAsStateFlow from the repository's getCurEmojiHasFollowFlow() within
     * viewModelScope, so its lifetime ends with this ViewModel.
     */
    val cueEmojiHasFollow = effectComponentViewModel.emojiRepositoryStateFlow.memberFlowAsStateFlow(viewModelScope) { getCurEmojiHasFollowFlow() }

    val cueEmojiEffect = effectComponentViewModel.emojiRepositoryStateFlow
        .memberFlowAsStateFlow(viewModelScope) { curEmojiEffectFlow }

    private var emojiId: String? = null

    val cachedEffectId: String?
        get() = dialogCache.getLastChooseGroupBid()

    /**
     * Starts empty, so awaitGroupsLoaded suspends until the first non-empty core list has been
     * emitted.
     */
    private val emojiListState = MutableStateFlow<List<EffectGroup>>(mutableListOf())

    private val dialogCache = EffectPanelDialogCache(effectComponentViewModel.panelDialogCacheRepository)

    private val repository: EmojiEffectRepository?
        get() = effectComponentViewModel.emojiRepositoryStateFlow.value

    init {
        viewModelScope.launch {
            // filterNotNull skips null values, so only loaded lists rebuild the follow list and
            // reach emojiListState.
            coreDataApi.observeAllEffectGroups().filterNotNull().collect { list ->
                LogWrapper.info(TAG, "[emojiListDataFlow] core list.size:${list.size}")
                val followEffectList = mutableListOf<ServerEffect>()
                followEffectList.fillFieldEffects(targetList = list)
                repository?.updateFollowEffect(followEffectList)

                // Emitted only after updateFollowEffect, so code resumed by awaitGroupsLoaded sees
                // a repository whose followed list was built from this same list.
                emojiListState.emit(list)
            }
        }

        viewModelScope.launch {
            effectComponentViewModel.reloadFlow.collect {
                // A null core value becomes an empty list, so an empty followed list is still sent
                // to the repository.
                val list = coreDataApi.observeAllEffectGroups().value ?: emptyList()
                LogWrapper.info(TAG, "[updateCollectListFlow] core list.size:${list.size}")
                val followEffectList = mutableListOf<ServerEffect>()

                followEffectList.fillFieldEffects(targetList = list)
                repository?.updateFollowEffect(followEffectList)
            }
        }
    }

    // 按关注 id 的顺序，把 targetList 中已关注的表情加入当前列表
    private fun MutableList<ServerEffect>.fillFieldEffects(targetList: List<EffectGroup>?) {
        // With no repository or no followed ids the receiver list is left unchanged, and the
        // callers then pass an empty list on.
        val followEffectIds = repository?.followEffectIds ?: return
        val followEffectList = mutableListOf<ServerEffect>()
        targetList?.forEach { group ->
            group.emoticonsList.forEach { effect ->
                val effectId = followEffectIds.find { it == effect.id.toString() }
                if (effectId != null) {
                    LogWrapper.info(TAG, "addFollowEffect effect=$effect ")
                    // An effect that appears in several groups is collected only once, keyed by
                    // id.
                    if (followEffectList.none { it.id == effect.id }) {
                        followEffectList.add(effect)
                    }
                }
            }
        }

        // 维持顺序
        followEffectIds.forEach {effectId ->
            followEffectList.find { it.id.toString() == effectId }?.let {
                add(it)
                // Removing each match means a repeated id, such as ["7","7"], appends that effect
                // only once.
                followEffectList.remove(it)
            }
        }
    }

    suspend fun refreshRepository(){
        repository?.changeFollowEffect()
    }

    /**
     * Returns the first non-empty list, and returns right away if one is already held.
     */
    suspend fun awaitGroupsLoaded() = emojiListState.first { it.isNotEmpty() }

    fun getEmojiListState(): StateFlow<List<EffectGroup>> {
        return emojiListState
    }

    fun reloadData(isReloadIfNecessaryDataUnready: Boolean) {
        beautyComponentContext.commonService.loadComponentsWhenReady(
            beautyComponentContext.componentManager,
            isReloadIfNecessaryDataUnready
        )
    }

    fun clearPromotionEffectCache() {
        LogWrapper.info(TAG, "clearCacheEntryPromotionEffect")
        val promotionStateService = beautyComponentContext.commonService.promotionStateService
        // If the service is missing, the error is only logged and nothing is cleared.
        if (promotionStateService != null) {
            promotionStateService.clearCacheEntryPromotion()
        } else {
            LogWrapper.error(TAG,"clearCacheEntryPromotionEffect error")
        }
    }

    /**
     * 对核心数据源进行重新刷新
     */
    suspend fun refreshCoreData() {
        coreDataApi.loadLocalEffectGroups()
    }

    suspend fun resetEmojiEffect() {
        LogWrapper.info(TAG, "[resetEmojiEffect]")
        val preferences = getDefaultSharedPreferences()
        // Clear the last chosen emoji id of the current user.
        preferences.edit().putString(
            "sp_key_last_emoji_id_${loginService?.getUid()}",
            ""
        ).apply()

        // Clears the saved emoji first, then the current emoji, and then stops the locked-effect
        // use timer.
        repository?.saveEmojiToLocal(null)
        repository?.updateEmojiEffect(null)
        effectComponentViewModel.stopLockedEffectUseTimer()
    }

    fun setEmojiId(value: String?) {
        this.emojiId = value
        // The same value is stored in the dialog cache, and cachedEffectId reads it back from
        // there.
        dialogCache.setEmojiLastChooseGroupBid(value)
    }


    fun setPanelDialogShow(show: Boolean) {
        beautyComponentContext.commonService?.showPanelDetail(show, PanelDetailFragmentType.EmojiEffectViewPageDialog)
    }
}
