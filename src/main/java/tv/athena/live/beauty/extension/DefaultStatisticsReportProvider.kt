/*
 * Implements the statistics report provider with empty bodies, so every panel click, effect click,
 * reset and custom event passed here is dropped without being recorded or sent.
 */
package tv.athena.live.beauty.extension

import tv.athena.live.beauty.core.api.IStatisticsReportProvider

class DefaultStatisticsReportProvider : IStatisticsReportProvider {

    /**
     * 一级面板点击
     */
    override fun firstPanelClick(modeTypeName: String) {

    }

    /**
     * Properties may be null; nothing is reported whether or not they are given.
     */
    override fun reportEvent(eventId: String, label: String, properties: Map<String, String>?) {

    }

    override fun reportStatisticContent(key: String, content: Map<String, String>) {

    }

    override fun simpleBeautyClick(effectId: Int?, effectName: String) {
        //美颜点击
    }

    override fun emojiEffectClick(effectId: Int?, effectName: String) {
        //表情点击
    }

    override fun basicBeautyClick(effectId: Int, effectName: String) {
        //基础点击
    }

    override fun gestureEffectClick(effectId: Int, effectName: String) {

    }

    /**
     * Both effectId and mtr_type may be null; the call still has no effect.
     */
    override fun styleEffectClick(effectId: Int?, effectName: String, mtr_type: String?) {

    }

    override fun filterEffectClick(effectId: Int?, effectName: String) {

    }

    override fun simpleBeautyReset() {
        //取消所有美颜
    }

    override fun gestureAllEffectCancel() {
        //取消手势
    }

    override fun reportSecondBeautyPanelClick(typeName: String) {
        //二级菜单点击
    }

    override fun reportIntelligentSaveBtnEvent(event: String, fromNewGuide: Boolean) {

    }
}
