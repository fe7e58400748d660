/*
 * Decides whether each effect-panel bubble tip may be shown, using boolean flags in
 * SharedPreferences, and publishes results through three state flows. Every check returns false,
 * or returns early, when the channel config's hiddenAllBubbleTip equals 1. The record methods
 * chain the tips: the switch tip shows until recordSwitchBubbleTipsFinish, which unlocks the 811
 * tip; recordExpendMoreBubbleTipsFinish ends that tip and unlocks the one-click tip;
 * recordBodySlimBubbleTipsFinish ends that one and unlocks the body slim tip.
 * parseBodySlimValueOfTips reads slim intensity from two JSON configs and emits an IHasSlim value
 * and a visibility flag. BDGASSIST mode drops some prerequisites and some tips.
 */
package tv.athena.live.beauty.ui.business.effect.effecttips

import android.content.SharedPreferences
import org.json.JSONObject
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.framewrok.ICommonDataService
import tv.athena.live.beauty.core.framewrok.ILoginService
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getSharedPreferences

class EffectBubbleTipsManage(
    private val commonDataService: ICommonDataService,
    private val liveBeautyConfig: ILiveBeautyConfig,
    private val loginService: ILoginService,
) {
    companion object {
        private const val logTag = "EffectBubbleTipsManage"
    }

    /**
     * Null means no slim tip to show; parseBodySlimValueOfTips sets it and
     * recordBodySlimBubbleTipsFinish clears it.
     */
    private val slimTipsState = kotlinx.coroutines.flow.MutableStateFlow<IHasSlim?>(null)

    /**
     * Stays null until parseBodySlimValueOfTips has run past the hidden-all check.
     */
    private val bodySlimTipsVisible = kotlinx.coroutines.flow.MutableStateFlow<Boolean?>(null)

    /**
     * Stays null until checkShowIntelligentBubbleTipsState runs past the hidden-all check.
     */
    private val intelligentTipsVisible = kotlinx.coroutines.flow.MutableStateFlow<Boolean?>(null)

    // 频道配置是否要求隐藏所有气泡提示
    private val isAllBubbleTipsHidden: Boolean get() = commonDataService.channelConfig?.hiddenAllBubbleTip == 1
    /**
     * Read once at construction, while the other mode checks read liveBeautyConfig.beautyMode on
     * every call.
     */
    private val isBdgAssist = liveBeautyConfig.beautyMode == BeautyMode.BDGASSIST
    /**
     * Resolved on every access from the config's context and beauty mode, so each read and write
     * goes through this lookup.
     */
    private val sharedPreferences: SharedPreferences
        get() = getSharedPreferences(liveBeautyConfig.context, liveBeautyConfig.beautyMode)

    fun getSlimTipsStateFlow(): kotlinx.coroutines.flow.StateFlow<IHasSlim?> {
        return slimTipsState
    }

    fun getBodySlimTipsVisibleFlow(): kotlinx.coroutines.flow.StateFlow<Boolean?> {
        return bodySlimTipsVisible
    }

    fun getIntelligentTipsVisibleFlow(): kotlinx.coroutines.flow.StateFlow<Boolean?> {
        return intelligentTipsVisible
    }

    /**
     * Neither key read here is written in this class; in BDGASSIST mode only the absence of
     * show_body_effect_tip matters.
     */
    fun shouldShowEmojiMergeTip(): Boolean {
        if (isAllBubbleTipsHidden) return false
        return if (liveBeautyConfig.beautyMode != BeautyMode.BDGASSIST) {
            sharedPreferences.getBoolean("show_emoji_merge_tip1", false) &&
                    !sharedPreferences.getBoolean("show_body_effect_tip", false)
        } else {
            !sharedPreferences.getBoolean("show_body_effect_tip", false)
        }
    }

    /**
     * Outside BDGASSIST this holds only after recordExpendMoreBubbleTipsFinish and before
     * recordBodySlimBubbleTipsFinish; in BDGASSIST only the second condition applies.
     */
    fun shouldShowOneClickBeautyTip(): Boolean {
        if (isAllBubbleTipsHidden) return false
        return if (liveBeautyConfig.beautyMode != BeautyMode.BDGASSIST) {
            sharedPreferences.getBoolean("show_oneClick_beautyTips", false) &&
                    !sharedPreferences.getBoolean("sp_key_show_body_effect_slim_param_bubble_tip", false)
        } else {
            !sharedPreferences.getBoolean("sp_key_show_body_effect_slim_param_bubble_tip", false)
        }
    }

    /**
     * Never true in BDGASSIST; otherwise true only between recordSwitchBubbleTipsFinish and
     * recordExpendMoreBubbleTipsFinish.
     */
    fun shouldShowBeautyTip811(): Boolean {
        if (isAllBubbleTipsHidden) return false
        return !isBdgAssist &&
                sharedPreferences.getBoolean("show_beauty_tips_811", false) &&
                !sharedPreferences.getBoolean("show_oneClick_beautyTips", false)
    }

    /**
     * The second key has the user id appended, so it is tracked per user, and it is not written in
     * this class.
     */
    fun shouldShowBodySlimBubbleTip(): Boolean {
        if (isAllBubbleTipsHidden) return false
        return sharedPreferences.getBoolean(
            "sp_key_show_body_effect_slim_param_bubble_tip",
            false
        ) &&
                !sharedPreferences.getBoolean(
                    "sp_key_show_intelligent_shape_tip_pre_key${loginService.getUid()}",
                    false
                )
    }

    /**
     * First tip of the chain; recordSwitchBubbleTipsFinish turns it off.
     */
    fun shouldShowBeautyTipSwitch(): Boolean {
        if (isAllBubbleTipsHidden) return false
        return !isBdgAssist && !sharedPreferences.getBoolean("show_beauty_tips_811", false)
    }

    /**
     * org.json's optDouble gives NaN for a missing or non-numeric key, so a missing
     * SlimBodyIntensity becomes 0F and counts as no value.
     */
    private fun Double.toSafeFloat(): Float {
        val floatValue = this.toFloat()
        if (floatValue.isNaN()) return 0F
        return floatValue
    }

    /**
     * When all tips are hidden the flow keeps its previous value instead of being set to false.
     */
    fun checkShowIntelligentBubbleTipsState() {
        if (isAllBubbleTipsHidden) return
        val isCanShowIntelligentBubbleTips: Boolean = shouldShowBodySlimBubbleTip()
        LogWrapper.info(
            logTag,
            "[checkShowIntelligentBubbleTipsState] isCanShowIntelligentBubbleTips:$isCanShowIntelligentBubbleTips"
        )
        intelligentTipsVisible.value = isCanShowIntelligentBubbleTips
    }

    suspend fun parseBodySlimValueOfTips(
        bodyConfig: JSONObject?,
        yyDataIsSelfFace: Boolean?,
        bodyFlatConfig: JSONObject?,
        yyDataFlatIsSelfFace: Boolean?,
    ) {
        if (isAllBubbleTipsHidden) return
        // A config counts only when its flag is exactly true; a null or false flag ignores the
        // config.
        val bodySlimIsHasValue = if (yyDataIsSelfFace == true) {
            val value = bodyConfig?.optDouble("SlimBodyIntensity")?.toSafeFloat() ?: 0F
            value != 0F
        } else {
            false
        }

        val bodyFlatSlimIsHasValue = if (yyDataFlatIsSelfFace == true) {
            val value =
                bodyFlatConfig?.optDouble("SlimBodyIntensity")?.toSafeFloat() ?: 0F
            value != 0F
        } else {
            false
        }

        // Slim tip visibility uses the one-click tip condition.
        val isCanShowBodySlimBubbleTips: Boolean = shouldShowOneClickBeautyTip()

        // Example: body 0.3 and flat 0 give DelBeauty; flat 0.5 alone gives NewBeauty, or
        // DelBeauty in BDGASSIST mode.
        val tipsState = when {
            bodySlimIsHasValue && bodyFlatSlimIsHasValue -> IHasSlim.Both
            bodySlimIsHasValue -> IHasSlim.DelBeauty
            bodyFlatSlimIsHasValue && liveBeautyConfig.beautyMode != BeautyMode.BDGASSIST -> IHasSlim.NewBeauty
            bodyFlatSlimIsHasValue && liveBeautyConfig.beautyMode == BeautyMode.BDGASSIST -> IHasSlim.DelBeauty
            else -> IHasSlim.None
        }
        // When the tip may not show, null is emitted whatever tipsState was computed.
        if (!isCanShowBodySlimBubbleTips) {
            slimTipsState.emit(null)
        } else {
            slimTipsState.emit(tipsState)
        }
        LogWrapper.info(
            logTag,
            "[parseBodySlimValueOfTips] bodySlimIsHasValue:$bodySlimIsHasValue, bodyFlatSlimIsHasValue:$bodyFlatSlimIsHasValue, " +
                    "isCanShowBodySlimBubbleTips:$isCanShowBodySlimBubbleTips, tipsState:$tipsState"
        )
        // Nothing is slimmed, so the tip is marked done at once; this sets slimTipsState back to
        // null and turns off the one-click tip for later calls.
        if (isCanShowBodySlimBubbleTips && tipsState == IHasSlim.None) {
            recordBodySlimBubbleTipsFinish()
        }
        // Emitted last, after the possible reset above.
        bodySlimTipsVisible.emit(isCanShowBodySlimBubbleTips)
    }

    /**
     * 记录体型Tips已展示，并隐藏体型Tips
     */
    fun recordBodySlimBubbleTipsFinish() {
        LogWrapper.info(logTag, "[recordBodySlimBubbleTipsFinish]")
        // apply() saves asynchronously; the new key makes shouldShowOneClickBeautyTip false and
        // lets shouldShowBodySlimBubbleTip become true.
        sharedPreferences
            .edit()
            .putBoolean("sp_key_show_body_effect_slim_param_bubble_tip", true)
            .apply()
        slimTipsState.value = null
    }

    fun recordExpendMoreBubbleTipsFinish() {
        LogWrapper.info(logTag, "[recordExpendMoreBubbleTipsFinish]")
        // Ends the 811 tip and makes the one-click tip eligible.
        sharedPreferences
            .edit()
            .putBoolean("show_oneClick_beautyTips", true)
            .apply()
    }

    fun recordSwitchBubbleTipsFinish() {
        LogWrapper.info(logTag, "[recordSwitchBubbleTipsFinish]")
        // Ends the switch tip and makes the 811 tip eligible.
        sharedPreferences
            .edit()
            .putBoolean("show_beauty_tips_811", true)
            .apply()
    }
}
