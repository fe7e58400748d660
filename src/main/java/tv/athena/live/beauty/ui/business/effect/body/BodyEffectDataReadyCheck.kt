/*
 * A single suspending check that gates use of the server body effect list.
 */
package tv.athena.live.beauty.ui.business.effect.body

import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.utils.isPlaceholderList

// 身体特效数据是否已就绪（非空且不是占位列表）
private class BodyEffectDataReadyCheck {

    suspend operator fun invoke(effectList: List<ServerEffect>?): Boolean {
       // A null list short-circuits to false before the placeholder test runs.
       return effectList != null && !effectList.isPlaceholderList()
    }

}
