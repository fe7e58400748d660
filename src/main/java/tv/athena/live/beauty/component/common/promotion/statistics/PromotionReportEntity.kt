/*
 * A mutable record of a shown promotion, holding its server effect, epoch-millisecond start time
 * and the type string later sent in reports.
 */
package tv.athena.live.beauty.component.common.promotion.statistics

import tv.athena.live.beauty.core.tempdata.ServerEffect

data class PromotionReportEntity(
    val serverEffect: ServerEffect,
    var startTime: Long,
    var type: String,
) {

    override fun toString(): String {
        return "PromotionReportEntity(serverEffect=$serverEffect, startTime=$startTime type=${type})"
    }
}
