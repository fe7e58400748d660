/*
 * Tracks the effect item being edited and exposes its parameters as a flow.
 * updateCurEditEffectItem publishes the item to a StateFlow and, unless told not to, forwards it
 * to whichever part-light repository the supplied flow holds at that moment. curEditEffectParam is
 * derived from the current item's paramFlow within the given scope.
 */
package tv.athena.live.beauty.component.beauty.edit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.ui.business.effect.data.EditEffectItem
import tv.athena.live.beauty.ui.business.effect.kind.PartLightEffectRepository
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.memberFlowAsStateFlow

class EditEffectItemRepository(
    userScope: CoroutineScope,
    private val partLightEffectRepoFlow: StateFlow<PartLightEffectRepository?>
) {
    internal val currentEffectItem = MutableStateFlow<EditEffectItem?>(null)
    private val curEffectParamPrepare by lazy {
        // A replay of one means a late collector still receives the latest emitted value.
        MutableSharedFlow<Boolean>(1)
    }

    var curEditEffectParam = currentEffectItem.memberFlowAsStateFlow(userScope) {
        paramFlow
    }


    fun getCurrentEffectItem(): StateFlow<EditEffectItem?> = currentEffectItem


    fun getEffectParamPrepare(): MutableSharedFlow<Boolean> = curEffectParamPrepare

    suspend fun updateCurEditEffectItem(effectParam: EditEffectItem?, ignoreChangePartLight: Boolean = false) {
        LogWrapper.info(TAG,"[updateCurEditEffectItem] param=$effectParam, ignoreChangePartLight:$ignoreChangePartLight")
        currentEffectItem.emit(effectParam)
        if (!ignoreChangePartLight) {
            // This reads the repository flow's current value, and a null repository skips the
            // forward without error.
            partLightEffectRepoFlow.value?.updateEditEffectItem(effectParam)
        }
    }

    companion object {
        private const val TAG = "EditEffectItemRepository"
    }
}
