/*
 * Message stating whether the application moved to foreground or background.
 */
package tv.athena.live.status

import androidx.annotation.Keep

import tv.athena.core.sly.SlyMessage

@Keep
data class ApplicationStatus(val status: Status) : SlyMessage {
    enum class Status {
        ONFOREGROUND,
        ONBACKGROUND
    }
}
