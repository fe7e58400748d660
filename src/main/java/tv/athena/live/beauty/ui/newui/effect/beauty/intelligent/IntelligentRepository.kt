/*
 * Holds the intelligent face-shaping state as StateFlows: the applied FaceEffect, the shape
 * switch, an info string and a sex code. Each setter logs and then writes its flow. The getters
 * hand out read-only StateFlow views, so a collector gets the current value at once and then each
 * change. A StateFlow skips a write equal to its current value. The last screen orientation is a
 * plain field read on demand and is not observed.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.intelligent

import app.log.LogHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.ui.business.effect.data.FaceEffect
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 智能美型
 */
class IntelligentRepository(
    userScope: CoroutineScope
) {

    companion object {
        private const val TAG = "IntelligentRepository"
    }

    /**
     * 同步美饰值和UI显示
     */
    private val intelligentEffect = MutableStateFlow<FaceEffect?>(null)

    /**
     * 同步美型开关和UI显示
     */
    private val intelligentShapeStatus = MutableStateFlow(false)

    /**
     * 存储智能美型信息
     */
    internal val intelligentInfo = MutableStateFlow<String?>(null)

    /**
     * 存储性别
     */
    private val sex = MutableStateFlow<Int?>(null)

    /**
     * 上次的屏幕方向
     */
    private var lastScreenOrientation: Int? = null

    /**
     * 应用美型
     */
    fun applyIntelligentEffect(effect: FaceEffect?) {
        LogWrapper.info(TAG, "[applyIntelligentCalculateEffect] $effect")
        // Null is accepted and clears the applied effect for every collector.
        intelligentEffect.value = effect
    }

    fun getLastScreenOrientation(): Int? {
        return lastScreenOrientation
    }

    fun setSex(isMan: Boolean?) {
        LogWrapper.info(TAG, "[selectSex] isMan:$isMan")
        // True is stored as 1 and false as 2. Null clears the stored value, so collectors of
        // getSex() see null again rather than the last choice.
        sex.value = if (isMan != null) {
            if (isMan) 1 else 2
        } else {
            null
        }
    }

    fun setIntelligentInfo(ofInfo: String?) {
        LogHelper.logConcatError("[setIntelligentInfo] ofInfo:", ofInfo, TAG)
        // The flow is internal, so module code can also write it directly without this log line.
        intelligentInfo.value = ofInfo
    }

    fun setIntelligentShapeStatus(enabled: Boolean) {
        LogHelper.logBooleanValue("[setIntelligentShapeStatus] ", TAG, enabled)
        intelligentShapeStatus.value = enabled
    }

    fun setLastScreenOrientation(value: Int?) {
        // This is not a flow, so nobody is told of the change; code must call
        // getLastScreenOrientation() when it needs the value.
        lastScreenOrientation = value
        LogWrapper.info(TAG, "set lastScreenOrientation=$value")
    }

    fun getIntelligentEffect(): StateFlow<FaceEffect?> = intelligentEffect

    fun getSex(): StateFlow<Int?> = sex

    fun getIntelligentInfo(): StateFlow<String?> = intelligentInfo

    fun getIntelligentShapeStatus(): StateFlow<Boolean> = intelligentShapeStatus

    fun reset() {

    }
}
