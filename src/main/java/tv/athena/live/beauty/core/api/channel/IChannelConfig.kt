package tv.athena.live.beauty.core.api.channel

/**
 * 支持每个渠道配置默认样式
 */
interface IChannelConfig {
    // production环境域名
    val productHost: String

    // 测试环境域名
    val testHost: String

    // 是否隐藏美型section的名称
    val hiddenShapeSectionName: Int

    // 禁用智能美型功能
    val disableIntelligentShape: Int

    // 是否隐藏滤镜列表中的title
    val hiddenFilterTitle: Int

    // 是否隐藏风格妆列表中的title
    val hiddenStyleUpTitle: Int

    // 默认走起始tab位置展开listMode
    val defaultExpendFaceList: Int

    // 美体面板胖瘦图标去除
    val ignoreBodySlimTip: Int

    // 是否隐藏整个tab的红点
    val hiddenAllBubbleTip: Int

    // 美型样式
    val beautyItemTitleShowMode: BeautyItemTitleShowMode

    // 美肌效果列表的默认选中脚标值
    val beautyEffectPanelDefaultIndex: Int

    // 美肌效果面板的Tab顺序，逗号分隔，如 beauty,styleup,filter
    val beautyEffectPanelTabsSort: String

    /**
     * 滤镜面板的对齐方式
     */
    val filterListGravity: Int

    /**
     * 美妆面板的对齐方式
     */
    val styleUpListGravity: Int

    // 智能引导是否需要等待业务方
    val intelligentGuideNeedAwaitBiz: Int

    // 预览页是否消费事件
    val bzPreviewTouchEventConsume: Boolean

    /**
     * 摄像头变焦
     */
    val enableCameraZoomFunc: Boolean

}
