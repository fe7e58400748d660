/*
 * Declares the statistics hooks the beauty module calls on its host. These are keyed content and
 * event reports, plus click and reset reports for each panel and effect kind.
 */
package tv.athena.live.beauty.core.api

/**
 * 美颜统计上报
 */
interface IStatisticsReportProvider {
    fun reportStatisticContent(key: String, content: Map<String, String>)

    fun reportEvent(eventId: String, label: String, properties: Map<String, String>?)

    fun reportIntelligentSaveBtnEvent(event: String, fromNewGuide: Boolean)

    fun gestureEffectClick(effectId: Int, effectName: String)

    fun gestureAllEffectCancel()

    /**
     * Only style clicks also pass an optional mtr_type. The effect id may be null here and in the
     * simple, emoji and filter click reports.
     */
    fun styleEffectClick(effectId: Int?, effectName: String, mtr_type: String?)

    fun simpleBeautyClick(effectId: Int?, effectName: String)

    fun emojiEffectClick(effectId: Int?, effectName: String)

    fun basicBeautyClick(effectId: Int, effectName: String)

    fun filterEffectClick(effectId: Int?, effectName: String)

    fun reportSecondBeautyPanelClick(typeName: String)

    fun firstPanelClick(modeTypeName: String)

    fun simpleBeautyReset()
}
