package tv.athena.live.beauty.component.beauty.api

/**
 * 美颜特效列表项
 */
data class BeautyEffectItem(
    val effectId: Int,
    val name: String,
    val thumbUrl: String?,
    val isSelected: Boolean,
    val isEnable: Boolean,
    val downloadState: BeautyDownloadState,
    val isEmpty: Boolean
)
