/*
 * Closed set of eight singleton cache mapping kinds. Because the interface is sealed, a when over
 * it can be exhaustive without an else branch. Because it is internal, it cannot be used outside
 * this module.
 */
package tv.athena.live.beauty.ui.cache

/**
 * 缓存映射类型
 *
 */
internal sealed interface CacheMappingType {

    object SimpleFace : CacheMappingType {

        /**
         * Each object overrides toString to return its own simple name, so logs show SimpleFace
         * rather than the default class name with a hash code.
         */
        override fun toString(): String {
            return "SimpleFace"
        }
    }

    object NewSimpleFace : CacheMappingType {

        override fun toString(): String {
            return "NewSimpleFace"
        }
    }

    object Intelligent : CacheMappingType {

        override fun toString(): String {
            return "Intelligent"
        }
    }

    object Filter : CacheMappingType {

        override fun toString(): String {
            return "Filter"
        }
    }

    object StyleUp : CacheMappingType {

        override fun toString(): String {
            return "StyleUp"
        }
    }

    object SpecialEffect : CacheMappingType {

        override fun toString(): String {
            return "SpecialEffect"
        }
    }

    object Gesture : CacheMappingType {

        override fun toString(): String {
            return "Gesture"
        }
    }

    object Sticker : CacheMappingType {

        override fun toString(): String {
            return "Sticker"
        }
    }

}
