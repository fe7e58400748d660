/*
 * Models the setup state of effect configuration as None, Loading or a Result that carries one
 * readiness state per data type. None and Loading are never ready. A Result is ready when every
 * state in its map is Readied.
 */
package tv.athena.live.beauty.core.tempdata

import tv.athena.live.beauty.core.api.bean.BeautyDataReadyState
import tv.athena.live.beauty.core.effect.EffectDataType

/**
 * 定义特效配置的启用状态。
 */

sealed interface IEffectConfigStatus {
    val isReady:Boolean

    object None : IEffectConfigStatus {
        override val isReady:Boolean
            get() = false

        override fun toString(): String {
            return "None()"
        }
    }

    object Loading : IEffectConfigStatus {
        override val isReady:Boolean
            get() = false

        override fun toString(): String {
            return "Loading()"
        }
    }

    class Result(
        val initDataReadyStateMap: Map<EffectDataType, BeautyDataReadyState>
    ) : IEffectConfigStatus {

        /**
         * all returns true for an empty map, so a Result with no entries reports ready.
         */
        override val isReady: Boolean
            get() = initDataReadyStateMap.all { it.value == BeautyDataReadyState.BeautyDataReadyResult.Readied }

        override fun toString(): String {
            // The isEnable label prints the value of isReady.
            return "Result(isEnable=$isReady, initDataReadyStateMap=$initDataReadyStateMap)"
        }
    }
}
