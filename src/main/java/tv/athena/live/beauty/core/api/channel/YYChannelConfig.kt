/*
 * Channel config whose hide, expand, slim-tip, intelligent-shape and gravity flags are mutable
 * vars starting at 0, so a holder of this type can change them at runtime. Guide waiting (0),
 * touch consumption (false) and the tab order beauty, styleup, filter are fixed getters. Hosts and
 * camera zoom come from AbsChannelConfig.
 */
package tv.athena.live.beauty.core.api.channel

/**
 * Open; subclasses can override these vars to start from other defaults.
 */
open class YYChannelConfig : AbsChannelConfig() {

    // 默认走起始tab位置展开listMode
    override var defaultExpendFaceList: Int = 0

    // 是否隐藏美型section的名称
    override var hiddenShapeSectionName: Int = 0

    // 是否隐藏滤镜列表中的title
    override var hiddenFilterTitle: Int = 0

    // 是否隐藏风格妆列表中的title
    override var hiddenStyleUpTitle: Int = 0

    // 美体面板胖瘦图标去除
    override var ignoreBodySlimTip: Int = 0

    // 是否隐藏整个tab的红点
    override var hiddenAllBubbleTip: Int = 0

    // 禁用智能美型功能
    override var disableIntelligentShape: Int = 0

    // 美型样式
    override val beautyItemTitleShowMode: BeautyItemTitleShowMode = BeautyItemTitleShowMode(0)

    // 智能引导是否需要等待业务方
    override val intelligentGuideNeedAwaitBiz: Int
        get() = 0

    // 预览页是否消费事件
    override val bzPreviewTouchEventConsume: Boolean
        get() = false

    // 美肌效果列表的默认选中脚标值
    override var beautyEffectPanelDefaultIndex: Int = 0

    // 美肌效果面板的Tab顺序 beauty, styleup, filter
    override val beautyEffectPanelTabsSort: String
        get() = "beauty,styleup,filter"

    /**
     * 滤镜面板的对齐方式
     */
    override var filterListGravity: Int = 0

    /**
     * 美妆面板的对齐方式
     */
    override var styleUpListGravity: Int = 0
}
