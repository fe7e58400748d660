/*
 * Keeps the effect item being edited and the current face effect as state flows that callers
 * replace through the two update methods. Each one's parameter flow is then exposed as a state
 * flow derived in the given scope with memberFlowAsStateFlow.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.ui.business.effect.data.EditEffectItem
import tv.athena.live.beauty.ui.business.effect.data.EffectParam
import tv.athena.live.beauty.ui.business.effect.data.FaceEffect
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.memberFlowAsStateFlow

class PartLightEffectRepository(private val mScope: CoroutineScope) {
    private val editEffectItem : MutableStateFlow<EditEffectItem?> = MutableStateFlow(null)

    /**
     * Built from paramFlow of the edit item currently held, so readers see that item's params.
     */
    val curEditEffectParam: StateFlow<EditEffectItem.Param?> = editEffectItem.memberFlowAsStateFlow(mScope){
        paramFlow
    }

    private val faceEffectState = MutableStateFlow<FaceEffect?>(null)

    val faceEffect: StateFlow<FaceEffect?>
        get() = faceEffectState

    val curFaceEffectUseParams: StateFlow<Map<String, EffectParam>?> = faceEffectState.memberFlowAsStateFlow(mScope){
        // The log reads paramsFlow.value once, each time this lambda runs for a face effect, so it
        // shows the params as of that moment only.
        LogWrapper.info(TAG,"[FaceEffectRepository] [update currentFaceEffect] $this \n params = ${paramsFlow.value}")
        paramsFlow
    }

    fun updateEditEffectItem(editEffectItem: EditEffectItem?) {
        LogWrapper.info(TAG,"[updateEditEffectItem] editEffectItem:$editEffectItem")
        this.editEffectItem.value = editEffectItem
    }

    /**
     * Null is accepted and is stored like any other value.
     */
    fun updateFaceEffect(faceEffect: FaceEffect?) {
        LogWrapper.info(TAG,"[updateFaceEffect] faceEffect:$faceEffect")
        this.faceEffectState.value = faceEffect
    }

    companion object {
        private const val TAG = "PartLightEffectRepository"
    }
}
