/*
 * Reads a JSON event config and, when its isOpen field is 1, parses supportList into a map of
 * string lists that it hands to HiidoSDK.setupThunderPipeline. parseHiidoEventConfig drops empty
 * input and runs the parsing on the io scheduler, so setup happens off the calling thread.
 * saveConfig stores the raw string in CommonPref under configKey. restoreConfig sends the stored
 * string back through the same path.
 */
package com.yy.mobile.gc.stat

import android.text.TextUtils
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.mobile.kotlinex.whenTrue
import com.yy.mobile.util.YYSchedulers
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref
import org.json.JSONObject

object YYHiidoEventUtils {

    private var pipelineReady = false
    private val logTag = "YYHiidoEventUtils"
    private val configKey = "key_of_hiido_event_config"

    private fun applyEventConfig(config: String?) {
        if (!TextUtils.isEmpty(config)) {
            try {
                val jsonObject = JSONObject(config!!)
                // optInt falls back to 0, so a missing isOpen or any value other than 1 (for
                // example 0 or 2) is treated as closed. The stored copy is then removed, and a
                // later restoreConfig reads "" and stops early.
                if (jsonObject.optInt("isOpen", 0) != 1) {
                    CommonPref.getInstance().remove(configKey)
                    return
                }
                val eventMap = jsonObject.optString("supportList", "")
                eventMap.isNotBlank().whenTrue {
                    val eventMapResult = JsonParser.parseMap(eventMap, String::class.java, List::class.java)
                    // Only entries whose value was parsed as an ArrayList are kept, and the others
                    // are dropped. The cast to ArrayList<String> does not check the element types.
                    val filterMap = eventMapResult.filter { it.value is ArrayList<*> }.mapValues { it.value as? ArrayList<String> }
                    pipelineReady = true
                    HiidoSDK.instance().setupThunderPipeline(filterMap)
                    MLog.logInfo(logTag, "setupThunderPipeline:$filterMap")
                }
            } catch (e: Exception) {
                MLog.logErrorWithThrowable(logTag, "parse error:", e)
            }
        }
    }

    fun parseHiidoEventConfig(config: String?) {
        MLog.logInfo(logTag, "parseHiidoEventConfig:$config isParseHiido:$pipelineReady ")
        if (TextUtils.isEmpty(config)) return
        YYSchedulers.ioScheduler.scheduleDirect { applyEventConfig(config) }
    }

    fun saveConfig(config: String?) = CommonPref.getInstance().putString(configKey, config)

    fun restoreConfig() = parseHiidoEventConfig(CommonPref.getInstance().getString(configKey, ""))

}
