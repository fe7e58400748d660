/*
 * Closed set of four singleton cases, NewBeauty, DelBeauty, Both and None, each returning its own
 * name from toString so it reads plainly in logs.
 */
package tv.athena.live.beauty.ui.business.effect.effecttips

sealed interface IHasSlim {
    object NewBeauty : IHasSlim {
        override fun toString(): String = "NewBeauty"
    }

    object DelBeauty : IHasSlim {
        override fun toString(): String = "DelBeauty"
    }

    object Both : IHasSlim {
        override fun toString(): String = "Both"
    }

    object None : IHasSlim {
        override fun toString(): String = "None"
    }
}
