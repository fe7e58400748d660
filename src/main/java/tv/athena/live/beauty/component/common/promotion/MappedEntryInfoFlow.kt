/*
 * A Flow of EntryInfo that collects the untyped source flow through an EntryInfoCollector, so the
 * mapping runs lazily on each collection.
 */
package tv.athena.live.beauty.component.common.promotion

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.core.api.bean.EntryInfo

class MappedEntryInfoFlow(private val source: Flow<Any?>) :
    Flow<EntryInfo> {

    override suspend fun collect(collector: FlowCollector<EntryInfo>) {
        source.collect(EntryInfoCollector(collector))
    }
}
