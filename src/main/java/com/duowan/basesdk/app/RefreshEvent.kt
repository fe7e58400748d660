/*
 * Names what to refresh, VIP or diamond data, for handleRefreshEvent.
 */
package com.duowan.basesdk.app

/** 刷新事件 */
enum class RefreshEvent {
    VIP,
    DIAMOND
}
