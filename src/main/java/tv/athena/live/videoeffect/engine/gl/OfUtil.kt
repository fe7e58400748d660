/*
 * Loads OrangeFilter effects from effect files, caches them by md5, and describes their filters
 * and tunable parameters to callers. createEffect wraps createEffectInner in logging, timing and a
 * catch-all; createEffectInner chooses how to load the effect from the path, and parseEffectInfo
 * reads the filters and parameters. Only after parseEffectInfo succeeds is the effect stored in
 * effectMapping, with its display name and filter list kept under the same md5 key. destroyEffect
 * undoes one entry and releases the native effect. clearCache only empties the maps and releases
 * nothing. Only effectMapping is wrapped as a synchronized map; the other maps are plain HashMaps.
 */
package tv.athena.live.videoeffect.engine.gl

import android.util.Log
import com.cydaria.OrangeFilter
import java.io.File
import java.util.Collections
import java.util.HashMap
import tv.athena.live.videoeffect.api.EffectFile
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.util.EffectParamsTypeUtil
import tv.athena.live.videoeffect.api.util.FileUtil
import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.util.TimeCostCalculator

internal object OfUtil {

    private const val TAG = "OfUtil"

    // effectMd5 <-> OFP_Effect
    private val effectMapping =
        Collections.synchronizedMap(HashMap<String, OrangeFilter.OFP_Effect>())

    // effectMd5 <-> effectDisplayName
    private val curEffectOvoIdMapping = HashMap<String, String>()

    /**
     * Returns a new list copied from the cached effects, so later cache changes do not alter it.
     */
    fun getEffects(): List<OrangeFilter.OFP_Effect> {
        return effectMapping.values.toList()
    }

    fun getEffectOvoIds(): List<String> {
        return curEffectOvoIdMapping.values.toList()
    }

    // effectMd5 <-> filterList
    private val filterListMapping = HashMap<String, IntArray>()

    /**
     * Drops every mapping, including the stored parameter values.
     */
    fun clearCache() {
        LogWrapper.logInfo(TAG, "clear all cache mapping")
        effectMapping.clear()
        curEffectOvoIdMapping.clear()
        filterListMapping.clear()
        paramValues.clear()
    }

    /**
     * Any Throwable from loading or parsing is logged with its stack trace and turned into a null
     * result, so callers only need to check for null. The timer key contains the md5, so timings
     * of different effects do not mix.
     */
    fun createEffect(ofCtx: OrangeFilter.OFP_Context, file: EffectFile): EffectInfo? {
        return try {
            LogWrapper.logInfo(TAG, "================================================")
            TimeCostCalculator.start("createEffect-${file.md5}")
            val effectInfo = createEffectInner(ofCtx, file)
            TimeCostCalculator.end("createEffect-${file.md5}")
            LogWrapper.logInfo(TAG, "================================================")
            effectInfo
        } catch (e: Throwable) {
            LogWrapper.logError(TAG, "createEffect: error: ${Log.getStackTraceString(e)}")
            null
        }
    }

    /**
     * Removes the md5 from the display-name and filter-list maps even when no effect is cached.
     * Returns true only when a cached effect was found and passed to OrangeFilter.release.
     */
    fun destroyEffect(md5: String): Boolean {
        filterListMapping.remove(md5)
        curEffectOvoIdMapping.remove(md5)
        val removed = effectMapping.remove(md5)
        return if (removed != null) {
            LogWrapper.logInfo(TAG, "destroyEffect: ${removed.nativePtr}")
            OrangeFilter.release(removed)
            true
        } else {
            false
        }
    }

    fun getEffect(effectMd5: String): OrangeFilter.OFP_Effect? {
        return effectMapping[effectMd5]
    }

    fun restartAnimation(ctx: OrangeFilter.OFP_Context, effect: OrangeFilter.OFP_Effect) {
        OrangeFilter.restartEffectAnimation(ctx, effect)
    }

    fun setFilterParamFloat(
        ofEffect: OrangeFilter.OFP_Effect,
        filterIndex: Int,
        paramName: String,
        paramValue: Float
    ): Boolean {
        // The native setters return 0 on success, so each setter here maps 0 to true and any other
        // code to false.
        return OrangeFilter.setFilterParamf(ofEffect, filterIndex, paramName, paramValue) == 0
    }

    fun setFilterParamInt(
        ofEffect: OrangeFilter.OFP_Effect,
        filterIndex: Int,
        paramName: String,
        paramValue: Int
    ): Boolean {
        return OrangeFilter.setFilterParami(ofEffect, filterIndex, paramName, paramValue) == 0
    }

    fun setFilterParamColor(
        ofEffect: OrangeFilter.OFP_Effect,
        filterIndex: Int,
        paramName: String,
        paramValue: OrangeFilter.OFP_ParamColor
    ): Boolean {
        return OrangeFilter.setFilterParamColor(
            ofEffect,
            filterIndex,
            paramName,
            paramValue
        ) == 0
    }

    fun setFilterParamString(
        ofEffect: OrangeFilter.OFP_Effect,
        filterIndex: Int,
        paramName: String,
        paramValue: String
    ): Boolean {
        return OrangeFilter.setFilterParamString(
            ofEffect,
            filterIndex,
            paramName,
            paramValue
        ) == 0
    }

    fun setFilterParamBool(
        ofEffect: OrangeFilter.OFP_Effect,
        filterIndex: Int,
        paramName: String,
        paramValue: Boolean
    ): Boolean {
        return OrangeFilter.setFilterParamb(ofEffect, filterIndex, paramName, paramValue) == 0
    }

    // md5-filterIndex-paramName <-> value
    private val paramValues = HashMap<String, Float>()

    private fun createEffectInner(
        ofCtx: OrangeFilter.OFP_Context,
        file: EffectFile
    ): EffectInfo? {
        val md5 = file.md5

        // A missing file is rejected before the cache lookup, so a cached effect is not returned
        // once its file is gone.
        if (!FileUtil.fileExists(file.filePath)) {
            LogWrapper.logError(
                TAG,
                "createEffectInner: ignore, not exist file: $file"
            )
            return null
        }

        // A cached effect for the same md5 skips native creation, but its info is still parsed
        // again below.
        var ofEffect = effectMapping[md5]
        if (ofEffect != null) {
            LogWrapper.logWarn(
                TAG,
                "createEffectInner: reused the exist effect: $md5"
            )
        } else {
            // For a directory, the first effect file found inside it is loaded, with the directory
            // as base and the file name as entry; if none is found, ofEffect stays null and the
            // error branch below returns null.
            if (File(file.filePath).isDirectory) {
                LogWrapper.logInfo(
                    TAG,
                    "createEffectInner: create from dir: $md5"
                )
                val effectPath = FileUtil.getFirstEffectPath(file.filePath)
                ofEffect = if (effectPath != null) {
                    OrangeFilter.createEffect(ofCtx, file.filePath, File(effectPath).name)
                } else {
                    null
                }
            } else if (file.filePath.endsWith(".ofeffect")) {
                LogWrapper.logInfo(TAG, "createEffectInner: create from .ofeffect: $md5")
                val f = File(file.filePath)
                ofEffect = OrangeFilter.createEffect(ofCtx, f.parent, f.name)
            } else {
                LogWrapper.logInfo(
                    TAG,
                    "createEffectInner: create from zip: $md5"
                )
                ofEffect = OrangeFilter.createEffect(ofCtx, file.filePath, null)
            }
        }

        if (ofEffect == null) {
            LogWrapper.logError(
                TAG,
                "createEffect: error, OFP_Effect is null, from=$md5"
            )
            return null
        }

        // The UI config is only looked up next to a .ofeffect file; for directories and archives,
        // null is passed on to parseMixedConfig.
        val uiConfigPath: String? = if (file.filePath.endsWith(".ofeffect")) {
            val idPath = File(file.filePath).parent
            FileUtil.getUiInfoConfigPath(idPath)
        } else {
            null
        }

        return parseEffectInfo(ofCtx, ofEffect, uiConfigPath, md5, file)
    }

    private fun parseEffectInfo(
        ofCtx: OrangeFilter.OFP_Context,
        ofEffect: OrangeFilter.OFP_Effect,
        mixedConfigPath: String?,
        effectMd5: String,
        file: EffectFile
    ): EffectInfo? {
        // Fills a fresh info holder from the native effect; a nonzero result means the call
        // failed.
        val effectInfo = OrangeFilter.OFP_EffectInfo()
        val err = OrangeFilter.getEffectInfo(ofCtx, ofEffect, effectInfo)
        if (err != 0) {
            LogWrapper.logError(
                TAG,
                "parseEffectInfo: getEffectInfo error, result=${err}"
            )
            // The identity check releases only a newly created effect. An effect reused from the
            // cache stays valid and stays mapped.
            if (effectMapping[effectMd5] !== ofEffect) {
                OrangeFilter.release(ofEffect)
            }
            return null
        }

        // filter list
        val filterInfoList = ArrayList<EffectInfo.FilterInfo>()
        val filterInfoListV2 = ArrayList<EffectInfo.FilterInfoV2>()
        LogWrapper.logInfo(
            TAG,
            "parseEffectInfo: filterCount=${effectInfo.filterCount} from=$effectMd5"
        )
        // The loop runs up to the smaller of filterCount and filterList.size. For example,
        // filterCount 3 with a list of 2 parses filters 0 and 1.
        if (effectInfo.filterList != null && effectInfo.filterCount > 0) {
            for (filterIndex in 0 until effectInfo.filterCount) {
                if (filterIndex >= effectInfo.filterList.size) {
                    break
                }
                val paramInfoList = ArrayList<EffectInfo.ParamInfo>()
                val paramInfoList2 = ArrayList<EffectInfo.ParamInfoV2>()
                val paramsCount =
                    OrangeFilter.getFilterParamCount(ofEffect, filterIndex)
                LogWrapper.logInfo(
                    TAG,
                    "----filterIndex=$filterIndex, paramsCount=$paramsCount----"
                )
                for (paramIndex in 0 until paramsCount) {

                    val paramName =
                        OrangeFilter.getFilterParamName(ofEffect, filterIndex, paramIndex)
                    // Parameters without a name are skipped, because the name is the lookup key
                    // for every later query.
                    if (paramName.isNullOrEmpty()) {
                        continue
                    }
                    val paramValue =
                        OrangeFilter.getFilterParamfDetail(ofEffect, filterIndex, paramName)
                    // A parameter with a named float detail goes into the float list, but only
                    // when its type is 0. A parameter without such a detail goes to the V2 list
                    // with a converted type and a null value.
                    if (paramValue != null && !paramValue.name.isNullOrEmpty()) {
                        if (paramValue.type != 0) {
                            LogWrapper.logWarn(
                                TAG,
                                "filterIndex=$filterIndex, paramIndex=${paramIndex}, invalid paramType"
                            )
                            continue
                        }
                        val defVal = paramValue.defVal
                        LogWrapper.logInfo(
                            TAG,
                            "paramName=${paramValue.name}, val=${paramValue.`val`}，del=${paramValue.defVal}"
                        )

                        paramInfoList.add(
                            EffectInfo.ParamInfo(
                                effectId = effectMd5,
                                filterIndex = filterIndex,
                                paramName = paramValue.name,
                                value = paramValue.`val`,
                                delValue = defVal,
                                minValue = paramValue.minVal,
                                maxValue = paramValue.maxVal
                            )
                        )
                        // The key joins md5, filter index and name with dashes, e.g.
                        // "abc-0-Intensity".
                        paramValues["$effectMd5-${filterIndex}-${paramValue.name}"] =
                            paramValue.`val`
                    } else {

                        val paramType = OrangeFilter.getFilterParamType(
                            ofEffect,
                            filterIndex,
                            paramName
                        )
                        val newParamType = EffectParamsTypeUtil.convertParamType(
                            paramName,
                            paramType
                        )
                        paramInfoList2.add(
                            EffectInfo.ParamInfoV2(
                                effectId = effectMd5,
                                filterIndex = filterIndex,
                                paramName = paramName,
                                paramType = newParamType,
                                value = null
                            )
                        )
                    }
                }

                // Every filter index gets one entry in both lists, even when its parameter list is
                // empty, so both lists keep the same filter order.
                filterInfoList.add(
                    EffectInfo.FilterInfo(
                        effectId = effectMd5,
                        filterIndex = filterIndex,
                        filterParams = paramInfoList
                    )
                )
                filterInfoListV2.add(
                    EffectInfo.FilterInfoV2(
                        effectId = effectMd5,
                        filterIndex = filterIndex,
                        filterParams = paramInfoList2
                    )
                )
            }
            // The filter list is stored only when at least one filter was reported.
            filterListMapping[effectMd5] = effectInfo.filterList
        }

        // The effect is registered only here, after the info query succeeded, so a new effect that
        // fails parsing is never cached.
        effectMapping[effectMd5] = ofEffect
        curEffectOvoIdMapping[effectMd5] = file.displayName

        val mixedConfig = FileUtil.parseMixedConfig(effectMd5, mixedConfigPath)

        return EffectInfo(
            effectId = effectMd5,
            resPath = "",
            duration = effectInfo.duration,
            filterList = filterInfoList,
            mixedConfig = mixedConfig,
            filterListV2 = filterInfoListV2
        )
    }
}
