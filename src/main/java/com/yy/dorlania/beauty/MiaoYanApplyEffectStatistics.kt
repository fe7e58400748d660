/*
 * Handles effect apply and cancel callbacks from the beauty SDK. Only the typed onEffectApply does
 * work: it turns the numeric effect type into a Chinese label, logs it, and records the effect id
 * under that label in CurrentEffectInfo. The untyped overloads have empty bodies.
 */
package com.yy.dorlania.beauty

import com.duowan.basesdk.beauty.CurrentEffectInfo
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.core.api.IEffectApplyStatisticsCallback

/**
 * 美化sdk效果应用统计
 */
class MiaoYanApplyEffectStatistics : IEffectApplyStatisticsCallback {
    override fun onEffectApply(effectId: Int, effectName: String, level: Float?) {
    }

    override fun onEffectApply(effectType: Int, effectId: Int, effectName: String, level: Float?) {

        // Codes 1 to 6 each map to a label, and any other code yields null. For example,
        // effectType 3 with id 42 stores 42 under "滤镜", while effectType 9 is logged but not
        // stored.
        val type = when (effectType) {
            1 -> "一键整形"
            2 -> "风格妆"
            3 -> "滤镜"
            4 -> "手势"
            5 -> "特效"
            6 -> "贴纸"
            else -> {
                null
            }
        }
        KLog.info(TAG, "onEffectApply: $type, id:$effectId, effectName: $effectName")
        type?.let {
            CurrentEffectInfo.putEffectValue(type, effectId)
        }
    }

    override fun onEffectCancel(effectId: Int, effectName: String) {
    }

    /**
     * Only forwards to the interface's default implementation.
     */
    override fun onEffectCancel(effectType: Int, effectId: Int, effectName: String, isCancel: Boolean) {
        super.onEffectCancel(effectType, effectId, effectName, isCancel)
    }

    companion object {
        const val TAG = "MiaoYanApplyEffectStatistics"
    }
}
