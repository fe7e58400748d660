/*
 * Holds process-wide beauty modification state in a singleton: the set of modification types the
 * user made, a modified flag, and the current beauty and style effect ids as state flows.
 * markModified adds to the set, and only a Beauty type also raises the flag. reset puts everything
 * back to empty, false and 0. The getters hand out the MutableStateFlow itself, so callers can
 * both observe and write it.
 */
package com.yy.dorlania.beauty

import com.yy.mobile.util.log.MLog
import java.util.HashSet
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.bean.ModifyType

internal object BeautyModifyStatus {

    private val modifyTypes = HashSet<ModifyType>()

    private val _modifiedFlow = MutableStateFlow(false)
    private val _beautyEffectIdFlow = MutableStateFlow(0)
    private val _styleEffectIdFlow = MutableStateFlow(0)

    fun getModifiedFlow(): MutableStateFlow<Boolean> {
        return _modifiedFlow
    }

    fun getBeautyEffectIdFlow(): MutableStateFlow<Int> {
        return _beautyEffectIdFlow
    }

    fun getStyleEffectIdFlow() : MutableStateFlow<Int> {
        return _styleEffectIdFlow
    }

    /**
     * Labels come out in the fixed order Beauty, EMOJI, GESTURE, whatever order they were added
     * in. For example, {GESTURE, Beauty} gives "美颜、手势", and an empty set gives "".
     */
    fun getModifyTypesText() = buildString {
        if (modifyTypes.contains(ModifyType.Beauty)) {
            append("美颜、")
        }
        if (modifyTypes.contains(ModifyType.EMOJI)) {
            append("特效、")
        }
        if (modifyTypes.contains(ModifyType.GESTURE)) {
            append("手势、")
        }
        // drop the trailing separator
        if (endsWith('、')) {
            setLength(length - 1)
        }
    }

    fun hasModifications(): Boolean = modifyTypes.isNotEmpty()

    fun reset() {
        modifyTypes.clear()
        _modifiedFlow.value = false
        _beautyEffectIdFlow.value = 0
        _styleEffectIdFlow.value = 0
    }

    /**
     * A null type is ignored, and re-adding a type already in the set changes nothing.
     */
    fun markModified(status: ModifyType?) {
        if (status == ModifyType.Beauty) {
            _modifiedFlow.value = true
        }
        status?.let(modifyTypes::add)
    }

    fun updateEffectId(typeId: Int, effectId: Int) {
        MLog.logInfo("BeautyModifyStatus", " type=$typeId, updateEffectId: $effectId")
        // Only 1 (beauty) and 2 (style) update a flow. Any other typeId is logged and then
        // dropped.
        when (typeId) {
            1 -> {
                _beautyEffectIdFlow.value = effectId
            }
            2 -> {
                _styleEffectIdFlow.value = effectId
            }
        }
    }

}
