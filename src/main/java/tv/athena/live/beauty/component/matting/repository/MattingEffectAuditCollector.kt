/*
 * Reacts to audit failures, each an effect id with a name: if that id is the applied background,
 * the background is cleared, and a toast naming the item reports which outcome occurred.
 */
package tv.athena.live.beauty.component.matting.repository

import kotlinx.coroutines.flow.FlowCollector
import com.yy.dorlania.R
import tv.athena.live.beauty.ui.bridge.toastService
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.safeContextWrapper

internal class MattingEffectAuditCollector(private val repository: MattingEffectRepository) :
    FlowCollector<Pair<Number, String?>?> {

    override suspend fun emit(value: Pair<Number, String?>?) {
        LogWrapper.info("MattingEffectRepository",
            "auditFailedItemFlow: $value, cur=${repository.curMattingBgResFlow.value}")
        // Null events are only logged.
        val itemInfo = value ?: return
        val cur = repository.curMattingBgResFlow.value
        // If the failed item is the one currently applied, clear it first
        val msg = if (cur != null && cur.effectId == itemInfo.first.toInt()) {
            repository.updateMattingBgResFile(null)
            safeContextWrapper.getString(R.string.matting_effect_audit_failed_reset).format(itemInfo.second)
        } else safeContextWrapper.getString(R.string.matting_effect_audit_failed).format(itemInfo.second)
        toastService.showToast(msg)
    }
}
