/*
 * Immutable per-resource green matting usage record: accumulated seconds, resource id, start
 * milliseconds of the open segment, and whether matting is currently on.
 */
package tv.athena.live.beauty.component.matting.statistics

data class GreenMattingStatisticInfo(val totalUseTime: Long , val curBgResId:String , val curStartTime: Long, val curOpenGreenMatting:Boolean) {
    override fun toString(): String {
        return "GreenMattingStatisticInfo(totalUseTime=$totalUseTime, curBgResId='$curBgResId', curStartTime=$curStartTime, curOpenGreenMatting=$curOpenGreenMatting)"
    }
}
