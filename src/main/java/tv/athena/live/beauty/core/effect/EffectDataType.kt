/*
 * Lists the kinds of effect data as singletons, each with a fixed numeric typeId and a toString
 * that returns its own name.
 */
package tv.athena.live.beauty.core.effect

sealed interface EffectDataType {
    /**
     * typeId is not unique. VenusModel, SpecialEffect, GestureEffect, StickEffect and
     * MattingEffect all return 0. The two NewBeauty face types return 1, and SimpleFaceEffect and
     * DetailFaceEffect return 2. Tell cases apart with is or identity checks, not by typeId.
     */
    val typeId: Int

    object VenusModel : EffectDataType {
        override val typeId: Int
            get() = 0

        override fun toString(): String {
            return "VenusModel"
        }
    }

    /**
     * Shares typeId 2 with DetailFaceEffect; the NewBeauty variant of each uses 1.
     */
    object SimpleFaceEffect : EffectDataType {
        override val typeId: Int
            get() = 2

        override fun toString(): String {
            return "SimpleFaceEffect"
        }
    }

    object NewBeautySimpleFaceEffect : EffectDataType {
        override val typeId: Int
            get() = 1

        override fun toString(): String {
            return "NewBeautySimpleFaceEffect"
        }
    }

    object DetailFaceEffect : EffectDataType {
        override val typeId: Int
            get() = 2

        override fun toString(): String {
            return "DetailFaceEffect"
        }
    }

    object NewBeautyDetailFaceEffect : EffectDataType {
        override val typeId: Int
            get() = 1

        override fun toString(): String {
            return "NewBeautyDetailFaceEffect"
        }
    }

    object SpecialEffect : EffectDataType {
        override val typeId: Int
            get() = 0

        override fun toString(): String {
            return "SpecialEffect"
        }
    }

    object GestureEffect : EffectDataType {
        override val typeId: Int
            get() = 0

        override fun toString(): String {
            return "GestureEffect"
        }
    }

    /**
     * BodyEffect 5, SkinEffect 3, FilterEffect 6 and UserConfigType 4 are the only ids held by a
     * single case.
     */
    object BodyEffect : EffectDataType {
        override val typeId: Int
            get() = 5

        override fun toString(): String {
            return "BodyEffect"
        }
    }

    object SkinEffect : EffectDataType {
        override val typeId: Int
            get() = 3

        override fun toString(): String {
            return "SkinEffect"
        }
    }

    object FilterEffect : EffectDataType {
        override val typeId: Int
            get() = 6

        override fun toString(): String {
            return "FilterEffect"
        }
    }

    object StickEffect : EffectDataType {
        override val typeId: Int
            get() = 0

        override fun toString(): String {
            return "StickEffect"
        }
    }

    object UserConfigType : EffectDataType {
        override val typeId: Int
            get() = 4

        override fun toString(): String {
            return "UserConfigType"
        }
    }

    object MattingEffect : EffectDataType {
        override val typeId: Int
            get() = 0

        override fun toString(): String {
            return "MattingEffect"
        }
    }
}
