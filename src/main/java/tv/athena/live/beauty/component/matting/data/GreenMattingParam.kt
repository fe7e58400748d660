/*
 * Holds one green-screen parameter: its name, a mutable current value and a type id expected to
 * match a ParamsType id.
 */
package tv.athena.live.beauty.component.matting.data

class GreenMattingParam(
    val paramName: String,
    var curValue: String,
    /**
     * [tv.athena.live.beauty.component.matting.data.GreenMattingParam.ParamsType]
     */
    val type: String?
) {

    fun copy() = GreenMattingParam(paramName, curValue, type)

    override fun toString() =
        "GreenMattingParam(paramName='$paramName', curValue=$curValue type=${type}')"

    /**
     * The id is the string compared against GreenMattingParam.type.
     */
    enum class ParamsType(val id: String, val typeName: String) {
        SEGMENT("1", "抠图"),
        BG("2", "合成")
    }
}
