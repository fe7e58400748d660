/*
 * Stores parameter info per effect id in two parallel registries, one for ParamInfo and one for
 * ParamInfoV2. Each registry maps an effect id to an inner map keyed by effect alias, filter index
 * alias and parameter name alias. A later entry with the same key replaces the earlier one.
 * Writers and list readers lock the outer map, and readers get a copied list rather than the live
 * inner map.
 */
package tv.athena.live.videoeffect.api.util

import java.util.Collections
import java.util.HashMap
import tv.athena.live.videoeffect.api.EffectInfo

/**
 * 按特效 id 记录参数信息（ParamInfo 与 ParamInfoV2）。
 */
object RenderParamHolder {
    /**
     * The outer maps are synchronized; the inner HashMaps are read and written under the lock of
     * their outer map.
     */
    private val paramInfoMap: MutableMap<String /*effectId*/, HashMap<String /*filter-param-key*/, EffectInfo.ParamInfo>> = Collections.synchronizedMap(hashMapOf())
    private val paramInfoV2Map: MutableMap<String /*effectId*/, HashMap<String /*filter-param-key*/, EffectInfo.ParamInfoV2>> = Collections.synchronizedMap(hashMapOf())

    fun addParamInfo(effectId: String?, paramInfo: EffectInfo.ParamInfo) {
        if (effectId != null) {
            synchronized(paramInfoMap) {
                // getOrPut runs under the lock so that two threads adding to a new effect id share
                // one inner map and neither write is lost.
                val map = paramInfoMap.getOrPut(effectId) { hashMapOf() }
                // Aliases "e1", 0 and "alpha" give the key "e1-0-alpha"; a later add with the same
                // three aliases replaces that entry.
                val key = "${paramInfo.effectIdAlias}-${paramInfo.filterIndexAlias}-${paramInfo.paramNameAlias}"
                map[key] = paramInfo
            }
        }
    }

    fun addParamInfoV2(effectId: String?, paramInfo: EffectInfo.ParamInfoV2) {
        if (effectId != null) {
            synchronized(paramInfoV2Map) {
                val map = paramInfoV2Map.getOrPut(effectId) { hashMapOf() }
                val key = "${paramInfo.effectIdAlias}-${paramInfo.filterIndexAlias}-${paramInfo.paramNameAlias}"
                map[key] = paramInfo
            }
        }
    }

    /**
     * The two maps are cleared one after the other, so a reader between the two calls can still
     * find V2 entries.
     */
    fun clearAll() {
        paramInfoMap.clear()
        paramInfoV2Map.clear()
    }

    /**
     * A null effectId does nothing; otherwise the id's entries are dropped from both registries.
     */
    fun remove(effectId: String?) {
        effectId?.apply {
            paramInfoMap.remove(this)
        }
        effectId?.apply {
            paramInfoV2Map.remove(this)
        }
    }

    /**
     * Returns null when effectId is null or has no entries. Otherwise the values are copied under
     * the outer lock into a new list in HashMap order, so later adds do not change it.
     */
    fun getParamInfoList(effectId: String?): List<EffectInfo.ParamInfo>? {
        var paramInfoList: List<EffectInfo.ParamInfo>? = null
        if (effectId != null) {
            val paramInfos: HashMap<String, EffectInfo.ParamInfo>? = paramInfoMap[effectId]
            paramInfos?.run {
                paramInfoList = synchronized(paramInfoMap) { values.toList() }
            }
        }
        return paramInfoList
    }


    /**
     * Same lookup and copy as getParamInfoList, applied to the V2 registry and its lock.
     */
    fun getParamInfoV2List(effectId: String?): List<EffectInfo.ParamInfoV2>? {
        var paramInfoV2List: List<EffectInfo.ParamInfoV2>? = null
        if (effectId != null) {
            val paramInfoV2s: HashMap<String, EffectInfo.ParamInfoV2>? = paramInfoV2Map[effectId]
            paramInfoV2s?.run {
                paramInfoV2List = synchronized(paramInfoV2Map) { values.toList() }
            }
        }
        return paramInfoV2List
    }
}
