/*
 * Holds channel parameters for join reports; reason defaults to -1.
 */
package com.yy.mobile.flowconsume

class FlowConSumeStaticParams {
    var clientType: Int = 0
    var channelId: Int = 0
    var mode: Int = 0
    var streamType: Int = 0
    var quality: Int = 0
    var sourceType: Int = 0
    var reason = -1
}
