package tv.athena.live.beauty.component.common.promotion

/**
 * Which promotion dialog a server notice asks for: a face effect, or a matting background; [typeId] is the type the
 * statistics report.
 */
enum class PromotionDialogType(val typeId: Int) {
    EFFECT(1),
    MATTING(2)
}
