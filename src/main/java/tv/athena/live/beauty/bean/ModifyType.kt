package tv.athena.live.beauty.bean

/**
 * What the user last changed in the beauty panels: the beauty/filter tabs, a face effect or a gesture.
 */
enum class ModifyType {
    Beauty,
    EMOJI,
    GESTURE
}
