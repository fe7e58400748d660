/*
 * Keeps the matting background the user picked, the effect packs that render it and the followed
 * backgrounds, mostly as flows. applyMattingResFile loads the picked resource and passes it to
 * applyMattingEffect. For an image or video background, applyMattingEffect also loads a
 * compositing pack and a segmentation pack from virBgEffectResList, so updateVirBgEffectResList
 * must run first or such applies fail. The current background changes only once its packs have
 * loaded. Follow changes edit followBgResIds and followBgResList in memory, then ask the user
 * config service to save. The green matting switch picks the pack pair.
 */
package tv.athena.live.beauty.component.matting.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import com.yy.dorlania.R
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.loginService
import tv.athena.live.beauty.component.common.userConfigService
import tv.athena.live.beauty.component.common.videoEffectService
import tv.athena.live.beauty.component.effect.api.inner.IInnerEffectComponentApi
import tv.athena.live.beauty.component.matting.statistics.MattingStatisticsReport
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.core.effect.SpecialEffectsPackType
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.core.tempdata.VirBgResFile
import tv.athena.live.beauty.ui.bridge.toastService
import tv.athena.live.beauty.ui.business.utils.LoadEffectUtils
import tv.athena.live.beauty.ui.matting.model.MattingEffect
import tv.athena.live.beauty.ui.matting.model.MattingResType
import tv.athena.live.beauty.ui.matting.model.ServerEffectWrapper
import tv.athena.live.beauty.utils.EffectUtils
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.VirBgResFileUtils
import tv.athena.live.beauty.utils.isMattingBgVideoRes
import tv.athena.live.beauty.utils.memberFlowAsStateFlow
import tv.athena.live.beauty.utils.parseSpecialEffectsPackType
import tv.athena.live.beauty.utils.parseUseBgEffectType
import tv.athena.live.beauty.utils.safeContextWrapper
import tv.athena.live.videoeffect.api.EffectFile

/**
 * 社交人像（抠图背景）仓库：用户选中的背景素材，以及渲染它所需的特效包（背景合成、人像分割、3D背景），
 * 收藏列表和"我的"本地素材。背景合成与分割特效包来自 special_effects_pack 分组，绿幕开关打开时换用绿幕的两个特效包。
 */
class MattingEffectRepository(
    private val scope: CoroutineScope,
    private val componentContext: BeautyComponentContext,
    private val statisticsReport: MattingStatisticsReport?,
    private val greenMattingRepo: GreenMattingRepository,
) {
    /**
     * Supplies the file download provider for every resource and pack load, and the image upload
     * provider for mineDataRepo.
     */
    private val config = componentContext.liveBeautyConfig

    /**
     * Built once, so it keeps the uid read at construction; a later login change does not reach
     * it.
     */
    private val mineDataRepo = MattingMineDataRepository(
        componentContext.commonService.loginService.uid,
        scope,
        componentContext.coreEffectDataApi.getImageContentAuditRepo(),
        config.imageUploadProvider,
        statisticsReport
    )

    /** 当前选中的背景素材（图片、视频或3D特效） */
    internal val curMattingBgResFlow = MutableStateFlow<MattingEffect?>(null)
    /**
     * bgEffectFlow and segmentEffectFlow hold the pack pair for an image or video background, and
     * threeDimenEffectFlow holds a 3D effect. applyMattingEffect fills one kind and sets the other
     * to null, so it never publishes both kinds together.
     */
    private val bgEffectFlow = MutableStateFlow<MattingEffect?>(null)
    private val segmentEffectFlow = MutableStateFlow<MattingEffect?>(null)
    private val threeDimenEffectFlow = MutableStateFlow<MattingEffect?>(null)
    /**
     * Kept in follow order. changeFollowEffect and removeFollowEffectIfExist change it together
     * with followBgResIds, while setFollowBgResIds and updateFollowBgResList set the two
     * separately.
     */
    private val followBgResList = MutableStateFlow<List<ServerEffectWrapper>>(emptyList())

    /** special_effects_pack 分组的特效包：背景合成与人像分割 */
    private var virBgEffectResList: List<ServerEffect> = emptyList()
    private var promotionBid: String? = null
    private var initEffectItemHeight = false

    val curMattingBgRes: StateFlow<MattingEffect?> get() = curMattingBgResFlow
    val curMattingBgEffect: StateFlow<MattingEffect?> get() = bgEffectFlow
    val curMattingSegmentEffect: StateFlow<MattingEffect?> get() = segmentEffectFlow
    val curThreeDimenBgEffect: StateFlow<MattingEffect?> get() = threeDimenEffectFlow
    val curMattingHasFollow: StateFlow<Boolean?> = curMattingBgResFlow.memberFlowAsStateFlow(scope) { hasFollowFlow }

    /** 收藏的素材id，按收藏顺序；本地素材为负数id */
    val followBgResIds = LinkedHashSet<String>()

    val promotionDialogEffectBid: String? get() = promotionBid

    /**
     * Both collectors run in scope until it is cancelled. The first receives each non-null
     * catalogue group emission, the second each item removed from the mine data.
     */
    init {
        scope.launch {
            componentContext.coreEffectDataApi.observeBeautyGroups().filterNotNull()
                .collect(MattingEffectListCollector(this@MattingEffectRepository))
        }
        scope.launch {
            mineDataRepo.removedItemFlow.collect(MattingEffectAuditCollector(this@MattingEffectRepository))
        }
    }

    fun getMineDataRepo(): MattingMineDataRepository = mineDataRepo

    fun getFollowEffectList(): StateFlow<List<ServerEffectWrapper>> = followBgResList

    /**
     * Replaces the whole pack list. loadPackEffect searches it on every image or video apply, so
     * an empty list makes those applies return false.
     */
    fun updateVirBgEffectResList(list: List<ServerEffect>) {
        virBgEffectResList = list
    }

    fun setPromotionDialogEffectBid(bid: String?) {
        promotionBid = bid
    }

    fun setInitEffectItemHeight(init: Boolean) {
        initEffectItemHeight = init
    }

    /**
     * Copies the elements, so later changes to the caller's set do not reach this one; insertion
     * order follows the iteration order of ids.
     */
    fun setFollowBgResIds(ids: MutableSet<String>) {
        LogWrapper.info(TAG, "[setFollowBgResIds] ids=$ids")
        followBgResIds.clear()
        followBgResIds.addAll(ids)
    }

    /**
     * The current item's follow flag is recomputed from followBgResIds, so the ids should be set
     * before this call for the flag to match the new list.
     */
    suspend fun updateFollowBgResList(list: List<ServerEffectWrapper>) {
        LogWrapper.info(TAG, "[updateFollowBgResList] size=${list.size}")
        followBgResList.value = list
        curMattingBgResFlow.value?.let { it.updateHasFollow(followBgResIds.contains("${it.effectId}")) }
    }

    fun removeInvalidMineFlowIds(ids: Set<String>) {
        if (ids.isEmpty()) return
        LogWrapper.info(TAG, "[removeInvalidMineFlowIds] ids=$ids")
        // removeAll drops each listed id and ignores ids that are not present.
        followBgResIds.removeAll(ids)
    }

    /**
     * 收藏或取消收藏当前选中的背景素材，并保存到用户配置
     */
    suspend fun changeFollowEffect() {
        // With nothing selected, the call only logs; no flag, list or config changes.
        val cur = curMattingBgResFlow.value ?: run {
            LogWrapper.info(TAG, "[changeFollowEffect] ignore, no current matting")
            return
        }
        // Ids are the Int effectId as a string, so a local item with id -3 is stored as "-3".
        val id = "${cur.effectId}"
        // Toggle: if "12" is absent, it is added and a wrapper is appended at the end of the list.
        // If it is present, the id is removed and the list is filtered with
        // RemoveFollowEffectFilter.
        val follow = !followBgResIds.contains(id)
        if (follow) {
            followBgResIds.add(id)
            followBgResList.value = followBgResList.value + ServerEffectWrapper(cur.serverEffect, cur.type)
        } else {
            followBgResIds.remove(id)
            followBgResList.value = followBgResList.value.filterNot(RemoveFollowEffectFilter(cur.effectId))
        }
        cur.updateHasFollow(follow)
        statisticsReport?.reportFollowClick(cur, follow)
        // The save runs only after the in-memory state and the statistics report are updated.
        componentContext.commonService.userConfigService.callAllComponentsUpdateUserConfig()
    }

    suspend fun removeFollowEffectIfExist(effectId: Int) {
        // remove returns false when the id was not followed; then nothing else happens and the
        // user config is not rewritten.
        if (!followBgResIds.remove("$effectId")) return
        LogWrapper.info(TAG, "[removeFollowEffectIfExist] effectId=$effectId")
        followBgResList.value = followBgResList.value.filterNot(RemoveFollowEffectFilter(effectId))
        componentContext.commonService.userConfigService.callAllComponentsUpdateUserConfig()
    }

    /**
     * 当前是否有遮挡类表情特效（emotionType 6）在使用，与抠图背景互斥
     */
    fun checkIfMutexWithCoverEffect(effect: ServerEffect?, showToast: Boolean = true): Boolean {
        val expandJson = effectComponentApi()?.curEmojiExpandJson
        val mutex = EffectUtils.getExpandJsonEmotionType(expandJson) == 6
        LogWrapper.info(TAG, "[checkIfMutexWithCoverEffect] mutex=$mutex effect=${effect?.toSimpleString()}")
        // The return value does not depend on showToast; callers pass false to check without a
        // message.
        if (mutex && showToast) {
            toastService.showToast(safeContextWrapper.getString(R.string.matting_effect_mutex))
        }
        return mutex
    }

    /**
     * 当前是否有3D/美妆表情特效在使用，与抠图背景互斥
     */
    fun checkIfMutexWithThreeDimenEffect(effect: ServerEffect?, showToast: Boolean = true): Boolean {
        // == true makes a missing effect component count as no conflict.
        val mutex = effectComponentApi()?.isCurThreeDimenEffectWorking() == true
        LogWrapper.info(TAG, "[checkIfMutexWithThreeDimenEffect] mutex=$mutex effect=${effect?.toSimpleString()}")
        if (mutex && showToast) {
            toastService.showToast(safeContextWrapper.getString(R.string.matting_effect_mutex))
        }
        return mutex
    }

    private fun effectComponentApi(): IInnerEffectComponentApi? =
        componentContext.componentManager.getInnerComponentApi(IInnerEffectComponentApi::class.java)

    /**
     * 应用分组 [group] 中的背景素材 [effect]：下载素材与渲染它所需的特效包，然后更新当前素材与各特效。
     * @return 应用成功的素材，失败为null
     */
    suspend fun applyMattingResFile(group: EffectGroup, effect: ServerEffect, resType: MattingResType): ServerEffect? {
        LogWrapper.info(TAG, "[applyMattingResFile] group=${group.bid} effect=${effect.toSimpleString()} resType=$resType")
        // A 3D effect loads as effect config files with no background files; an image or video
        // loads background files with no effect files.
        val mattingEffect = if (resType == MattingResType.THREED_EFFECT) {
            val files = LoadEffectUtils.loadMultipleEffectConfigFile(
                EffectCacheType.VirThreeDimenEffect, "${effect.id}", effect.name, effect.url, effect.md5,
                componentContext.commonService.videoEffectService, config.fileDownloadProvider
            )
            files?.let { newMattingEffect(effect, resType, it, null) }
        } else {
            // Items of the matting_my_local group, or with a negative id such as -5, are loaded
            // from effect.url alone, with no id, md5 or download provider.
            val bgResList = if (group.bid == "matting_my_local" || effect.id < 0) {
                VirBgResFileUtils.loadMineMultipleVirBgResFile(effect.url)
            } else {
                VirBgResFileUtils.loadMultipleVirBgResFile(
                    EffectCacheType.VirBgResCache, "${effect.id}", effect.name, effect.url, effect.md5,
                    config.fileDownloadProvider
                )
            }
            bgResList?.let { newMattingEffect(effect, resType, null, it) }
        }
        // Null means the files failed to load; false means a needed pack was missing or failed to
        // load. In both cases hasDownload and the apply report are left alone.
        if (mattingEffect == null || !applyMattingEffect(mattingEffect)) {
            LogWrapper.error(TAG, "[applyMattingResFile] load fail, effect=${effect.toSimpleString()}")
            return null
        }
        effect.hasDownload = true
        statisticsReport?.reportEffectApply(effect.id, effect.name)
        return effect
    }

    /**
     * 绿幕开关变化：当前的图片/视频背景换用对应的特效包重新渲染；打开且未选背景时用上次或默认的绿幕背景
     */
    suspend fun applyGreenMattingStateChange(enabled: Boolean?) {
        val cur = curMattingBgResFlow.value
        LogWrapper.info(TAG, "[applyGreenMattingStateChange] enabled=$enabled cur=$cur")
        // With no current background, only turning the switch on does anything: it applies the
        // background the green matting repository returns, if any, and marks whether it is the
        // default. Off or null just returns.
        if (cur == null) {
            if (enabled != true) return
            val (group, effect, isDefault) = greenMattingRepo.applyDefaultGreenMattingBgRes()
            if (group != null && effect != null) {
                val resType = if (effect.isMattingBgVideoRes()) MattingResType.VIDEO_RES else MattingResType.IMAGE_RES
                applyMattingResFile(group, effect, resType)
                // If the apply failed, the current value is still null, so ?. skips this.
                curMattingBgResFlow.value?.defaultBg = isDefault
            }
            return
        }
        // A 3D effect is left as is. An image or video is rebuilt from the same background files
        // with no download; newMattingEffect reads the switch again, so only the pack pair
        // changes.
        if (cur.type == MattingResType.IMAGE_RES || cur.type == MattingResType.VIDEO_RES) {
            applyMattingEffect(newMattingEffect(cur.serverEffect, cur.type, null, cur.bgResList))
        }
    }

    private suspend fun newMattingEffect(
        effect: ServerEffect,
        resType: MattingResType,
        effectFiles: List<EffectFile>?,
        bgResList: List<VirBgResFile>?,
    ) = MattingEffect(
        effect.id, effect.name, effect.thumb ?: "", effect.url, effect.md5, resType, effectFiles, bgResList, effect,
        greenMatting = resType != MattingResType.THREED_EFFECT && greenMattingRepo.switchInfoStateFlow.value?.isEnabled == true,
    ).apply { updateHasFollow(followBgResIds.contains("${effect.id}")) }

    /**
     * 3D特效单独渲染；图片/视频背景需要背景合成与人像分割两个特效包，任一加载失败则不应用
     */
    private suspend fun applyMattingEffect(mattingEffect: MattingEffect): Boolean {
        // A 3D effect needs no packs, so this branch cannot fail.
        if (mattingEffect.type == MattingResType.THREED_EFFECT) {
            bgEffectFlow.value = null
            segmentEffectFlow.value = null
            threeDimenEffectFlow.value = mattingEffect
        } else {
            val green = mattingEffect.greenMatting == true
            val bgPackType = if (green) SpecialEffectsPackType.green_bg_replacement else mattingEffect.serverEffect.parseUseBgEffectType()
            // For example, a video with green off gives VIDEO_EFFECT for both packs, with
            // segment_keying for segmentation. With green on, it gives GREEN_BG_EFFECT and
            // GREEN_SEGMENT_EFFECT, with the green pack types.
            val bgType = when {
                green -> MattingResType.GREEN_BG_EFFECT
                mattingEffect.type == MattingResType.VIDEO_RES -> MattingResType.VIDEO_EFFECT
                else -> MattingResType.IMAGE_EFFECT
            }
            val segmentPackType = if (green) SpecialEffectsPackType.green_segment_keying else SpecialEffectsPackType.segment_keying
            val segmentType = if (green) MattingResType.GREEN_SEGMENT_EFFECT else bgType
            // If either load fails, the function returns before any flow is written, so the
            // previous background and packs stay in place.
            val bgEffect = loadPackEffect(bgPackType, bgType) ?: return false
            val segmentEffect = loadPackEffect(segmentPackType, segmentType) ?: return false
            threeDimenEffectFlow.value = null
            bgEffectFlow.value = bgEffect
            segmentEffectFlow.value = segmentEffect
        }
        val old = curMattingBgResFlow.value
        curMattingBgResFlow.value = mattingEffect
        // A cancel is reported only when a different effect replaces the old one. Reapplying the
        // same id, as the green switch does, is not reported.
        if (old != null && old.effectId != mattingEffect.effectId) {
            statisticsReport?.reportEffectCancel(old.effectId, old.effectName, old.timestamp, false)
        }
        return true
    }

    private suspend fun loadPackEffect(packType: SpecialEffectsPackType?, type: MattingResType): MattingEffect? {
        // Takes the first pack whose parsed type matches; a null packType matches only a pack
        // whose type also parses to null.
        val pack = virBgEffectResList.firstOrNull { it.parseSpecialEffectsPackType() == packType } ?: run {
            LogWrapper.error(TAG, "[loadPackEffect] no effect pack of $packType")
            return null
        }
        val files = LoadEffectUtils.loadMultipleEffectConfigFile(
            EffectCacheType.VirBgEffectCache, "${pack.id}", pack.name, pack.url, pack.md5,
            componentContext.commonService.videoEffectService, config.fileDownloadProvider
        ) ?: return null
        // A pack's MattingEffect carries no background files, and its follow flag is not computed.
        return MattingEffect(pack.id, pack.name, pack.thumb ?: "", pack.url, pack.md5, type, files, null, pack)
    }

    /**
     * 更新当前选中的背景素材；null 取消背景，同时停止各特效
     */
    suspend fun updateMattingBgResFile(effect: MattingEffect?) {
        LogWrapper.info(TAG, "[updateMattingBgResFile] effect=$effect")
        // A non-null effect goes through applyMattingEffect, whose Boolean result is ignored here,
        // so a failed apply leaves the old state.
        if (effect != null) {
            applyMattingEffect(effect)
            return
        }
        val old = curMattingBgResFlow.value
        // All four flows are cleared, and the old background, if any, is reported as cancelled.
        curMattingBgResFlow.value = null
        bgEffectFlow.value = null
        segmentEffectFlow.value = null
        threeDimenEffectFlow.value = null
        old?.let { statisticsReport?.reportEffectCancel(it.effectId, it.effectName, it.timestamp, false) }
    }

    /**
     * Sets only the compositing flow, with no change to the current background and no report.
     */
    fun updateCurMattingBgEffect(effect: MattingEffect?, groupBid: String?) {
        LogWrapper.info(TAG, "[updateCurMattingBgEffect] groupBid=$groupBid effect=$effect")
        bgEffectFlow.value = effect
    }

    fun updateCurMattingSegmentEffect(effect: MattingEffect?, groupBid: String?) {
        LogWrapper.info(TAG, "[updateCurMattingSegmentEffect] groupBid=$groupBid effect=$effect")
        segmentEffectFlow.value = effect
    }

    fun reset() {
        LogWrapper.info(TAG, "[reset]")
        // Not suspending: the clearing runs later in scope, so the flows may still hold the old
        // values when reset returns.
        scope.launch { updateMattingBgResFile(null) }
    }

    override fun toString(): String = "MattingEffectRepository@${hashCode()}"

    private companion object {
        const val TAG = "MattingEffectRepository"
    }
}
