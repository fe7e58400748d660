/*
 * Channel config that sets every IChannelConfig property explicitly. It uses its own production
 * host, turns on camera zoom, guide waiting and preview touch consumption, keeps the tab order
 * beauty, styleup, filter, and sets defaultExpendFaceList to 1. All the hide and gravity flags are
 * 0.
 */
package tv.athena.live.beauty.core.api.channel

open class GameChannelConfig : AbsChannelConfig() {

    /**
     * Replaces the inherited production host; testHost below repeats the inherited value.
     */
    override val productHost: String
        get() = "https://beauty-web-alt.example"
    override val testHost: String
        get() = "https://beauty-web-test.example"
    // 默认走起始tab位置展开listMode
    override val defaultExpendFaceList: Int
        get() = 1

    // 是否隐藏美型section的名称
    override val hiddenShapeSectionName: Int
        get() = 0

    // 禁用智能美型功能
    override val disableIntelligentShape: Int
        get() = 0

    // 是否隐藏滤镜列表中的title
    override val hiddenFilterTitle: Int
        get() = 0

    // 是否隐藏风格妆列表中的title
    override val hiddenStyleUpTitle: Int
        get() = 0

    // 美体面板胖瘦图标去除
    override val ignoreBodySlimTip: Int
        get() = 0

    // 是否隐藏整个tab的红点
    override val hiddenAllBubbleTip: Int
        get() = 0

    /**
     * Created once per config instance, so every read returns the same object, unlike the
     * getter-backed properties that recompute on each access.
     */
    override val beautyItemTitleShowMode: BeautyItemTitleShowMode = BeautyItemTitleShowMode(0)

    // 美肌效果列表的默认选中脚标值
    override var beautyEffectPanelDefaultIndex: Int = 0

    // 美肌效果面板的Tab顺序 beauty, styleup, filter
    override val beautyEffectPanelTabsSort: String
        get() = "beauty,styleup,filter"

    /**
     * 滤镜面板的对齐方式
     */
    override val filterListGravity: Int
        get() = 0
    /**
     * 美妆面板的对齐方式
     */
    override val styleUpListGravity: Int
        get() = 0

    // 智能引导是否需要等待业务方
    override val intelligentGuideNeedAwaitBiz: Int
        get() = 1

    // 预览页是否消费事件
    override val bzPreviewTouchEventConsume: Boolean
        get() = true

    /**
     * 摄像头变焦
     */
    override val enableCameraZoomFunc: Boolean
        get() = true
}
