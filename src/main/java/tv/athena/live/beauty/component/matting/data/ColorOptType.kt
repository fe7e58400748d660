package tv.athena.live.beauty.component.matting.data

/**
 * How the green-matting key colour is chosen: a fixed green or blue, picked by AI, or taken automatically.
 * [type] is the code that Int.toColorOptType() maps back.
 */
enum class ColorOptType(val type: Int) {
    SET_GREEN(0),
    SET_BLUE(1),
    AI_GET_COLOR(2),
    AUTO_GET_COLOR(3)
}
