/*
 * Carries display options for the beauty panel as an immutable value. The nullable fields default
 * to null, so a reader can tell an unset option from an explicit false or zero. The non-null flags
 * default to false.
 */
package tv.athena.live.beauty.core.api.bean

/**
 * Change a single option with copy(). Equality covers every constructor field, and a WidthExactly
 * value in shapeTitleShowMode compares by reference.
 */
data class SBInfo(
    val defaultExpendFaceList: Boolean? = null,
    val ignoreBodySlimTip: Boolean? = null,
    val disableIntelligentShape: Boolean = false,
    val hiddenShapeSectionName: Boolean = false,
    val shapeTitleShowMode: ShapeTitleShowMode = ShapeTitleShowMode.WidthAtMost,
    val hiddenStyleUpTitle: Boolean = false,
    val styleUpListGravity: Int? = null,
    val hiddenFilterTitle: Boolean = false,
    val filterListGravity: Int? = null,
    val hiddenAllBubbleTip: Boolean = false,
    val beautyEffectPanelDefaultIndex: Int? = null
) {
    // Lists the hidden* flags before the gravity values, unlike the constructor order
    override fun toString(): String {
        return "SBInfo(defaultExpendFaceList=$defaultExpendFaceList, ignoreBodySlimTip=$ignoreBodySlimTip, " +
            "disableIntelligentShape=$disableIntelligentShape, hiddenShapeSectionName=$hiddenShapeSectionName, " +
            "shapeTitleShowMode=$shapeTitleShowMode, hiddenStyleUpTitle=$hiddenStyleUpTitle, " +
            "hiddenFilterTitle=$hiddenFilterTitle, hiddenAllBubbleTip=$hiddenAllBubbleTip, " +
            "styleUpListGravity=$styleUpListGravity, filterListGravity=$filterListGravity, " +
            "beautyEffectPanelDefaultIndex=$beautyEffectPanelDefaultIndex)"
    }
}
