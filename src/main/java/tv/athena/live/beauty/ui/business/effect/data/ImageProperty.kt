package tv.athena.live.beauty.ui.business.effect.data

/**
 * @description: 图片属性
 */
data class ImageProperty(
    /**
     * 图片原始宽度
     */
    val sdkWidth: Int,
    /**
     * 图片原始高度
     */
    val sdkHeight: Int
)
