/*
 * Rechecks face overflow tips each time the body effect's parameter map emits, passing the map
 * through unchanged, null included.
 */
package tv.athena.live.beauty.ui.business.effect.body

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.ui.business.effect.data.EffectParam
import tv.athena.live.beauty.utils.LogWrapper

private class UseParamsCollector(private val manage: BodyEffectManage) : FlowCollector<MutableMap<String, EffectParam>?> {

    override suspend fun emit(value: MutableMap<String, EffectParam>?) {
        LogWrapper.info("BodyEffectManage", "[init] curBodyEffectFlow useParams update")
        // 只有在 useParams 发生变化时，触发更新
        manage.checkFaceOverflowTips(value)
    }

}
