/*
 * Follows the same flow as the shape collector but keys on the simpleshape bid. Intelligent shape
 * data is applied from the whole emission, and the first simpleshape group's emoticonsList goes to
 * simpleEffectFlow and seeds the body-effect lookup and download. A missing group clears the flow
 * only for a server data source.
 */
package tv.athena.live.beauty.core.data.impl

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref
import tv.athena.live.beauty.core.effect.EffectDataSource
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.utils.LogWrapper

internal class SimpleFaceEffectCollector(
    private val ref: Ref.ObjectRef<String>,
    private val impl: BaizhanOvoConfigImpl
) : FlowCollector<List<EffectGroup>?> {

    override suspend fun emit(value: List<EffectGroup>?) {
        // Written before branching, so both the found and the empty log lines report this filter.
        ref.element = "filter->[bid == 'simpleshape' && in expression]"
        BaizhanOvoConfigImpl.applyIntelligentShapeData(impl, value)
        val data = value?.find { it.bid == "simpleshape" }
        if (data != null) {
            val firstItem = data.emoticonsList
            impl.simpleEffectFlow.update(firstItem)
            // The result may be null, hence the safe call when logging it.
            val bodyEffect = impl.findBodyEffectAndDownload(firstItem)
            LogWrapper.info(
                "BaizhanOvoConfigImpl",
                "getSimpleFaceEffectList: " + ref.element + ", bodyEffect=" + bodyEffect?.toSimpleString() + ", value=" + data.toSimpleString()
            )
        } else {
            val isSourceServer = impl.dataSourceMap["expression"] == EffectDataSource.SourceServer
            LogWrapper.info(
                "BaizhanOvoConfigImpl",
                "getSimpleFaceEffectList: " + ref.element + ", data empty, isSourceServer=" + isSourceServer
            )
            if (isSourceServer) {
                impl.simpleEffectFlow.update(null)
            }
        }
    }
}
