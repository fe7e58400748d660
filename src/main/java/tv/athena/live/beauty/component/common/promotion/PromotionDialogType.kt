package tv.athena.live.beauty.component.common.promotion

/**
 * Which promotion dialog a server notice asks for: a face effect, or a matting background.
 */
enum class PromotionDialogType {
    EFFECT,
    MATTING
}
