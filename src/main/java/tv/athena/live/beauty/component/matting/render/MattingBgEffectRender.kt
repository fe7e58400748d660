/*
 * Drives one effect render that draws the background for green-screen and virtual-background
 * matting. renderEffect loads the first file of a MattingEffect into a single IVideoEffectRender
 * and publishes a MattingRenderInfo into renderInfo. A coroutine started in init combines
 * renderInfo with the repository's background-param and setting flows and writes filter values
 * into the loaded EffectInfo, but only for GREEN_BG_EFFECT. The chosen background reaches the
 * render as a replaceBackground JSON command, sent from setMattingBgRes, after each successful
 * load and on every onEffectStart callback. Both paths do nothing while renderInfo is null, so a
 * background or param set before renderEffect is applied only once a load succeeds.
 */
package tv.athena.live.beauty.component.matting.render

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import app.log.LogHelper
import tv.athena.live.beauty.component.matting.MattingComponent
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.component.matting.data.GreenMattingParam
import tv.athena.live.beauty.component.matting.data.MattingRenderInfo
import tv.athena.live.beauty.component.matting.repository.GreenMattingRepository
import tv.athena.live.beauty.component.matting.utils.toSafeFloat
import tv.athena.live.beauty.component.matting.utils.toSafeInt
import tv.athena.live.beauty.core.api.IOrientationChanged
import tv.athena.live.beauty.core.framewrok.ILiveStatusService
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.core.tempdata.VirBgResFile
import tv.athena.live.beauty.core.tempdata.serverEffectsToString
import tv.athena.live.beauty.ui.business.effect.render.loadEffect
import tv.athena.live.beauty.ui.matting.model.MattingEffect
import tv.athena.live.beauty.ui.matting.model.MattingResType
import tv.athena.live.beauty.ui.matting.model.getSafeFaceDelValue
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.RenderParams
import tv.athena.live.videoeffect.api.callback.AbsRenderEventHandler
import tv.athena.live.videoeffect.api.render.IVideoEffectRender
import tv.athena.live.beauty.component.common.liveStatusService

/**
 * @describe 绿幕和虚拟背景都需要显示背景，这个渲染器用来处理背景。
 *
 */
class MattingBgEffectRender(
        val mScope: CoroutineScope,
        private val videoEffectApi: IVideoEffectService,
        private val componentViewModel: MattingComponentViewModel?,
        private val greenMattingRepository: GreenMattingRepository?
) : IOrientationChanged {

    companion object {
        private const val logTag = "MattingBgEffectRender"
    }

    // 渲染器
    private var effectRender: IVideoEffectRender? = null

    // 当前选中的效果
    private var currentEffect: MattingEffect? = null

    // 当前选中的背景资源
    private var currentBgRes: MattingEffect? = null

    // 当前保持状态
    var holdOn: Boolean = false
        set(value) {
            // The old value is logged before the assignment. If no render exists yet, the value is
            // only stored, and createBgEffectRender applies it after the next successful load.
            LogHelper.appendBooleanValue(StringBuilder("[holdOn] ").append(value)
                    .append(" mCurEffectRender").append(effectRender).append(" mCurHoldOn="), field, logTag)
            field = value
            effectRender?.holdOn(value)
        }

    // 当前渲染信息
    private val renderInfo = MutableStateFlow<MattingRenderInfo?>(null)

    /**
     * This is null when componentViewModel is null. It is read only by the landscape check in
     * createBgEffectRender, so a null service never blocks loading.
     */
    private val liveStatusService: ILiveStatusService? =
            (componentViewModel?.component as MattingComponent?)
                    ?.componentContext?.commonService?.liveStatusService

    /**
     * Collection starts at construction, so mScope must already be active. The collector lives as
     * long as the scope.
     */
    init {
        collectParamsChange()
    }

    /**
     * 更新当前背景资源给渲染器
     */
    private fun updateCurBgResToRender() {
        LogWrapper.info(logTag, "[updateCurBgResToRender] mCurRenderInfo=${renderInfo.value} mCurBgRes=$currentBgRes")

        // 没有效果，不需要处理
        val curRenderInfo = renderInfo.value
        // With nothing loaded there is no effect to receive the command. createBgEffectRender and
        // onVideoEffectRebuild call this again once an effect is running.
        if (curRenderInfo == null) {
            LogWrapper.info(logTag, "[updateCurBgResToRender] ignore mCurRenderInfo null")
            return
        }

        // 背景资源为空，发送空路径并检查是否需要兜底背景
        val curBgRes: MattingEffect? = currentBgRes
        // A null selection sends a replaceBackground command with an empty resPath and no resType.
        // checkIfSetBackupBgRes then may send a fallback image, which is sent second and so
        // replaces the empty path.
        if (curBgRes == null) {
            LogWrapper.info(logTag, "[updateCurBgResToRender] ignore  mCurBgRes null")

            //没有选择背景默认是插入给一个空字符串图片
            sendEffectFilePath(null, "", null)
            checkIfSetBackupBgRes()
            return
        }

        // 获取背景资源类型，判断合法性，比如绿幕应该对应图片或者视频资源
        val bgResType = curBgRes.type
        if (bgResType == null) {
            LogWrapper.info(logTag, "[updateCurBgResToRender] ignore  bgResType null")
            return
        }
        val curRenderResType = renderInfo.value?.resTypeValue

        // 效果资源类型为空，忽略处理
        if (curRenderResType == null) {
            LogWrapper.info(logTag, "[updateCurBgResToRender] ignore  curRenderResType null")
            return
        }

        // A background is only sent to an effect kind that can show it. For example, an IMAGE_RES
        // background on a VIDEO_EFFECT render stops here and leaves the render's current
        // background unchanged.
        val isMatch = isBgResTypeMatchRenderType(curRenderResType, bgResType, curBgRes.greenMatting)

        // 不匹配，忽略处理，比如背景图片用在了视频效果上
        if (!isMatch) {
            LogWrapper.info(logTag, "[updateCurBgResToRender] ignore  isBgResTypeMatchRenderType false")
            return
        }

        // 获取用户新选的背景资源
        val virBgResFile = curBgRes.bgResList?.get(0)

        if (virBgResFile == null) {
            LogWrapper.info(logTag, "[updateCurBgResToRender] ignore virBgResFile null")
            return
        }


        // 资源路径为空，忽略处理
        val resPath = virBgResFile.bgFilePath

        if (resPath == null) {
            LogWrapper.info(logTag, "[updateCurBgResToRender] ignore resPath null")
            return
        }

        var resType: String? = null
        // resType is sent only for green matting. Green with VIDEO_RES gives "video", and any
        // other type gives "image". Non-green backgrounds send the path without a resType.
        if (curBgRes.greenMatting == true) {
            resType = if (bgResType == MattingResType.VIDEO_RES) {
                //视频资源传入video，默认是image
                "video"
            } else {
                "image"
            }
        }

        sendEffectFilePath(virBgResFile, resPath, resType)
    }


    /**
     * 绿幕效果没有背景资源时，设置兜底的背景资源
     */
    private fun checkIfSetBackupBgRes() {
        LogWrapper.info(logTag, "[checkIfSetBackupBgRes]  mCurBgRes=$currentBgRes" + "mCurrentffect=$currentEffect")

        // The fallback applies only while a GREEN_BG_EFFECT is current and no background is
        // chosen. Virtual-background effects get only the empty path.
        val effectV = currentEffect
        if (effectV != null
                && currentBgRes == null
                && effectV.type == MattingResType.GREEN_BG_EFFECT
        ) {
            // The path is read from the view model's repository flow, not from the
            // greenMattingRepository passed to the constructor.
            val backupBgResPath = componentViewModel?.greenMattingRepoFlow?.value?.getBackupBgResPath()

            if (backupBgResPath != null) {
                LogWrapper.info(logTag, "[checkIfSetBackupBgRes] success backupBgResPath:$backupBgResPath")
                sendEffectFilePath(null, backupBgResPath, "image")
            } else {
                LogWrapper.info(logTag, "[checkIfSetBackupBgRes] error backupBgResPath null")
            }
        }
    }

    // 最新 useparam 刷新到curRenderInfo里面之后就会回调到这里
    private fun collectParamsChange() {
        LogWrapper.info(logTag, "[collectParamsChange]")

        // If greenMattingRepository is null, this logs once and the coroutine ends. Params and
        // defaults are then never applied, but loading and backgrounds still work.
        mScope.launch {
            greenMattingRepository?.apply {
                // combine emits once all three flows have a value, then again on any change. A
                // null renderInfo maps to null, so nothing is applied after destroyEffect or
                // before the first load.
                combine(renderInfo, bgEffectParamsFlow, effectResListFlow) { curRenderInfo, useParamsV, settingList ->
                    LogWrapper.info(logTag, "useParams=$useParamsV settingList=${settingList?.serverEffectsToString()} renderInfo=${curRenderInfo?.toDebugString()}")
                    if (curRenderInfo == null) null else Triple(curRenderInfo, useParamsV, settingList)
                }.collect {
                    if (it != null) {
                        val (curRenderInfo, params, settingList) = it

                        LogWrapper.info(logTag, "mattingRenderInfo=${curRenderInfo.toDebugString()} params=${params} settingList=${settingList?.serverEffectsToString()}")
                        // Only the first EffectInfo is used. createBgEffectRender always builds
                        // the list with exactly one entry.
                        val effectInfo = curRenderInfo.effectInfoValue.firstOrNull()
                        // 背景参数
                        if (curRenderInfo.resTypeValue == MattingResType.GREEN_BG_EFFECT) {
                            // BgBokehBlurOffset goes as an int (paramType 1) through filterListV2.
                            // Every other param goes as a float through filterListAlias. An
                            // EffectInfo that is null skips the write but still logs.
                            params?.forEach { (key, greenMattingParam) ->
                                // 这里做特殊处理
                                if (greenMattingParam.paramName == "BgBokehBlurOffset") {
                                    effectInfo?.let {
                                        setFilterParamsV2(effectInfo, greenMattingParam.paramName,
                                                1, greenMattingParam.curValue)
                                    }
                                    LogHelper.appendStringValue(
                                        StringBuilder("[collectChange] set bg int params, name=")
                                                .append(greenMattingParam.paramName)
                                                .append(" ,value=").append(greenMattingParam.curValue)
                                                .append(" effectInfo="),
                                        effectInfo?.toShortString(), logTag
                                    )
                                } else {
                                    effectInfo?.let {
                                        setFilterParams(effectInfo, greenMattingParam.paramName, greenMattingParam.curValue.toSafeFloat())
                                    }
                                    LogHelper.appendStringValue(
                                        StringBuilder("[collectChange] set bg float params, name=")
                                                .append(greenMattingParam.paramName)
                                                .append(" ,value=").append(greenMattingParam.curValue)
                                                .append(" effectInfo="),
                                        effectInfo?.toShortString(), logTag
                                    )
                                }
                            }

                            //设置是否调节colorAdj
                            setColorAdjFlag(effectInfo)
                            // Server defaults run after the user's params. They fill only the
                            // names missing from params, so a user value is never overwritten on
                            // this emission.
                            checkSetDefaultParamsValue(effectInfo, settingList,  params)
                        } else {
                            LogWrapper.info(logTag, "collectParamsChange not green bg effect，ignore")
                        }
                    }
                }
            } ?: LogWrapper.info(logTag, "collectParamsChange error greenMattingRepository null")
        }
    }

    /**
     * 创建背景渲染器并加载效果
     */
    private suspend fun createBgEffectRender(effect: MattingEffect) {
        // In landscape nothing is loaded and currentEffect and renderInfo are left as they were.
        // This is how onOrientationChanged ends up with an empty render.
        if (liveStatusService?.isLandscapeFlow?.value == true) {
            LogWrapper.info(logTag, "createBgEffectRender but not support landscape effect: $effect")
            return
        }

        // A null or empty effectFiles list logs and returns.
        val effectFile = effect.effectFiles?.getOrNull(0) ?: run {
            LogWrapper.info(logTag, "createBgEffectRender effectFile null error effect: $effect")
            return
        }

        // An existing render is reused after its loaded effect is destroyed. Otherwise a new one
        // is created with a handler that resends the background on every effect start. If creation
        // returns null, effectRender stays null and the load below is skipped.
        effectRender?.apply {
            destroyEffect()
        } ?: run {
            effectRender = videoEffectApi.createEffectRender("虚拟背景合成")?.apply {
                setEventHandler(object : AbsRenderEventHandler() {
                    override fun onEffectStart(effectInfo: EffectInfo?) {
                        super.onEffectStart(effectInfo)
                        onVideoEffectRebuild(effectInfo)
                    }
                })
            }
        }

        // If loadEffect returns null, currentEffect and renderInfo keep their previous values even
        // though the old effect was destroyed above. The 800 passed here is also stored in
        // MattingRenderInfo.
        effectRender?.loadEffect(effectFile, RenderParams(800))
            ?.let { effectInfo ->
                val renderInfoNew = MattingRenderInfo(
                        effect.effectId,
                        800,
                        mutableListOf(effectInfo),
                        effect.type
                )

                // currentEffect is set before renderInfo. The renderInfo assignment wakes the
                // combine collector, which applies params to the new EffectInfo in its own
                // coroutine.
                currentEffect = effect
                renderInfo.value = renderInfoNew

                // Any holdOn state set earlier carries over to the newly loaded effect.
                effectRender?.holdOn(holdOn)
                LogHelper.appendBooleanValue(StringBuilder("[createBgEffectRender] success , curRenderInfo=")
                        .append(renderInfoNew).append(" mCurrentffect=").append(currentEffect)
                        .append(" mCurHoldOn="), holdOn, logTag)

                // 更新当前背景资源
                updateCurBgResToRender()
            }
    }

    /**
     * A green render matches any background type, but only when hasGreenMatting is true. Otherwise
     * the types must pair up: VIDEO_EFFECT with VIDEO_RES, IMAGE_EFFECT with IMAGE_RES. For
     * example, GREEN_BG_EFFECT with greenMatting null gives false.
     */
    private fun isBgResTypeMatchRenderType(
            curRenderResType: MattingResType,
            bgResType: MattingResType,
            hasGreenMatting: Boolean?
    ): Boolean {
        val isMatch = (hasGreenMatting == true && curRenderResType == MattingResType.GREEN_BG_EFFECT)
                || (curRenderResType == MattingResType.VIDEO_EFFECT && bgResType == MattingResType.VIDEO_RES)
                || (curRenderResType == MattingResType.IMAGE_EFFECT && bgResType == MattingResType.IMAGE_RES)

        LogWrapper.info(logTag, "[isBgResTypeMatchRenderType] isMatch=$isMatch curRenderResType=$curRenderResType bgResType=$bgResType hasGreenMatting=$hasGreenMatting")
        return isMatch
    }


    /**
     * 引擎效果重建的回调
     */
    private fun onVideoEffectRebuild(effectInfo: EffectInfo?) {
        LogWrapper.info(logTag, "[onVideoEffectRebuild]" +
                "  effectInfo=$effectInfo mCurRenderInfo=${renderInfo.value} mCurBgRes=$currentBgRes")
        // The background is resent in a coroutine on mScope rather than inside the render's
        // callback, so each effect start, including a rebuild, gets the current background again.
        mScope.launch {
            // 更新当前背景资源
            updateCurBgResToRender()
        }
    }

    /**
     * 发送效果消息
     */
    private fun sendEffectCmdJson(cmd: String) {
        // With no render the command is dropped and only logged. Nothing queues it for later.
        effectRender?.apply {
            setEffectCompatParameter(cmd)
            LogWrapper.info(logTag, "[sendEffectCmdJson]" +
                    "  mCurRenderInfo=${renderInfo.value} cmd=$cmd")
        } ?: LogWrapper.info(logTag, "sendEffectCmdJson: ignore")
    }

    // 给插件中设置图片和视频资源
    private fun sendEffectFilePath(virBgResFile: VirBgResFile?, filePath: String, resType: String?) {
        // The command is built as a JSON string by template. With resType "image", the command is
        // {"msgType":"replaceBackground","resPath":"<filePath>","resType":"image"}.
        val cmd = if (resType != null)
            "{\"msgType\":\"replaceBackground\",\"resPath\":\"${filePath}\",\"resType\":\"${resType}\"}"
        else
            "{\"msgType\":\"replaceBackground\",\"resPath\":\"${filePath}\"}"

        LogWrapper.info(logTag, "[sendEffectFilePath] success virBgResFile=$virBgResFile cmd=$cmd")
        sendEffectCmdJson(cmd)
    }

    /**
     * The "0" becomes boolean false through the paramType 2 branch of setFilterParamsV2, so
     * colorAdjFlag is turned off on every green emission where it is not already off.
     */
    private fun setColorAdjFlag(effectInfo: EffectInfo?) {
        LogWrapper.info(logTag, "setColorAdjFlag")
        effectInfo?.let {
            setFilterParamsV2(effectInfo, "colorAdjFlag",
                    2, "0")
        }
    }


    //set float类型
    private fun setFilterParams(effectInfo: EffectInfo, paramName: String, curPercent: Float?) {
        // Each filter in filterListAlias is searched for the first param with this name, so a name
        // found in one filter still logs "not found" for every other filter. A value equal to the
        // stored one is skipped. Writing value first makes the next emission compare against what
        // was sent.
        effectInfo.filterListAlias?.forEach {
            it.filterParamsAlias?.firstOrNull { params ->
                params.paramNameAlias == paramName
            }?.apply {
                curPercent?.let {
                    if (valueAlias != curPercent) {
                        value = curPercent
                        // configValue is only logged.
                        val configValue = greenMattingRepository?.findParamNameConfigValue(paramName, GreenMattingParam.ParamsType.BG.id)

                        LogWrapper.info(logTag, "[setFilterParams] set filter params, param =$this configValue=$configValue")
                        effectRender?.setFilterParam(filterIndexAlias, paramName, valueAlias)

                        // 设置effect之后重新判断是否需要设置
                        applyLightWrapFlag(effectInfo, paramName)
                    }
                } ?: LogWrapper.info(logTag, "[setFilterParams] set filter params fail!!  curPercent null: $curPercent")
            } ?: LogWrapper.info(logTag, "[setFilterParams] set filter params fail!!  not found param: $paramName")
        }
    }

    /**
     * LightWrapFlag is switched on only after LightWrapLevel actually changed, because
     * setFilterParams calls this only inside its changed-value branch.
     */
    private fun applyLightWrapFlag(effectInfo: EffectInfo?, paramName: String) {
        // 设置光晕强度时同步打开光晕开关
        if (paramName == "LightWrapLevel") {
            effectInfo?.let {
                setFilterParamsV2(effectInfo, "LightWrapFlag",
                        2, "1")
            }
        }
    }

    // bool和int类型，bool用1或者0，int正常值
    private fun setFilterParamsV2(effectInfo: EffectInfo, paramName: String,
                               paramType: Int, curValue: String?) {
        // For paramType 1 both sides are compared as ints, so a stored 3 and curValue "3" send
        // nothing, while "5" stores "5" and sends 5. For paramType 2, "1" means true and any other
        // string means false. Other types are logged and ignored.
        effectInfo.filterListV2?.forEach {
            it.filterParamsAlias?.firstOrNull { params ->
                params.paramNameAlias == paramName
            }?.apply {
                curValue?.let {
                    if (paramType == 1) {
                        val oldValue = valueAlias?.toString()?.toSafeInt()
                        val newValue = curValue.toSafeInt()
                        val configValue = greenMattingRepository?.findParamNameConfigValue(
                                paramName, GreenMattingParam.ParamsType.BG.id)
                        LogWrapper.info(logTag,
                                "[setFilterParamsV2] set filter int params, param =$this oldValue=$oldValue newValue=$newValue configValue=$configValue")
                        if (oldValue != newValue) {
                            value = curValue
                            effectRender?.setFilterParamsV2(filterIndexAlias,
                                    paramName, paramType, newValue)
                        } else {
                            LogHelper.logConcatError("[setFilterParamsV2] set filter int params ignore，paramName=",paramName, logTag)
                        }
                    } else if (paramType == 2) {
                        val oldValue = valueAlias
                        val newValue = curValue == "1"
                        val configValue = greenMattingRepository?.findParamNameConfigValue(
                                paramName, GreenMattingParam.ParamsType.BG.id)
                        LogWrapper.info(logTag,
                                "[setFilterParamsV2] set filter bool params, param =${this}" +
                                        " oldValue=$oldValue newValue=$curValue newBoolValue=$newValue" +
                                        "  configValue=$configValue")
                        if (oldValue != newValue) {
                            value = newValue
                            effectRender?.setFilterParamsV2(filterIndexAlias,
                                    paramName, paramType, newValue)
                        } else {
                            LogHelper.logConcatError("[setFilterParamsV2] set filter bool params ignore,paramName=", paramName, logTag)
                        }
                    } else {
                        LogWrapper.info(logTag, "[setFilterParamsV2] set filter params not support  curValue null: $curValue paramName:$paramName paramType:$paramType")
                    }
                } ?: LogWrapper.info(logTag, "[setFilterParamsV2] set filter params fail!!  curNewValue null: $curValue")
            } ?: LogWrapper.info(logTag, "[setFilterParamsV2] set filter params fail!!  not found param: $paramName")
        }
    }

    /**
     * Changing the background does not touch renderInfo, so the combine collector does not rerun.
     * The statistics report goes out with the old and new ids even when the command was not sent.
     */
    fun setMattingBgRes(bgRes: MattingEffect?) {
        LogWrapper.info(logTag, "[setMattingBgRes]  mCurBgRes=$currentBgRes" +
                " new=$bgRes mCurrentffect=$currentEffect")

        val oldEffectId = currentBgRes?.effectId
        val newEffectId = bgRes?.effectId

        // 背景资源的变化，不会引起 renderinfo 变化
        currentBgRes = bgRes

        // 更新当前背景资源
        updateCurBgResToRender()

        componentViewModel?.apply {
            statisticsReport?.reportGreenMattingOpenState(
                    oldEffectId?.toString(),
                    newEffectId?.toString(),
                    bgRes?.greenMatting
            )
        }
    }

    /**
     * The loaded effect is destroyed on every orientation change, but renderInfo is kept. In
     * landscape the repository's background file and current background effect are cleared. The
     * reload of currentEffect below then stops at the landscape check, so the render stays empty
     * until the orientation changes back.
     */
    override fun onOrientationChanged(isLandscape: Boolean) {
        LogWrapper.info(logTag, "[onOrientationChanged] isLandscape = $isLandscape mCurrentffect=$currentEffect")
        effectRender?.destroyEffect()

        if (currentEffect != null && isLandscape) {
            mScope.launch {
                componentViewModel?.mattingEffectRepoFlow?.value?.updateMattingBgResFile(null)
                componentViewModel?.mattingEffectRepoFlow?.value?.updateCurMattingBgEffect(null, null)
            }
        }

        currentEffect?.apply {
            mScope.launch {
                renderEffect(this@apply)
            }
        }
    }


    /**
     * Clearing renderInfo makes the collector emit null and stops background updates. The render
     * object and currentBgRes are kept, so a later renderEffect reuses the render and resends that
     * background.
     */
    fun destroyEffect() {
        if (renderInfo.value != null) {
            LogWrapper.info(logTag, "[destroyEffect]  mCurRenderInfo=${renderInfo.value}")
            effectRender?.destroyEffect()
            renderInfo.value = null
        }

        currentEffect = null
    }

    /**
     * This is the public entry for loading an effect. Its result shows only in renderInfo and
     * currentEffect, and it can return without loading anything in landscape or when the effect
     * has no file.
     */
    suspend fun renderEffect(effect: MattingEffect) {
        LogWrapper.info(logTag, "[renderEffect]  effect=$effect mCurBgRes=$currentBgRes")
        createBgEffectRender(effect)
    }

    //这里需要设置本地默认的参数值
    private fun checkSetDefaultParamsValue(effectInfo: EffectInfo?,
                                           settingList: List<ServerEffect>?,
                                           curUsingParams: Map<String, GreenMattingParam>?) {
        LogWrapper.info(logTag, "[checkSetDefaultParamsValue] settingList=${settingList?.serverEffectsToString()} curUsingParams=$curUsingParams")
        // Only settings whose topicType is the BG params id are used, and settings without a
        // topicName are skipped. The default comes from getSafeFaceDelValue. Because both setters
        // compare against the stored value, repeated emissions send only values that changed.
        settingList?.forEach {
            if (it.topicType == GreenMattingParam.ParamsType.BG.id) {
                val paramName = it.topicName
                if (paramName == null) {
                    return@forEach
                }
                // 当前正在使用的参数不覆盖为默认值
                if (curUsingParams?.containsKey(paramName) != true) {
                    val curValue = it.getSafeFaceDelValue()
                    // 这里做特殊处理
                    if (paramName == "BgBokehBlurOffset") {
                        effectInfo?.let {
                            setFilterParamsV2(effectInfo, paramName,
                                    1, curValue.toString())
                        }
                    } else {
                        effectInfo?.let {
                            setFilterParams(effectInfo, paramName, curValue)
                        }
                    }

                    LogWrapper.info(logTag, "[checkSetDefaultParamsValue] " +
                            "paramName=$paramName defaultValue=$curValue")
                }
            }
        }
    }
}
