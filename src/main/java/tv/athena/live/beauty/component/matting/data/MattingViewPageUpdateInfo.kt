package tv.athena.live.beauty.component.matting.data

/**
 * 实体效果渲染触发参数(effect发生变化)
 */
data class MattingViewPageUpdateInfo(var groupBid: String?)
