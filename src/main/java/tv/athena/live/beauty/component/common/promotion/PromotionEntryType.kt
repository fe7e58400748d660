package tv.athena.live.beauty.component.common.promotion

/**
 * Where a promotion shows on the panel entry: a promoted face effect.
 */
enum class PromotionEntryType {
    EFFECT
}
