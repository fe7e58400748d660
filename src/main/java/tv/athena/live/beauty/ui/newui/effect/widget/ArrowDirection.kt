/*
 * Maps stored int codes to bubble arrow directions; fromValue scans all four constants and returns
 * LEFT for any unmatched value, for example 7.
 */
package tv.athena.live.beauty.ui.newui.effect.widget

/**
 * Direction the bubble arrow points to.
 */
enum class ArrowDirection(val value: Int) {
    LEFT(0),
    RIGHT(1),
    TOP(2),
    BOTTOM(3);

    companion object {
        fun fromValue(value: Int): ArrowDirection {
            for (direction in ArrowDirection.values()) {
                if (value == direction.value) {
                    return direction
                }
            }
            return LEFT//default left
        }
    }
}
