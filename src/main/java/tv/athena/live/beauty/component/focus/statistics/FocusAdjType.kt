/*
 * Defines the adjust types sent as adj_light_type, each a singleton with a fixed code string;
 * describe renders that code for logs, e.g. "FocusAdjType=2" for LockType.
 */
package tv.athena.live.beauty.component.focus.statistics

interface FocusAdjType {

    val type:String

    fun describe(): String = "FocusAdjType=$type"

    object FocusType:FocusAdjType{
        override val type: String = "1"
    }

    object LockType:FocusAdjType{
        override val type: String = "2"
    }

    object CancelStartType:FocusAdjType{
        override val type: String = "4"
    }

    object CancelType:FocusAdjType{
        override val type: String = "3"
    }
}
