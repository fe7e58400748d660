/*
 * Describes one beauty item: its parameter name, its current value, the range from minValue to
 * maxValue, and the extra values delValue and severValue kept beside it.
 */
package tv.athena.live.beauty.ui.business.effect.data

/**
 * 美颜项
 * */
class BeautyEffect(val ovoId: Int,
                   val name: String,
                   val paramName: String,
                   var curValue: Float,
                   val minValue: Float,
                   val maxValue: Float,
                   val delValue: Float,
                   var severValue: Float?,
                   val operationType: Int,
                   val expandJson: String?
) {

    /**
     * Captured once at construction. hashCode is not overridden here, so this is the identity
     * hash, which toString prints to tell instances apart.
     */
    val hashcode = hashCode()

    val isAdjustType: Boolean
        get() = operationType == 3

    override fun toString(): String {
        return "BeautyEffect(ovoId='$ovoId', name='$name', paramName='$paramName', curValue=$curValue, minValue=$minValue, maxValue=$maxValue, delValue:$delValue, " +
                "severValue=$severValue," +
                " operationType:$operationType, isAdjustType=$isAdjustType, expandJson=$expandJson, hashcode=$hashcode)"
    }
}
