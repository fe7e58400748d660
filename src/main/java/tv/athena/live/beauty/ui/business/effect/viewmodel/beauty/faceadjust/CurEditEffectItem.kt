/*
 * Selects an EditEffectItemRepository's currentEffectItem flow as a function object, so callers
 * can observe the edit item through a generic repository-to-flow selector.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.faceadjust

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.component.beauty.edit.EditEffectItemRepository
import tv.athena.live.beauty.ui.business.effect.data.EditEffectItem

internal object CurEditEffectItem : Function1<EditEffectItemRepository, Flow<EditEffectItem>?> {
    override fun invoke(manage: EditEffectItemRepository): Flow<EditEffectItem>? =
        manage.currentEffectItem
}
