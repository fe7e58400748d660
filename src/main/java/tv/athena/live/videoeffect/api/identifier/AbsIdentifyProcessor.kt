/*
 * Base for per-frame identification processors: subclasses report a type and receive frames, and
 * operations are posted through the engine's GL handler under a key built from arguments.
 */
package tv.athena.live.videoeffect.api.identifier

import com.cydaria.OrangeFilter
import tv.athena.live.videoeffect.engine.base.BaseVideoEffectEngine

abstract class AbsIdentifyProcessor constructor(private val engine: BaseVideoEffectEngine) {

    fun buildKey(vararg args: Any): String = engine.getGlHandler().formatArgs(*args)

    fun postOperation(opKey: String, op: Runnable) {
        engine.getGlHandler().postOperation(opKey, op)
    }

    abstract fun getIdentifyType(): Int

    /**
     * callback for each frame output data used for identification.
     */
    abstract fun onFrameData(data: OrangeFilter.OFP_FrameData)
}
