/*
 * Four singleton adjustment kinds, each carrying a fixed type string from "1" to "4" that the
 * focus/exposure reports send as adj_light_type.
 */
package tv.athena.live.beauty.ui.statistics

sealed interface FocusAdjType {
    val type: String

    object FocusType : FocusAdjType {
        override val type: String
            get() = "1"
    }

    object LockType : FocusAdjType {
        override val type: String
            get() = "2"
    }

    object CancelType : FocusAdjType {
        override val type: String
            get() = "3"
    }

    object CancelStartType : FocusAdjType {
        override val type: String
            get() = "4"
    }

    /**
     * Gives a log label, e.g. LockType gives "FocusAdjType=2".
     */
    fun describe() = "FocusAdjType=$type"
}
