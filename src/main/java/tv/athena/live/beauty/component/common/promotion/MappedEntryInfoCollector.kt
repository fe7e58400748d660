/*
 * Converts each upstream value into an EntryInfo: a non-null NoticeResource gives (false, its
 * iconUrl) and null gives (true, null), and the result is forwarded downstream.
 */
package tv.athena.live.beauty.component.common.promotion

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.core.api.bean.EntryInfo
import tv.athena.live.beauty.core.tempdata.NoticeResource

class EntryInfoCollector(private val collector: FlowCollector<EntryInfo>) :
    FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // The nullable cast lets null through, but any non-null value that is not a NoticeResource
        // throws ClassCastException here.
        val noticeResource = value as NoticeResource?
        val entryInfo = if (noticeResource != null) {
            EntryInfo(false, noticeResource.iconUrl)
        } else {
            EntryInfo(true, null)
        }

        collector.emit(entryInfo)
    }
}
