package tv.athena.live.videoeffect.api.util

/**
 * Holds one parameter of one filter, found by filter index and name, with a nullable slot for each
 * value kind. toDebugString shows only the float slot.
 */
data class ParamSnapshot constructor(
    val filterIndex: Int,
    val paramName: String,
    var paramValue: Float? = null,
    var paramStringValue: String? = null,
    var paramColorValue: String? = null,
    var paramBooleanValue: Boolean? = null,
    var paramIntValue: Int? = null
) {

    fun toDebugString(): String {
        return StringBuilder()
            .append("ParamSnapshot(filterIndex=$filterIndex, paramName='$paramName', paramValue=$paramValue)")
            .toString()
    }
}
