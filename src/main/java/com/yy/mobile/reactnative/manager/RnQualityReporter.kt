/*
 * Sends quality events to the Hiido statistics SDK and logs them. report logs each event and stops
 * there in debuggable builds. Otherwise it sends the type, the app id and every property as a
 * string, with a null value sent as empty. reportToHiido turns positional strings into key1, key2
 * and further fields and passes them to report. formatProps only shapes the log text.
 */
package com.yy.mobile.reactnative.manager

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.api.StatisContent
import com.yy.mobile.reactnative.utils.RLog
import java.util.concurrent.ConcurrentHashMap

/**
 * 质量上报
 */
internal object RnQualityReporter {

    const val TAG = "RnQualityReporter"

    //参数下标对应的上报字段名
    private val qualityKeys = ConcurrentHashMap<Int, String>()

    /**
     * 格式化 属性data
     */
    private fun formatProps(qualityType: String, propsVal: Map<String, Any?>?): String {
        return when (qualityType) {
            // Unpack events get labelled lines in the log, and other types log the map's own
            // string form.
            UnpackReporter.QUALITY_TYPE -> UnpackReporter.buildDescription(propsVal)
            else -> propsVal.toString()
        }
    }

    /**
     * 上报质量
     * @param qualityType 质量类型
     * @param propsVal 属性，可以包含 任意字段
     */
    fun report(qualityType: String, propsVal: Map<String, Any?>?) {
        RLog.info(TAG, "#report qualityType:%s, app_id:%s， %s", qualityType, YYReactInstanceManager.config.appConfig.appId, formatProps(qualityType, propsVal))
        val isDebuggable = YYReactInstanceManager.requireConfig().isDebuggable
        RLog.info(TAG, "#report isDebuggable:$isDebuggable")
        if (isDebuggable) return
        val content = StatisContent()
        content.put("cid_parm", qualityType)
        content.put("app_id", YYReactInstanceManager.config.appConfig.appId)
        propsVal?.forEach { (key, value) ->
            content.put(key, value?.toString() ?: "")
        }
        HiidoSDK.instance()
                .reportStatisContent("rnqualityreport", content)
    }

    /**
     * 上报 数据到Hiido
     * @param qualityType 上报类型
     * @param propsVal 数据 可变
     */
    fun reportToHiido(qualityType: String, vararg propsVal: String) {
        val jsonData = mutableMapOf<String, String>()
        // For example reportToHiido("t", "a", "b") reports {key1=a, key2=b}.
        propsVal.forEachIndexed { index, string ->
            jsonData[qualityKeys[index] ?: ("key${index + 1}").also { qualityKeys[index] = it }] = string ?: ""
        }
        RLog.info(TAG, "reportToHiido $qualityType: $jsonData.")
        report(qualityType, jsonData)
    }
}
