package tv.athena.live.beauty.ui.matting.model

/**
 * Kind of a matting background: none, an image or video resource, or an effect package.
 */
enum class MattingResType {
    NONE,
    IMAGE_RES,
    VIDEO_RES,
    IMAGE_EFFECT,
    VIDEO_EFFECT,
    THREED_EFFECT,
    GREEN_BG_EFFECT,
    GREEN_SEGMENT_EFFECT
}
