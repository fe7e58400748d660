/*
 * A sealed set of singleton labels for where effect data came from (unknown, cache or server),
 * each returning a Chinese display name from toString.
 */
package tv.athena.live.beauty.core.effect

sealed interface EffectDataSource {

    object UnKnowCache : EffectDataSource {
        override fun toString(): String {
            return "未知"
        }
    }

    object SourceCache : EffectDataSource {
        override fun toString(): String {
            return "缓存"
        }
    }

    object SourceServer : EffectDataSource {
        override fun toString(): String {
            return "服务端"
        }
    }
}
