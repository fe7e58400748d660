/*
 * Declares two singleton markers, OuterNew and InnerNew, whose toString returns the marker's own
 * name for logging.
 */
package tv.athena.live.beauty.ui.newui.effect.source

sealed interface BeautyViewSource {
    object OuterNew : BeautyViewSource {
        override fun toString(): String {
            return "OuterNew"
        }
    }

    object InnerNew : BeautyViewSource {
        override fun toString(): String {
            return "InnerNew"
        }
    }
}
