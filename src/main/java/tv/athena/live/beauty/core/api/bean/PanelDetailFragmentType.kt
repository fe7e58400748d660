/*
 * Kinds of panel detail views, plus a None entry.
 */
package tv.athena.live.beauty.core.api.bean

enum class PanelDetailFragmentType {
    None,
    BeautyEffectViewPageDialog,
    IntelligentShapeCalculate,
    GestureEffectViewPageDialog,
    EmojiEffectViewPageDialog,
    MattingEffectViewPageDialog,
}
