/*
 * Reporting contract plus a companion that sends every call to one shared HiidoQualityReporter
 * through reportByQuality. Callers with keyed data pass a map. Callers with positional values go
 * through reportWithKeys, which names each value by its position.
 */
package com.yy.mobile.stat

import java.util.concurrent.ConcurrentHashMap

interface QualityReporter {

    fun reportByType(qualityType:String, propsVal: Map<String, String>?)

    fun reportByQuality(quality: Quality, propsVal: Map<String, String>?)

    companion object {

        private const val TAG = "QualityReporter"

        private val reporter: HiidoQualityReporter = HiidoQualityReporter()

        // Cache of generated names by position, shared across calls. It is a ConcurrentHashMap so
        // that concurrent reports can fill it.
        private val indexKeys = ConcurrentHashMap<Int, String>()

        fun report(quality: Quality, map: Map<String, String>?) {
            reporter.reportByQuality(quality, map)
        }

        // The flow statistics' form: values by position, as reportWithKeys.
        fun report(quality: Quality, vararg propsVal: String?) = reportWithKeys(quality, *propsVal)

        // Example: values ("a", null) become {key1="a", key2=""}. A call with no values still
        // reports an empty map.
        fun reportWithKeys(quality: Quality, vararg propsVal: String?) {
            val map: MutableMap<String, String> = mutableMapOf()
            var key: String?
            var value: String?
            for (i in propsVal.indices) {
                key = indexKeys[i]
                value = propsVal[i]
                if (value == null) {
                    value = ""
                }
                if(key != null) {
                    map[key] = value
                } else {
                    key = "key${i + 1}"
                    map[key] =value
                    indexKeys[i] = key
                }
            }
            reporter.reportByQuality(quality, map)
        }
    }
}
