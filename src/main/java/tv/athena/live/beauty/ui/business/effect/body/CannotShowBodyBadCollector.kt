/*
 * Collects the manager's cannot-show-bad status and drops any pending bad tips on each true value.
 */
package tv.athena.live.beauty.ui.business.effect.body

import kotlinx.coroutines.flow.FlowCollector
import app.log.LogHelper

/**
 * 当不能显示 bad 文案时，移除展示的文案
 */
private class CannotShowBodyBadCollector(private val manage: BodyEffectManage)  : FlowCollector<Boolean>{

    override suspend fun emit(value: Boolean) {
        LogHelper.logBooleanValue("[init] mCannotShowBodyBadStatus:", "BodyEffectManage", value)
        // A false value only logs, and nothing is removed when the tips repository is null.
        if(value) {
            // 提前清除掉需要展示的 文案
            manage.effectTipsRepository?.removeBadTips()
        }
    }

}
