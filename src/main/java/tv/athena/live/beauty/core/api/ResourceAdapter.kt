package tv.athena.live.beauty.core.api

import android.graphics.Color

/**
 * The host's palette and icons for the beauty panels. The theme colour falls back to [primaryColor] and the
 * selected and normal texts to the theme colour and [textColor], until a host overrides them.
 */
abstract class ResourceAdapter {

    abstract val primaryColor: Int
    abstract val secondaryColor: Int
    abstract val tertiaryColor: Int
    abstract val textColor: Int
    abstract val shadowColor: Int
    abstract val radius: Float
    abstract val padding: Float
    abstract val strokeColor: Int
    abstract val paddings: IntArray
    abstract val elevation: Int
    abstract val dividerColor: Int
    abstract val backgroundColor: Int
    abstract val alpha: Int

    open fun getThemeColor(): Int = primaryColor

    open fun getDefaultColor(): Int = Color.WHITE

    open fun getDefaultShadowColor(): Int = shadowColor

    open fun getColorPrimary(): Int = primaryColor

    open fun getColorSecondary(): Int = secondaryColor

    open fun getColorTertiary(): Int = tertiaryColor

    open fun getIconResIds(): IntArray = IntArray(0)

    open fun getIconResId(): Int = 0

    open fun selectedTextColor(): Int = getThemeColor()

    open fun normalTextColor(): Int = textColor

    /** The colour of a text drawn on the theme colour. */
    open fun getThemeTextColor(): Int = Color.BLACK

    /** The light tip's icon and background (0: the SDK's own) and its text colour. */
    open fun lightTipIconRes(): Int = 0

    open fun lightTipBgRes(): Int = 0

    open fun lightTipTextColor(): Int = textColor
}
