/*
 * Channel config that sets all integer flags to 1, including the hide, gravity, list-expand,
 * slim-tip, intelligent-shape and guide-wait flags; only the default panel index is 0. It reverses
 * the tab order to styleup, filter, beauty. Item titles use mode 1 with a JSON extension asking
 * for one line, ellipsized at the end. Hosts and camera zoom come from AbsChannelConfig, so zoom
 * stays false.
 */
package tv.athena.live.beauty.core.api.channel

/**
 * Open, so a channel can subclass it and override only the values that differ.
 */
open class SodoChannelConfig : AbsChannelConfig() {

    // 默认走起始tab位置展开listMode
    override val defaultExpendFaceList: Int
        get() = 1

    // 美体面板提示
    override val ignoreBodySlimTip: Int
        get() = 1

    // 禁用智能美型功能
    override val disableIntelligentShape: Int
        get() = 1

    // 是否隐藏美型section的名称
    override val hiddenShapeSectionName: Int
        get() = 1

    // 美型样式
    override val beautyItemTitleShowMode: BeautyItemTitleShowMode =
        BeautyItemTitleShowMode(1, "{\"ellipsize\" : \"END\", \"maxLine\" : 1}")

    // 是否隐藏风格妆列表中的title
    override val hiddenStyleUpTitle: Int
        get() = 1

    /**
     * 美妆列表的对齐方式
     */
    override val styleUpListGravity: Int
        get() = 1

    // 是否隐藏滤镜列表中的title
    override val hiddenFilterTitle: Int
        get() = 1

    /**
     * 滤镜的对齐方式
     */
    override val filterListGravity: Int
        get() = 1

    // 预览页是否消费事件
    override val bzPreviewTouchEventConsume: Boolean
        get() = true

    // 智能引导是否需要等待业务方
    override val intelligentGuideNeedAwaitBiz: Int
        get() = 1

    // 是否隐藏整个tab的红点
    override val hiddenAllBubbleTip: Int
        get() = 1

    // 美肌效果列表的默认选中脚标值
    override var beautyEffectPanelDefaultIndex: Int = 0

    // 美肌效果面板的Tab顺序 styleup, filter, beauty
    override val beautyEffectPanelTabsSort: String
        get() = "styleup,filter,beauty"
}
