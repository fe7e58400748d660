/*
 * Keeps track of which effect tips are on screen and gives the UI one Boolean StateFlow per tip
 * type to observe. addTips and removeTips change an ordered map of shown tips under one lock, and
 * they keep each flow true while its type sits in the map. Tips of equal level replace each other,
 * and other tips are refused while anything is showing. A removal may retry the face tip and may
 * save a seen flag for some body-parameter warnings.
 */
package tv.athena.live.beauty.ui.business.effect.effecttips

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.ui.newui.effect.source.BeautyViewSource
import tv.athena.live.beauty.ui.newui.effect.source.getBeautyPanelViewSource
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences

/**
 * The scope is only stored and handed out by getScope; no method here launches work in it.
 */
class EffectTipsRepository(mScope: CoroutineScope) {

    companion object {
        private const val TAG = "EffectTipsRepository"
    }

    private val scope: CoroutineScope = mScope
    /**
     * Tips currently shown, keyed by type, each with the flow the UI watches and the tips object
     * built for it; insertion order is kept, and every change to the map happens inside
     * synchronized(lock).
     */
    private val effectTipsMap = LinkedHashMap<TipsType, Pair<MutableStateFlow<Boolean>, EffectTips>>()

    // 锁
    private val lock = Any()

    private fun hasTipsShowing(): Boolean {
        // True when any stored entry's flow is on; addTips uses it to refuse a new tip when no
        // equal-level tip can be replaced.
        return effectTipsMap.values.any { it.first.value }
    }

    private fun isBadTips(tipsType: TipsType): Boolean {
        // Only the two body-distortion warnings count as bad, and removeBadTips clears exactly
        // these.
        return tipsType is TipsType.SlimBad || tipsType is TipsType.LogLegBad
    }

    /**
     * Each call builds a fresh EffectTips but returns the same shared flow for a type, so
     * removeTips can switch that flow off without reading it from the map.
     */
    private fun getTipsPair(tipsType: TipsType): Pair<MutableStateFlow<Boolean>, EffectTips> = when (tipsType) {
        TipsType.LogLegBad -> logLegBad to EffectTips.LogLegBad()
        TipsType.SlimBad -> slimBad to EffectTips.SlimBad()
        TipsType.MulPersons -> mulPersons to EffectTips.MulPersons()
        TipsType.BodyParamsTooHigh -> bodyParamsTooHigh to EffectTips.BodyParamsTooHigh()
        TipsType.EmojiNoFace -> emojiNoFace to EffectTips.EmojiNoFace()
        TipsType.SlimFirstUseGuide -> slimFirstUseGuide to EffectTips.SlimFirstUseGuide()
        TipsType.LongLegFirstUseGuide -> longLegFirstUseGuide to EffectTips.LongLegFirstUseGuide()
        TipsType.ShrinkHeadFirstUseGuide -> shrinkHeadFirstUseGuide to EffectTips.ShrinkHeadFirstUseGuide()
    }

    private fun getTipsWithHigherLevel(effectTips: Pair<MutableStateFlow<Boolean>, EffectTips>): Map<TipsType, Pair<MutableStateFlow<Boolean>, EffectTips>> {
        return effectTipsMap.filter { it.value.second.level > effectTips.second.level }
    }

    /**
     * 添加提示
     */
    fun addTips(tipsType: TipsType): Boolean {
        // The lock is reentrant, which matters because removeTips calls addTips while it already
        // holds the lock.
        synchronized(lock) {
            if (!isTipsShowing(tipsType)) {
                LogWrapper.info(TAG, "[addTips] tipsType:$tipsType")
                // 在美颜盘外不显示身形引导类
                if ((tipsType is TipsType.BodyParamsTooHigh || tipsType is TipsType.SlimFirstUseGuide || tipsType is TipsType.LongLegFirstUseGuide) &&
                    getBeautyPanelViewSource() == BeautyViewSource.OuterNew) {
                    LogWrapper.warn(TAG, "[addTips] beauty panel view source outer, tipsType:$tipsType, ignore!")
                    return false
                }
                // Early exits above leave the map untouched, so a refused tip changes no flow.
                val pair = getTipsPair(tipsType)

                // Tips of the same level replace each other: if SlimBad is shown and LogLegBad has
                // the same level, adding LogLegBad sets SlimBad's flow to false and drops its
                // entry before LogLegBad is stored.
                val equalLevelTips = effectTipsMap.filter { it.value.second.level == pair.second.level }
                if (equalLevelTips.isNotEmpty()) {
                    LogWrapper.warn(TAG, "[addTips] has equalLevelTips:$equalLevelTips")
                    equalLevelTips.forEach {
                        it.value.first.value = false
                        effectTipsMap.remove(it.key)
                    }
                } else if (hasTipsShowing()) {
                    if (tipsType is TipsType.ShrinkHeadFirstUseGuide) {
                        // 缩头首次引导不受正在显示的提示拦截
                    } else {
                        LogWrapper.warn(TAG, "[addTips] hasTipsShowing:$effectTipsMap, tipsType:$tipsType ignore!")
                        return false
                    }
                }

                // The entry is written before the flow turns true, so an observer reacting to the
                // flow already finds the type counted as showing.
                effectTipsMap[tipsType] = pair
                pair.first.value = true
                LogWrapper.info(TAG, "[addTips] tipsType:$tipsType success")
                return true
            } else {
                LogWrapper.warn(TAG, "[addTips] mEffectTipsMap already contains tipsType:$tipsType, ignore!")
            }
        }
        return false
    }

    /**
     * One flow per tip type, each paired with its type in getTipsPair; the internal flows can also
     * be written from elsewhere in the module, while the private ones change only in this class.
     */
    private val shrinkHeadFirstUseGuide = MutableStateFlow(false)
    private val slimFirstUseGuide = MutableStateFlow(false)
    private val longLegFirstUseGuide = MutableStateFlow(false)
    private val emojiNoFace = MutableStateFlow(false)
    internal val bodyParamsTooHigh = MutableStateFlow(false)
    internal val mulPersons = MutableStateFlow(false)
    internal val slimBad = MutableStateFlow(false)
    internal val logLegBad = MutableStateFlow(false)

    /**
     * 需要展示脸部识别提示，emoji未来展示后优先补充
     */
    private val needShowFaceTip = MutableStateFlow(false)

    /**
     * Getters hand out read-only StateFlow views of the same flows.
     */
    fun getBodyParamsTooHigh(): StateFlow<Boolean> = bodyParamsTooHigh

    fun getEmojiNoFace(): StateFlow<Boolean> = emojiNoFace

    fun getLogLegBad(): StateFlow<Boolean> = logLegBad

    fun getLongLegFirstUseGuide(): StateFlow<Boolean> = longLegFirstUseGuide

    fun getScope(): CoroutineScope = scope

    fun getMulPersons(): StateFlow<Boolean> = mulPersons

    fun getShrinkHeadFirstUseGuide(): StateFlow<Boolean> = shrinkHeadFirstUseGuide

    fun getSlimBad(): StateFlow<Boolean> = slimBad

    fun getSlimFirstUseGuide(): StateFlow<Boolean> = slimFirstUseGuide

    fun isTipsShowing(tipsType: TipsType): Boolean {
        // Presence in the map counts as showing, since every path here that hides a tip also
        // removes its entry.
        if (effectTipsMap.containsKey(tipsType)) return true
        return effectTipsMap[tipsType]?.first?.value ?: false
    }

    fun removeBadTips() {
        // Copies the bad entries under the lock, then removes each through removeTips, which takes
        // the lock again for each type.
        val badTips = synchronized(lock) { effectTipsMap.filter { isBadTips(it.key) } }
        LogWrapper.info(TAG, "[removeBadTips] badTips:$badTips")
        badTips.forEach { removeTips(it.key) }
    }

    fun removeTips(tipsType: TipsType) {
        synchronized(lock) {
            if (!isTipsShowing(tipsType)) {
                LogWrapper.warn(TAG, "[removeTips] mEffectTipsMap no contains tipsType:$tipsType, ignore!")
                return
            }
            val pair = getTipsPair(tipsType)
            LogWrapper.info(TAG, "[removeTips] tipsType:$tipsType, effectTips:${pair.second}")
            pair.first.value = false
            effectTipsMap.remove(tipsType)

            // After any other tip goes away, a pending face tip is retried; addTips still runs all
            // its checks, so the face tip may be refused.
            if (tipsType !is TipsType.EmojiNoFace && needShowFaceTip.value) {
                LogWrapper.info(TAG, "[removeTips] after remove tipsType:$tipsType, needShowFaceTip")
                addTips(TipsType.EmojiNoFace)
            }
            // paramName is read from the shared singleton, so it holds whatever was last assigned;
            // for SlimBodyIntensity the saved key is
            // sp_key_body_param_too_high_pre_key_SlimBodyIntensity.
            if (tipsType is TipsType.BodyParamsTooHigh && (tipsType.paramName == "SlimBodyIntensity" || tipsType.paramName == "LongLegIntensity")) {
                LogWrapper.info(TAG, "[removeTips] paramName:${tipsType.paramName}, save already show too high tip")
                getDefaultSharedPreferences().edit().putBoolean("sp_key_body_param_too_high_pre_key_${tipsType.paramName}", true).apply()
            }
        }
    }

    fun setNeedShowFaceTip(show: Boolean) {
        LogWrapper.info(TAG, "[setNeedShowFaceTipStatus] show:$show")
        // Only records the flag; the face tip itself is tried later, when removeTips hides a tip
        // of another type.
        needShowFaceTip.value = show
    }
}
