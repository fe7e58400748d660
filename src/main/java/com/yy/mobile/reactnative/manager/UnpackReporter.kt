/*
 * Reports the timing of one bundle unpack as a series of quality events. A caller creates one
 * instance per unpack and calls markStage at each STAGE_ constant. Every call stamps that stage's
 * time into a shared JSON object and reports all stages seen so far, with a rising index under one
 * session id. For built-in bundles the constructor compares the local version with the server list
 * stored through setServerData, so that list must be set before construction to count.
 * buildDescription turns a report map back into readable log lines.
 */
package com.yy.mobile.reactnative.manager

import com.yy.mobile.reactnative.bundlemanager.BundleVersion
import com.yy.mobile.reactnative.manager.request.data.BundleListData
import com.yy.mobile.reactnative.manager.request.data.PackAlgorithm
import org.json.JSONObject
import java.util.UUID

internal class UnpackReporter(
        var bundleId: Int?,
        var bundleName: String?,
        var bundleVersion: String?,
        val packAlgorithm: PackAlgorithm?,
        val builtIn: Boolean,
        val isBizBundle: Boolean,
        val isDiffPackage: Boolean = false
) {

    /**
     * One random id per instance ties all stage reports of the same unpack together.
     */
    private val session = UUID.randomUUID().toString()

    private val stageTimes = JSONObject()

    private var reportIndex = 0

    private val updateState = defState()

    fun markStage(stage: String) {
        // Any algorithm other than Zip, including null, is reported as "1".
        val algorithm = if (packAlgorithm == PackAlgorithm.Zip) "0" else "1"
        val builtin = if (builtIn) "1" else "0"
        val now = System.currentTimeMillis()
        stageTimes.put(stage, now)
        val data = mutableMapOf<String, Any?>().apply {
            this["key1"] = session
            this["key2"] = bundleId
            this["key3"] = bundleVersion
            this["key4"] = bundleName
            this["key5"] = algorithm
            this["key6"] = stageTimes
            // Pre-increment makes the first report 1, the second 2, and so on.
            this["key7"] = ++reportIndex
            this["key8"] = builtin
            //只在加载biz bundle时上报
            updateState?.let { if (isBizBundle) this["key9"] = it }
            this["key10"] = if (isDiffPackage) 1 else 0
        }
        RnQualityReporter.report(QUALITY_TYPE, data)
    }

    /**
     * Non-built-in bundles get null, and a built-in bundle missing from the server list gets "3".
     * Otherwise the versions decide: newer on the server gives "1", equal gives "2" and older
     * gives null.
     */
    private fun defState(): String? {
        return if (builtIn) {
            val allBizBundles = serverData?.bizBundles
            val serverBundle = allBizBundles?.firstOrNull { bundle ->
                bundle.id == bundleId
            } ?: return "3"//没有拉到服务器上该bundle的配置

            val currentVersion = BundleVersion(bundleVersion)
            val serverVersion = BundleVersion(serverBundle.version)

            when {
                serverVersion > currentVersion -> "1"//服务器有新版
                serverVersion == currentVersion -> "2"//服务器与内置版本是一致的
                else -> null
            }
        } else null
    }

    /**
     * markStage writes these same strings as literals, so the two must change together.
     */
    private class UnpackData {
        companion object {
            const val key_session = "key1"
            const val key_bundleId = "key2"
            const val key_bundleVersion = "key3"
            const val key_bundleModuleName = "key4"
            const val key_packAlgorithm = "key5"
            const val key_stageTimes = "key6"
            const val key_reportIndex = "key7"
            const val key_isBuiltIn = "key8"
            const val key_updateState = "key9"
            const val key_isDiff = "key10"
        }
    }

    companion object {
        /**
         * serverData is shared by all instances and read only at construction, so later calls do
         * not change reporters that already exist.
         */
        fun setServerData(data: BundleListData?) { serverData = data }

        private var serverData: BundleListData? = null

        const val QUALITY_TYPE = "ct_res_unpack_cost_time"

        const val STAGE_START = "start"                                   //开始解压

        const val STAGE_START_PARSE_CONFIG = "start_parse_config"         //开始解析配置

        const val STAGE_END_PARSE_CONFIG = "end_parse_config"             //完成解析配置

        const val STAGE_END_SUCCESS = "end_suc"                           //成功结束

        const val STAGE_END_FAIL = "end_fail"                             //失败结束

        fun buildDescription(propsVal: Map<String, Any?>?): String = buildString {
            this.append("\n")
            propsVal?.forEach { (key, value) ->
                val description = when (key) {
                    UnpackData.key_session -> "unpack_session"
                    UnpackData.key_bundleId -> "bundleId"
                    UnpackData.key_bundleVersion -> "bundleVersion"
                    UnpackData.key_bundleModuleName -> "bundleModuleName"
                    UnpackData.key_packAlgorithm -> "解压类型（0: zip, 1:brotli)"
                    UnpackData.key_stageTimes -> "stage_time_json"
                    UnpackData.key_reportIndex -> "reportIndex"
                    UnpackData.key_isBuiltIn -> "是否内置"
                    UnpackData.key_updateState -> "加载内置biz组件时是否有线上新版本(1: 有 2:无  3:没拉到配置）"
                    UnpackData.key_isDiff -> "是否解压diff压缩包(1:是, 0:不是)"
                    else -> null
                }
                // A key not in the list above prints as "null:value".
                this.append("$description:$value" + "\n")
            }
        }
    }
}
