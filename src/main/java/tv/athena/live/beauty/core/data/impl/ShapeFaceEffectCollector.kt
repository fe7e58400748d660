/*
 * Finds the group whose bid is shape, publishes its emoticonsList on simpleEffectFlow, then asks
 * the config to locate and download a body effect from those items. Intelligent shape data is
 * applied from the whole emission first, even when it is null. Without a shape group,
 * simpleEffectFlow is cleared only when the expression data source is the server.
 */
package tv.athena.live.beauty.core.data.impl

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref
import app.log.LogHelper
import tv.athena.live.beauty.core.effect.EffectDataSource
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.utils.LogWrapper

internal class ShapeFaceEffectCollector(
    private val ref: Ref.ObjectRef<String>,
    private val impl: BaizhanOvoConfigImpl
) : FlowCollector<List<EffectGroup>?> {

    override suspend fun emit(value: List<EffectGroup>?) {
        BaizhanOvoConfigImpl.applyIntelligentShapeData(impl, value)
        // find returns the first match, so with several shape groups only the first is used. A
        // null list also falls into the else branch.
        val data = value?.find { it.bid == "shape" }
        if (data != null) {
            ref.element = "filter->[bid == 'shape' && in flat]"
            val firstItem = data.emoticonsList
            impl.simpleEffectFlow.update(firstItem)
            val bodyEffect = impl.findBodyEffectAndDownload(firstItem)
            LogWrapper.info(
                "BaizhanOvoConfigImpl",
                "getSimpleFaceEffectList: " + ref.element + ", bodyEffect=" + bodyEffect + ", value=" + data.toSimpleString()
            )
        } else {
            val isSourceServer =
                impl.dataSourceMap["expression"] == EffectDataSource.SourceServer
            LogHelper.logBooleanValue(
                "getSimpleFaceEffectList: data empty, isSourceServer=",
                "BaizhanOvoConfigImpl",
                isSourceServer
            )
            if (isSourceServer) {
                impl.simpleEffectFlow.update(null)
            }
        }
    }
}
