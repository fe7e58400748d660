/*
 * Mutable record of the previous green-screen choices. Either field may be null, and toString
 * prints both.
 */
package tv.athena.live.beauty.ui.matting.model

data class GreenMattingHistoryInfo(
    // 上次使用的绿幕背景资源ID
    var lastGreenMattingBgResId: Int?,
    // 上次绿幕开关
    var lastGreenMattingSwitch: Boolean?,
) {
    override fun toString(): String {
        return "GreenMattingHistoryInfo(lastGreenMattingBgResId=$lastGreenMattingBgResId  lastGreenMattingSwitch=$lastGreenMattingSwitch)"
    }
}
