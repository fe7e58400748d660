package tv.athena.live.videoeffect.api

import java.util.ArrayList

/**
 * 内部性能分析数据
 */
data class IPerfData(
        val createEffectId: String?,
        val createCost: Long?, //创建耗时
        val effectIds: String?,
        val createTimeFormat: String?, //创建时间，可读性更好
        val createTimeMs: Long?, //创建时的毫秒数
        val apmInfo: Map<String, String>?,
        val hiidoInfo: Map<String, String>?,
        val ofpApmInfo: Map<String, ArrayList<String>>?,
        val ofpHiidoInfo: List<Map<String, String>>?
)
