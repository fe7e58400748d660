package tv.athena.live.beauty.core.effect

/**
 * The kind of a matting-related effect pack, as the catalogue gives it in expandJson
 * ("specialEffectsPackType": value).
 */
enum class SpecialEffectsPackType(val value: Int) {
    background_replacement_video(1),
    background_replacement_image(2),
    segment_keying(3),
    green_bg_replacement(4),
    green_segment_keying(5)
}
