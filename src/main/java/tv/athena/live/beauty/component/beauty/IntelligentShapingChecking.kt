/*
 * Stateless function object mapping an IntelligentManage to its repository's styleUpEffectFlow,
 * usable wherever an (IntelligentManage) -> Flow<Boolean?>? is expected; the result may be null.
 */
package tv.athena.live.beauty.component.beauty

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.ui.newui.effect.beauty.intelligent.IntelligentManage

/**
 * 取出 IntelligentManage 中表示智能整形检测状态的 Flow
 */
internal object IntelligentShapingChecking : Function1<IntelligentManage, Flow<Boolean?>?> {
    override fun invoke(intelligBeauty: IntelligentManage): Flow<Boolean?>? {
        return intelligBeauty.repository.styleUpEffectFlow
    }
}
