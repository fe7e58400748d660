/*
 * Tracks the current face effect and the user's own adjusted copy of it as state flows, and
 * decides which server effect to load and apply. prepareEffect builds a candidate list, with the
 * intelligent effect first when one exists and then the server or downloaded list. It loads the
 * entry matching the requested id, or falls back to a default, and then derives the self effect
 * from the result. Every apply path ends in applyFaceEffect, which patches the legacy white-face
 * file, emits to curFaceEffect and forwards the effect to the part-light repository. Which list
 * and which intelligent source are used depends on the beauty mode and on newBeautyStateFlow.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.api.bean.BeautyEnv
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.core.effect.getOldLocalMd5FilePath
import tv.athena.live.beauty.core.effect.getOldLocalMd5Path
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.effect.data.EditEffectItem
import tv.athena.live.beauty.ui.business.effect.data.EffectParam
import tv.athena.live.beauty.ui.business.effect.data.FaceEffect
import tv.athena.live.beauty.ui.business.utils.loadFaceEffect
import tv.athena.live.beauty.ui.statistics.reportFaceEffectApply
import tv.athena.live.beauty.utils.EffectUtils
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.copyDirectoryByPath
import tv.athena.live.beauty.utils.deleteFile
import tv.athena.live.beauty.utils.isWholeBody
import tv.athena.live.beauty.utils.memberFlowAsStateFlow
import tv.athena.live.beauty.utils.safeContextWrapper
import tv.athena.live.beauty.component.common.userConfigService
import tv.athena.live.beauty.component.common.videoEffectService

class FaceEffectRepository(
    private val mScope: CoroutineScope,
    private val componentContext: BeautyComponentContext,
    private val componentViewModel: BeautyComponentViewModel
) {

    private companion object {
        const val TAG = "FaceEffectRepository"
    }

    private val effectDataApi = componentContext.coreEffectDataApi
    private val fileDownloadProvider = componentContext.liveBeautyConfig.fileDownloadProvider
    private val beautyMode get() = componentContext.liveBeautyConfig.beautyMode
    private val bodyEffectManage get() = componentViewModel.bodyEffectManage
    private val editEffectItemRepository get() = componentViewModel.editEffectItemRepository

    /**
     * Written only by resetDefaultFaceEffect, and before its effectDataApi check, so it holds the
     * default id even when the load that follows fails; it stays null until the first default
     * reset.
     */
    var defaultServerId: Int? = null

    private val beautyEnv get() = componentContext.liveBeautyConfig.env
    private val partLightEffectRepositoryFlow get() = componentViewModel.partLightEffectRepositoryFlow
    private val beautyStatisticsReport get() = componentViewModel.beautyStatisticsReport

    /**
     * The effect last passed to applyFaceEffect; null until the first apply.
     */
    internal val curFaceEffect = MutableStateFlow<FaceEffect?>(null)
    /**
     * The stored self effect, kept apart from curFaceEffect so applySelfFaceEffect can switch back
     * to it later without rebuilding it.
     */
    internal val selfFaceEffect = MutableStateFlow<FaceEffect?>(null)

    // 对该脸的调整
    internal val curFaceEffectUseParams = memberFlowAsStateFlow(curFaceEffect, mScope) {
        // The block receives the current FaceEffect as this and returns its paramsFlow, so the
        // exposed flow follows the params of whichever face is current.
        LogWrapper.info(TAG, "[FaceEffectRepository] [update currentFaceEffect] $this \n params = ${paramsFlow.value}")
        paramsFlow
    }

    /**
     * This class only reads and returns this map; getActiveFaceEffects chooses between it and
     * normalFaceEffects.
     */
    internal val assistFaceEffects = LinkedHashMap<String, FaceEffect>()

    internal val normalFaceEffects = LinkedHashMap<String, FaceEffect>()

    private val mixedStateFlow get() = componentViewModel.newBeautyStateFlow

    private val videoEffectService get() = componentContext.commonService.videoEffectService

    /**
     * isUseSelf means the loaded effect becomes the self effect with useMap applied. Otherwise a
     * non-empty useMap only builds a separate self effect, and curFaceEffect keeps the unmodified
     * face.
     */
    suspend fun prepareEffect(serverId: Int, isUseSelf: Boolean, lastMixedValue: Float?, useMap: MutableMap<String, EffectParam>) {
        // Only these two env/id pairs redirect the lookup to the intelligent effect. For example,
        // PRODUCT with serverId 1001226 and an intelligent effect with id 5 gives lastId 5; with
        // no intelligent effect, lastId stays 1001226.
        val needMapIntelligent = (beautyEnv is BeautyEnv.TEST && serverId == 1004175)
                || (beautyEnv is BeautyEnv.PRODUCT && serverId == 1001226)
        val lastServerEffect = if (needMapIntelligent) getIntelligentEffect() else null
        val lastId = if (needMapIntelligent && lastServerEffect != null) lastServerEffect.id else serverId
        LogWrapper.info(
            TAG,
            "prepareEffect: serverId=$serverId, lastId=$lastId, needMapIntelligent=$needMapIntelligent" +
                    "lastMixedValue=$lastMixedValue, isUseSelf=$isUseSelf, useMapSize=${useMap.size}, useMap=$useMap"
        )

        val serverEffectList = mutableListOf<ServerEffect>()

        val intelligentFace = getIntelligentEffect()

        if (intelligentFace != null) { // 智能脸型 放在列表首位
            LogWrapper.info(TAG, "[prepareEffect] intelligent $intelligentFace")
            serverEffectList.add(intelligentFace)
        }
        getServerEffectList()?.let { serverEffectList.addAll(it) }

        // With an empty list or no effectDataApi, nothing is applied, and the code below works on
        // whatever curFaceEffect already held.
        if (serverEffectList.isNotEmpty() && effectDataApi != null) {
            val findFace = serverEffectList.find { it.id == lastId }
            var faceEffect: FaceEffect? = null
            if (findFace != null) {
                LogWrapper.info(TAG, "[prepareEffect] find face:$findFace")
                // A whole-body match is never loaded, so it falls through to
                // resetDefaultFaceEffect, the same as an id with no match.
                if (!findFace.isWholeBody()) {
                    faceEffect = findFace.loadFaceEffect(
                        videoEffectService, effectDataApi,
                        beautyMode, fileDownloadProvider, isUseSelf
                    )
                }
            }
            if (faceEffect != null) {
                // Set before applyFaceEffect so the emitted effect already carries the restored
                // mixed value.
                if (lastMixedValue != null) {
                    faceEffect.curMixedValue = lastMixedValue
                }
                if (isUseSelf) {
                    faceEffect.updateParams(useMap)
                }
                applyFaceEffect(faceEffect)
            } else {
                LogWrapper.info(TAG, "[prepareEffect] resetDefaultFaceEffect")
                resetDefaultFaceEffect()
            }
        }

        // Without a current effect, selfFaceEffect is left untouched.
        val curEffect = curFaceEffect.value ?: return
        LogWrapper.info(TAG, "prepareEffect: cur=${curEffect.name}, isSelf=$isUseSelf, useParams=${curEffect.paramsFlow.value}")

        // 设置当前 effect为 自拍效果
        if (isUseSelf) {
            // This is the effect that received useMap at the step above when it was loaded in this
            // call.
            selfFaceEffect.emit(curEffect)
            return
        }

        // 入参不是 自拍效果 但 带来了params 则使用 params
        if (useMap.isEmpty()) return
        // The copy gets useMap, while curFaceEffect keeps the server params; the adjusted copy
        // waits in selfFaceEffect for applySelfFaceEffect.
        val selfEffect = createSelfFaceEffect(curFaceEffect.value) ?: return
        selfEffect.updateParams(useMap)
        selfFaceEffect.emit(selfEffect)
    }

    /**
     * Prefers the entry named by string resource D. Failing that it takes the first entry, or the
     * second when the first is whole-body; for example, [wholeBody A, B] with no name match gives
     * B. The second entry is not checked for whole-body, and a null or empty list gives null.
     */
    private fun getDefaultFaceEffect(): ServerEffect? {
        val serverEffectList = getServerEffectList() ?: return null
        return serverEffectList.find {
            it.name == safeContextWrapper.getString(R.string.D)
        } ?: serverEffectList.getOrNull(0)?.let {
            if (it.isWholeBody()) {
                serverEffectList.getOrNull(1)
            } else {
                serverEffectList.getOrNull(0)
            }
        }
    }

    // 重置为默认 人脸效果: 更新 curFaceEffect
    suspend fun resetDefaultFaceEffect() {
        LogWrapper.info(TAG, "[resetDefaultFaceEffect] getDefaultFace:${getDefaultFaceEffect()}")
        val defaultFace = getDefaultFaceEffect() ?: return
        defaultServerId = defaultFace.id
        if (effectDataApi == null) return
        // A null load result leaves curFaceEffect unchanged.
        defaultFace.loadFaceEffect(videoEffectService, effectDataApi, beautyMode, fileDownloadProvider, false)
            ?.let {
                applyFaceEffect(it)
            }
    }

    // 重置为所选列表默认
    suspend fun resetFaceEffect() {
        LogWrapper.info(TAG, "[resetFaceEffect] mCurFaceEffect:${curFaceEffect.value}")
        curFaceEffect.value?.let {
            if (isCurSelfEffect()) {
                resetDefaultFaceEffect()
            } else {
                reportFaceEffectApply(beautyStatisticsReport, curFaceEffect.value, false, false, TAG)
                updateCurEditEffectItem(
                    EditEffectItem(
                        it.id,
                        it.name,
                        "Mixed_Config",
                        "faceList",
                        it.getServerResetMixedValue(),
                        it.minMixedValue,
                        it.maxMixedValue
                    )
                )
                reportFaceEffectApply(beautyStatisticsReport, curFaceEffect.value, true, false, TAG)
            }
        }
    }

    // 应用 当前脸
    suspend fun applyFaceEffect(faceEffect: FaceEffect): Result<Unit> {
        LogWrapper.info(TAG, "applyFaceEffect: effect=$faceEffect, hash=${faceEffect.hashCode()} \n" +
                "params = ${faceEffect.paramsFlow.value}")
        handleDefaultWhiteFaceEffect(faceEffect)
        curFaceEffect.emit(faceEffect)
        partLightEffectRepositoryFlow.value?.updateFaceEffect(faceEffect)
        return Result.Success(Unit)
    }

    // createSelfFaceEffect 创建自拍effect
    suspend fun applyIntelligentShapeEffect(faceEffect: FaceEffect) {
        LogWrapper.info(TAG, "[FaceEffectRepository] [applyIntelligentShapeEffect] $faceEffect - \n params = ${faceEffect.paramsFlow.value}")
        val faceSelf = createSelfFaceEffect(faceEffect)
        LogWrapper.info(TAG, "[FaceEffectRepository] [applyIntelligentShapeEffect] after createSelf $faceSelf - \n params = ${faceSelf?.paramsFlow?.value}")
        faceSelf?.let {
            LogWrapper.info(TAG, "[applySelfFaceEffect] new face:$faceSelf")
            selfFaceEffect.emit(faceSelf)
            applyFaceEffect(faceSelf)
            componentContext.commonService.userConfigService.callAllComponentsUpdateUserConfig()
        }
    }

    // createSelfFaceEffect 创建自拍effect
    suspend fun applySelfFaceEffect(needCreate: Boolean = false) {
        LogWrapper.info(TAG, "applySelfFaceEffect: isSelf=${isCurSelfEffect()}, needCreate:$needCreate, mSelfFaceEffect:${selfFaceEffect.value}")
        if (isCurSelfEffect()) return

        val faceSelf = if (!needCreate && selfFaceEffect.value != null) {
            selfFaceEffect.value
        } else {
            // 创建 自拍数据
            bodyEffectManage.value?.resetData()
            createSelfFaceEffect(curFaceEffect.value)
        }

        faceSelf?.let {
            LogWrapper.info(TAG, "[applySelfFaceEffect] new face:$faceSelf")
            selfFaceEffect.emit(faceSelf)
            applyFaceEffect(faceSelf)
        }
    }

    // 基于原脸型 创建自拍效果, 复制原脸型的 params
    private suspend fun createSelfFaceEffect(oriFaceEffect: FaceEffect?): FaceEffect? {
        // The result is a new object whose params come from ori.cloneParams() rather than from
        // ori's own params, while effectFile and ovoId are carried over unchanged.
        return oriFaceEffect?.let { ori ->
            LogWrapper.info(TAG, "createSelfFaceEffect: isCurSelfEffect=${isCurSelfEffect()}, ori=$ori")
            FaceEffect(
                -1,// -1 表示 自拍效果
                ori.ovoId,
                safeContextWrapper.getString(R.string.C1) + ori.name,
                ori.effectFile
            ).apply {
                curMixedValue = ori.curMixedValue
                defaultMixedValue = ori.defaultMixedValue
                updateParams(ori.cloneParams())
            }
        }
    }

    // 获取 assistFaceEffects
    fun getAssistFaceEffects(): MutableMap<String, FaceEffect> {
        return assistFaceEffects
    }

    // 获取 normalFaceEffects
    fun getNormalFaceEffects(): MutableMap<String, FaceEffect> {
        return normalFaceEffects
    }

    // 获取 当前制定的人脸 Effects
    fun getActiveFaceEffects(): MutableMap<String, FaceEffect> {
        // BDGASSIST mode, or a mixed flag that is exactly true, selects the assist map; a null
        // flag counts as false.
        return if (componentContext.liveBeautyConfig.beautyMode == BeautyMode.BDGASSIST) {
            assistFaceEffects
        } else if (mixedStateFlow.value == true) {
            assistFaceEffects
        } else normalFaceEffects
    }

    fun isCurSelfEffect(): Boolean {
        // No current effect counts as not self.
        return curFaceEffect.value?.isNoEffect() ?: false
    }

    // 获取 当前脸型
    fun getCurFaceEffect(): StateFlow<FaceEffect?> = curFaceEffect

    // 获取 当前脸,可手动调整  脸型 的值
    fun getCurFaceEffectUseParams(): StateFlow<Map<String, EffectParam>?> = curFaceEffectUseParams

    // 获取 智能脸型
    fun getIntelligentEffect(): ServerEffect? {
        // Uses the same rule as getActiveFaceEffects. In either case it returns the first element
        // of the observed effect pair, or null when the pair is absent or neither condition holds.
        val intelligent: ServerEffect?
        if (componentContext.liveBeautyConfig.beautyMode == BeautyMode.BDGASSIST) {
            intelligent = effectDataApi.observeEffectPair().value?.first
            return intelligent
        } else if (mixedStateFlow.value == true) {
            effectDataApi.observeEffectPair().value?.let {
                return it.first
            }
        }
        return null
    }

    // 当前 液化列表
    fun getServerEffectList(): List<ServerEffect>? {
        // When mixed, this is the full server list; otherwise only downloaded effects are listed.
        // It is null when effectDataApi is null.
        return if (mixedStateFlow.value == true) {
            effectDataApi?.observeServerEffects()?.value
        } else effectDataApi?.observeDownloadedEffects()?.value
    }

    fun getSelfFaceEffect(): StateFlow<FaceEffect?> = selfFaceEffect

    // 兼容处理 老的白美脸
    private suspend fun handleDefaultWhiteFaceEffect(faceEffect: FaceEffect) {
        // Only the effect with id -10086 is patched, and only while the enabled flow is exactly
        // true.
        if (faceEffect.id != -10086) return
        if (effectDataApi?.observeEffectEnabledFlow()?.value != true) return

        // When the new directory is not valid, a valid old directory is copied into it and then
        // deleted, and the new path is used. If neither is valid, the path stays null and the
        // method returns below, leaving effectFile as loaded.
        val hasNewPath = EffectUtils.isResDirValid(getOldLocalMd5Path())
        var pathWithType: String? = null
        if (hasNewPath) {
            pathWithType = getOldLocalMd5Path()
        } else {
            if (EffectUtils.isResDirValid(getOldLocalMd5FilePath())) {
                copyDirectoryByPath(getOldLocalMd5FilePath(), getOldLocalMd5Path())
                deleteFile(File(getOldLocalMd5FilePath()))
                pathWithType = getOldLocalMd5Path()
            }
        }
        LogWrapper.info(
            TAG,
            "[handleDefaultWhiteFaceEffect] pathWithType:$hasNewPath, path:$pathWithType"
        )
        if (pathWithType.isNullOrEmpty()) {
            LogWrapper.warn(TAG, "[handleDefaultWhiteFaceEffect] path isNullOrEmpty, ignore!")
            return
        }

        val effects =
            videoEffectService.parseEffectConfig(pathWithType, faceEffect.id.toString())
        // An empty parse result or a null first entry leaves effectFile unchanged; only the first
        // parsed entry is ever used.
        effects.takeIf { effects.isNotEmpty() }?.let {
            effects[0]?.let {
                faceEffect.effectFile = it
                LogWrapper.info(TAG, "[handleDefaultWhiteFaceEffect] update local white default face")
            }
        }
    }

    // 处理 effectParams
    private suspend fun updateCurEditEffectItem(param: EditEffectItem) {
        LogWrapper.info(TAG, "[updateCurEditEffectItem] param=$param")
        // 人脸 当前 编辑项 ui项 的state 触发 (不一定有人脸)
        editEffectItemRepository.value?.updateCurEditEffectItem(param, true)
        // 同步 人脸 effectRes中的 params值 (不一定有人脸)
        if (componentViewModel.faceEffectRender?.isHoldOn() != true) {
            partLightEffectRepositoryFlow.value?.updateEditEffectItem(param)
        }
    }

    // 调节非混合项后 切回自拍
    suspend fun onChangeEditItemProgress(effectParam: EditEffectItem) {
        LogWrapper.debug(TAG, "[onChangeEditItemProgress] isMixedType:${effectParam.isMixedConfig}, face ovoId:${curFaceEffect.value?.ovoId}")
        // Mixed-config edits keep the current face. This check compares ovoId rather than id.
        // applySelfFaceEffect(true) returns early when the face is already a self effect, so
        // repeated edits do not rebuild the copy.
        if (!effectParam.isMixedConfig && curFaceEffect.value?.ovoId != -10086) {
            applySelfFaceEffect(true) // 根据 调整过的 params 生成 selfFaceEffect 并设置
        }
    }
}
