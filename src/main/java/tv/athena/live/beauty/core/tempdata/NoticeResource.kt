package tv.athena.live.beauty.core.tempdata

import androidx.annotation.Keep
import tv.athena.live.beauty.core.api.bean.EntryInfo

@Keep
data class NoticeResource(
        var resid: Int,
        var title: String?,
        var introduce: String?,
        var iconUrl: String?,
        var confUpdateTime: Long,
        var noticeType: String?,
        var popupUrl: String?,
) {
    /**
     * Key joins resid and confUpdateTime, e.g. 12 and 1700 give "12_1700", so a new update time
     * gives a new key.
     */
    val dialogPromotionCacheId: String
        get() {
            return "${resid}_$confUpdateTime"
        }

    /** The panel entry as this notice shows it: its icon in place of the default. */
    val entryInfo: EntryInfo
        get() = EntryInfo(false, iconUrl)
}
