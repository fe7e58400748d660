/*
 * Gives every channel config a shared debug string and base values for the production host, test
 * host and camera zoom. The remaining IChannelConfig properties are left to the subclasses.
 */
package tv.athena.live.beauty.core.api.channel

abstract class AbsChannelConfig : IChannelConfig {

    /**
     * Each property is read through its override, so the text shows the concrete subclass's
     * values. The hosts, intelligentGuideNeedAwaitBiz, bzPreviewTouchEventConsume and
     * enableCameraZoomFunc are not printed.
     */
    override fun toString(): String {
        return "IChannelConfig(defaultExpendFaceList=$defaultExpendFaceList, ignoreBodySlimTip=$ignoreBodySlimTip" +
                ", disableIntelligentShape=$disableIntelligentShape" +
                ", hiddenShapeSectionName=$hiddenShapeSectionName" +
                ", beautyItemTitleShowMode=$beautyItemTitleShowMode" +
                ", hiddenStyleUpTitle=$hiddenStyleUpTitle" +
                ", styleUpListGravity=$styleUpListGravity" +
                ", hiddenFilterTitle=$hiddenFilterTitle" +
                ", filterListGravity=$filterListGravity" +
                ", hiddenAllBubbleTip=$hiddenAllBubbleTip" +
                ", beautyEffectPanelDefaultIndex=$beautyEffectPanelDefaultIndex" +
                ", beautyEffectPanelTabsSort='$beautyEffectPanelTabsSort')"
    }

    /**
     * Subclasses may replace this; GameChannelConfig does.
     */
    override val productHost: String
        get() = "https://beauty-web.example"

    override val testHost: String
        get() = "https://beauty-web-test.example"

    /**
     * 摄像头变焦
     */
    override val enableCameraZoomFunc: Boolean
        get() = false

}
