package tv.athena.live.beauty.core.api.bean

/**
 * The "new" dots shown on panel tabs until the user opens them.
 */
enum class RedPoint {
    STYLE_MAKEUP_FILTER,
    STYLE_COMMON_FILTER,
    EMOJI_CATEGORY,
    GESTURE_CATEGORY,
    STICKER_CATEGORY
}
