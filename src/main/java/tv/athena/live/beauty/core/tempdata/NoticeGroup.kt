/*
 * Holds notice resources with timing values and answers which notice kinds are present. Each
 * resource's noticeType is compared with "1" for dialog and "2" for entry.
 */
package tv.athena.live.beauty.core.tempdata

import androidx.annotation.Keep

@Keep
data class NoticeGroup(
    val noticeResources : List<NoticeResource?>?,
    val noticeTypes : String?,
    val tipBeginTime : Int,
    val tipDurationTime : Int,
    val tipIntervalTime : Int
){
    fun hasDialogType(): Boolean {
        // A null list gives false, and null elements never match.
        return noticeResources?.any {it?.noticeType == "1"} ?: false
    }
    
    fun hasEntryType(): Boolean {
        return noticeResources?.any {it?.noticeType == "2"} ?: false
    }

    // Only non-null resources pass the filter, so the cast is safe
    @Suppress("UNCHECKED_CAST")
    val entryTypeResources:List<NoticeResource>? get() {
        // Returns null rather than an empty list when noticeResources is null. Each access filters
        // the list anew.
        return noticeResources?.filter { it?.noticeType == "2"} as List<NoticeResource>?
    }

}
