/*
 * Keeps a thread-safe map from effect type name to the id of the effect now in use, stored as a
 * string.
 */
package com.duowan.basesdk.beauty

import com.yy.mobile.util.log.MLog

import java.util.concurrent.ConcurrentHashMap

/**
 * 瞬时保存当前生效的效果类型
 */
object CurrentEffectInfo {

    private const val logTag = "CurrentEffectInfo"

    val effectValues = ConcurrentHashMap<String, String>()

    fun putEffectValue(effectTypeName: String, effectId: Int) {
        MLog.logInfo(logTag, "putMapValue, key: $effectTypeName, value: $effectId")
        // A later put for the same type name replaces the earlier id, so the map holds only the
        // latest id per type.
        effectValues[effectTypeName] = effectId.toString()
    }

}
