/*
 * Closed set of singleton states for the light-identify entrance tip; each object's toString
 * returns its own name.
 */
package tv.athena.live.beauty.ui.light

sealed interface LightIdentifyTipsStatus {
    object NoTips : LightIdentifyTipsStatus {
        override fun toString() = "NoTips"
    }

    object FirstActive : LightIdentifyTipsStatus {
        override fun toString() = "FirstActive"
    }

    object UpdateTip : LightIdentifyTipsStatus {
        override fun toString() = "UpdateTip"
    }
}
