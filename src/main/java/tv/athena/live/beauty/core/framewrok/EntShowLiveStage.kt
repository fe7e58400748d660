/*
 * A sealed set of live stages: three singleton objects plus OnAir, which is a class because it
 * carries an EntLiveRepository. Each stage overrides toString with a fixed name.
 */
package tv.athena.live.beauty.core.framewrok

sealed interface EntShowLiveStage {

    /**
     * 待上麦时的状态
     */
    object Preparing : EntShowLiveStage {
        override fun toString(): String = "Preparing"
    }

    /**
     * 正在拨号
     */
    object Starting : EntShowLiveStage {
        override fun toString(): String = "Starting"
    }

    /**
     * 正在连麦 上麦后
     */
    class OnAir(val liveRepository:EntLiveRepository) : EntShowLiveStage {
        /**
         * The printed name is "LiveOnAir" and leaves out the repository.
         */
        override fun toString(): String = "LiveOnAir"
    }

    /**
     * 结束连麦后
     */
    object LiveEnded : EntShowLiveStage {
        override fun toString(): String = "LiveEnded"
    }
}
