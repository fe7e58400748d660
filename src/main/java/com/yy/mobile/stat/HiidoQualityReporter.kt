/*
 * Sends quality reports to the Hiido statistics SDK. Each call builds a StatisContent with the
 * quality code and a fixed product id, adds the caller's properties, and hands it to the SDK under
 * one fixed act name.
 */
package com.yy.mobile.stat

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.api.StatisContent

class HiidoQualityReporter : QualityReporter {

    override fun reportByType(qualityType: String, propsVal: Map<String, String>?) {
        val content = StatisContent()
        content.put("cid_parm", qualityType)
        content.put("product_id", "27476")
        if (propsVal != null) {
            for (entry in propsVal.entries) {
                content.put(entry.key, entry.value)
            }
        }
        HiidoSDK.instance().reportStatisContent("luoxiqualityreport", content)
    }

    /**
     * Same as reportByType, except that the quality code comes from the enum's type string.
     */
    override fun reportByQuality(quality: Quality, propsVal: Map<String, String>?) {
        val content = StatisContent()
        content.put("cid_parm", quality.type)
        content.put("product_id", "27476")
        if (propsVal != null) {
            for (entry in propsVal.entries) {
                content.put(entry.key, entry.value)
            }
        }
        HiidoSDK.instance().reportStatisContent("luoxiqualityreport", content)
    }
}
