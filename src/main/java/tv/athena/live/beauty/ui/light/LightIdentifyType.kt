/*
 * Closed set of five singleton light-identification results. Because it is sealed, a when over it
 * can be exhaustive without an else branch, and each result prints its own name.
 */
package tv.athena.live.beauty.ui.light

sealed interface LightIdentifyType {
    object Normal : LightIdentifyType {
        override fun toString() = "Normal"
    }
    object SlightLyDark : LightIdentifyType {
        override fun toString() = "SlightLyDark"
    }

    object SeverelyAbnormal : LightIdentifyType {
        override fun toString() = "SeverelyAbnormal"
    }

    object SlightLyBright : LightIdentifyType {
        override fun toString() = "SlightLyBright"
    }

    object NoSubjectScene : LightIdentifyType {
        override fun toString() = "NoSubjectScene"
    }

}
