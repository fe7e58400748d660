/*
 * collectLatest keeps the caller suspended until the flow completes or the coroutine is cancelled.
 */
package com.dorlania.rtc

import kotlinx.coroutines.flow.collectLatest

/** ViewModel 的事件流每次发出时关闭通话页。 */
internal suspend fun RtcVideoActivity.observeLiveEnd() {
    getViewModel().liveEndFlow.collectLatest { finish() }
}
