/*
 * Carries the settings for one negative feedback toast: its text, a monitor time, a show count, a
 * tag and a report label. The properties are private vals, so the getters are the only way to read
 * them and no value changes after construction.
 */
package tv.athena.live.beauty.ui.negativefeedback

/**
 * Contains data for the negative feedback UI toast.
 */
data class NegativeFeedbackToast(
    private val toastStr: String,
    private val monitorTime: Long,
    private val showTimes: Int,
    private val tag: String,
    private val reportLabel: String,
) {

    fun getToastText(): String {
        return toastStr
    }

    fun getMonitorDuration(): Long {
        return monitorTime
    }

    fun getShowCount(): Int {
        return showTimes
    }

    fun getTagName(): String {
        return tag
    }

    fun getReportName(): String {
        return reportLabel
    }

    override fun toString(): String {
        return "NegativeFeedbackToast(toastStr=$toastStr, monitorTime=$monitorTime, showTimes=$showTimes, tag=$tag, reportLabel=$reportLabel)"
    }
}
